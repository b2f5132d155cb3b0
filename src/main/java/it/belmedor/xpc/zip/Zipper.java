package it.belmedor.xpc.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A class to build a <code>.zip</code> file by adding files one by one:
 * <ul>
 * 	<li>adds the file content to the <code>.zip</code> file</li>
 *  <li>assigns a name (path) to the zipped file</li>
 *  <li>returns the zip file (as a <code>File</code> instance)</li>
 * </ul>
 * The to-be-zipped file content is streamed directly in the <code>.zip</code> file.
 * <br>
 * Each instance is bound to a single <code>.zip</code> file. In case the file already exists, it is deleted.
 * <br>
 * The compression level is set - at construction - to the maximum.
 *
 */
public class Zipper {
	
	/**
	 * default bufSize of 4096 bytes.
	 */
	final static int	defaultBufSize = 4096;
	
	/**
	 * The <code>zipfile</code> handler.
	 */
	File	theZip;
    FileOutputStream oStream;
    ZipOutputStream zos;
	byte[]	buffer;

	/**
	 * a wrapping constructor: to work it needs a valid <code>File</code> instance
	 * <br>
	 * It creates a new file as an output stream <code>.zip</code>
	 * 
	 * @param theZipFile
	 */
	public Zipper (File theZipFile) {
		this(theZipFile,0);
	}

	/**
	 * a wrapping constructor: to work it needs a valid <code>File</code> instance
	 * <br>
	 * It creates a new file as an output stream <code>.zip</code>
	 * 
	 * @param theZipFile
	 * @param bufSizeBytes can set the "array buffer" size; passing 0 will fire use of <code>defaultBufSize</code>
	 */
	public Zipper (File theZipFile, int bufSizeBytes) {
		theZip = theZipFile;
		if (bufSizeBytes > 0)
			initVars(bufSizeBytes);
		else
			initVars(defaultBufSize);
	}

	/**
	 * a wrapping constructor: to work it needs the whole path to the file.
	 * <br>
	 * It creates a new file as an output stream <code>.zip</code>
	 * 
	 * @param fullPathToZipFile
	 */
	public Zipper (String fullPathToZipFile) {
		this(fullPathToZipFile,0);
	}
	
	/**
	 * a wrapping constructor: to work it needs the whole path to the file.
	 * <br>
	 * It creates a new file as an output stream <code>.zip</code>
	 * 
	 * @param fullPathToZipFile
	 * @param bufSizeBytes can set the "array buffer" size; passing 0 will fire use of <code>defaultBufSize</code>
	 */
	public Zipper (String fullPathToZipFile, int bufSizeBytes) {
		
		// MIND! Adds ".zip" if missing
		if (!fullPathToZipFile.endsWith(".zip"))
			fullPathToZipFile = fullPathToZipFile + ".zip";

		theZip = new File(fullPathToZipFile);
		if (bufSizeBytes > 0)
			initVars(bufSizeBytes);
		else
			initVars(defaultBufSize);
	}

	/**
	 * a wrapping constructor: to work it needs a "path" to zip file place and the needed file name.
	 * <br>
	 * It creates a new file as an output stream <code>.zip</code>
	 * 
	 * @param fullPathToZipDir
	 * @param zipFileName
	 */
	public Zipper (String fullPathToZipDir, String zipFileName) {
		this(fullPathToZipDir,zipFileName,0);
	}

	/**
	 * a wrapping constructor: to work it needs a "path" to zip file place and the needed file name.
	 * <br>
	 * It creates a new file as an output stream <code>.zip</code>
	 * 
	 * @param fullPathToZipDir
	 * @param zipFileName
	 * @param bufSizeBytes can set the "array buffer" size; passing 0 will fire use of <code>defaultBufSize</code>
	 */
	public Zipper (String fullPathToZipDir, String zipFileName, int bufSizeBytes) {
		
		// MIND! Adds ".zip" if missing
		if (!zipFileName.endsWith(".zip"))
			zipFileName = zipFileName + ".zip";

		theZip = new File(fullPathToZipDir,zipFileName);

		if (bufSizeBytes > 0)
			initVars(bufSizeBytes);
		else
			initVars(defaultBufSize);
		
	}

	/**
	 * Essentially an auxiliar method for the constructors
	 */
	void initVars (int bufSize) {
		
		if (theZip.exists()) {
			theZip.delete();
		}
		
		buffer = new byte[bufSize];
		
		try {
			oStream = new FileOutputStream(theZip);
			zos = new ZipOutputStream(oStream);
			zos.setLevel(Deflater.BEST_COMPRESSION);
		}
			catch (FileNotFoundException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	
	/**
	 * Add the file <code>fileToAdd</code> to the zipped stream, under the name <code>pathInZipFile</code>.
	 * @param fileToAdd
	 * @param pathInZipFile 
	 * @throws UncheckedIOException if the file can't be read or written into the zip
	 */
	public void addToZip (File fileToAdd, String pathInZipFile) {
		if (fileToAdd == null)
			return;
		
		FileInputStream	fis = null;
		try {
			fis = new FileInputStream(fileToAdd);
			ZipEntry zipEntry = new ZipEntry(pathInZipFile);
			zos.putNextEntry(zipEntry);
			int length;
			while ((length = fis.read(buffer)) > 0) {
			    zos.write(buffer, 0, length);
			}
		    zos.closeEntry();
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		finally {
			if (fis != null) {
				try {
					fis.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Closes and releases resources held from internal attributes.
	 */
	public void close() {
		// closing the zip stream also closes the underlying file stream
		buffer = null;
		if (zos != null) {
			try {
				zos.close();
				zos = null;
				oStream = null;
			}
			catch (IOException e) {
				// the file stream is closed anyway, and the failure reaches the caller
				try { oStream.close(); } catch (IOException e2) { }
				throw new UncheckedIOException(e);
			}
		}
		else if (oStream != null) {
			try {
				oStream.close();
				oStream = null;
			}
			catch (IOException e) {	e.printStackTrace(); }
		}
	}

	/**
	 * Closes the zip and returns its file.
	 */
	public File getZipFileAndClose() {
		close();
		return theZip;
	}
	
}
