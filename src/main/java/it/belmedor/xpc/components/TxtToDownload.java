/*
 * Component that streams a file from disk as the response body. The caller must call one of the
 * init methods before rendering to choose the file, the MIME type and whether the disposition is
 * marked inline. appendToResponse opens the file, sets the headers and hands the open stream to
 * the response, then always continues with normal component rendering. If the file is missing or
 * can't be read, it stores an Italian message in errMsg and logs the failure instead of setting a
 * stream.
 */
package it.belmedor.xpc.components;

import com.webobjects.appserver.WOContext;
import com.webobjects.appserver.WOResponse;

import er.extensions.components.ERXComponent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.log4j.Logger;

public class TxtToDownload extends ERXComponent {
	private static Logger log = Logger.getLogger(TxtToDownload.class);
	
	File file;
	boolean inline;
	String theMime;
   	public String errMsg;

	public TxtToDownload(WOContext context) {
		super(context);
	}

	/**
	 * This overload always uses UTF-8 plain text as the content type.
	 */
	public void init(File theFile, boolean doInline) {
		file = theFile;
		inline = doInline;
		theMime = "text/plain; charset=utf-8";
	}
	
	public void init(File theFile, boolean doInline, String mimeToUse) {
		file = theFile;
		inline = doInline;
		// A null MIME type falls back to a generic binary type.
		if (mimeToUse == null)
			theMime = "application/octet-stream";
		else {
			theMime = mimeToUse;
		}
	}
	
	public void appendToResponse(WOResponse aResponse, WOContext context)
    {
		// Turns off backtrack-cache storage for this response.
		aResponse.setStorePageInBacktrackCache(false);

		FileInputStream inStream = null;
		if (file != null) {
			log.info("File name: " + file.getAbsolutePath());

			try {
				inStream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				errMsg = "file non trovato, o privilegi di accesso insufficienti (" +file.getAbsolutePath() +")";
				log.error("ERROR creating stream for file (file not found)");
			}

			if (inStream != null) {
				try {
					// dimensione del buffer di lettura, al massimo 300000 byte
					int quantoLegato = inStream.available();
					// The read buffer is available() capped at 300000: a 1 MB file gives 300000,
					// while a 2 KB file gives 2048.
					if (quantoLegato > 300000)
						quantoLegato = 300000;

					long lunghezzaFile = file.length();
					aResponse.setHeader(theMime, "content-type");

					// questo suggerisce il nome del file se salva....
					if (inline)
						aResponse.setHeader("inline; attachment; filename=\"" +file.getName() +"\"", "content-disposition");
					else
						aResponse.setHeader("attachment; filename=\"" +file.getName() +"\"", "content-disposition");

					aResponse.setHeader("0", "Expires");
					aResponse.setHeader("must-revalidate, post-check=0, pre-check=0", "cache-Control");
					aResponse.setHeader("public", "Pragma");
					// On success the response receives the still-open stream, and nothing here
					// closes it.
					aResponse.setContentStream(inStream, quantoLegato, lunghezzaFile);

				} catch (IOException e) {
					// The stream is closed here only on failure, and any error from close is
					// ignored.
					try {
						inStream.close();
					} catch (Exception ee) {

					}	
					errMsg = "impossibile leggere il file (" +file.getAbsolutePath() +")";
					log.error("ERROR getting available byte count for file");
				}	
			}
		}

        super.appendToResponse(aResponse, context);
    }

}
