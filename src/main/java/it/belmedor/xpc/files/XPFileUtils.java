/*
 * Static helpers for file work in a WebObjects/Wonder application: buffered readers and writers
 * with a chosen charset (UTF-8 when none is given), resource lookup in the application first and
 * then a named framework, choosing unused file names, extension handling, whole-file reading into
 * strings and human-readable sizes. The charset-name overloads funnel into the Charset versions,
 * and the string loaders build on the resource-path lookup, so a resource that cannot be found
 * yields null rather than an exception.
 */
package it.belmedor.xpc.files;

import com.webobjects.appserver.WOActionResults;
import com.webobjects.appserver.WOContext;
import com.webobjects.appserver.WORequest;
import com.webobjects.appserver.WOResourceManager;
import com.webobjects.foundation.NSArray;

import er.extensions.appserver.ERXApplication;
import er.extensions.components.ERXComponent;

import it.belmedor.xpc.components.TxtToDownload;
import it.belmedor.xpc.dates.DateUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.Random;

public class XPFileUtils {

	/**
	 * Kept lower-case; fileExtnIsGraphicOk compares against it ignoring case.
	 */
	public static final NSArray<String>  graphicExtnOk = new NSArray<String>("jpg", "jpeg", "png", "gif");

	public static final String graphicMimeTypesListOk = "image/jpeg, image/png, image/gif";

	public static final String vcardContentType =  "text/x-vcard";

	public static final String utf8EncodingName = "UTF-8";
	public static final String windowsLatin1EncodingName = "windows-1252";
	public static final String latin1EncodingName = "ISO-8859-1";
	public static final String macClassicEncodingName = "MacRoman";


	public static PrintWriter bufferedPrintWriterForTextFile(
			Charset theCharset,	//Can be null, in this case will be used UTF-8
			File f) throws FileNotFoundException {

		return new PrintWriter( bufferedWriterForTextFile(
				theCharset
				, f
		));
	}

	/**
	 * Opening the FileOutputStream creates or truncates f; a missing parent directory raises
	 * FileNotFoundException.
	 */
	public static BufferedWriter bufferedWriterForTextFile(
			Charset theCharset,	//Can be null, in this case will be used UTF-8
			File f) throws FileNotFoundException {

		if  ( theCharset == null) {
			theCharset = Charset.forName(utf8EncodingName);
		}  
		return new BufferedWriter( new OutputStreamWriter(new FileOutputStream(f), theCharset) );

	}

	/**
	 * A null name means UTF-8; an unknown name makes Charset.forName throw an unchecked exception.
	 */
	public static BufferedWriter bufferedWriterForTextFile(
			File f,
			String theCharsetName) throws FileNotFoundException {

		if  ( theCharsetName == null)
			theCharsetName = utf8EncodingName;
		return bufferedWriterForTextFile ( Charset.forName(theCharsetName), f);		
	}

	public static BufferedReader bufferedReaderForTextFile(
			Charset theCharset,	//Can be null, in this case will be used UTF-8
			File f) throws FileNotFoundException {

		if  ( theCharset == null) {
			theCharset = Charset.forName(utf8EncodingName);
		}
		return new BufferedReader ( new InputStreamReader(new FileInputStream(f), theCharset) );
	}

	public static BufferedReader bufferedReaderForTextFile(
			File f,
			String theCharsetName) throws FileNotFoundException {

		if  ( theCharsetName == null) {
			theCharsetName = utf8EncodingName;
		}
		return bufferedReaderForTextFile ( Charset.forName(theCharsetName), f);		
	}


	/**
	 * No charset is passed, so the platform default charset decodes the stream.
	 */
	public static BufferedReader bufferedReaderForStream( InputStream is) {
		return new BufferedReader ( new InputStreamReader(is) );
	}

	//TODO use also charset
	public static Writer bufferedWriterForStream( OutputStream os) {
		return new BufferedWriter( new OutputStreamWriter(os) );
	}

	public static BufferedOutputStream bufferedOutStreamForFile( File f) throws FileNotFoundException {
		return new BufferedOutputStream(new FileOutputStream(f));
	}

	public static BufferedInputStream bufferedInStreamForFile( File f) throws FileNotFoundException {
		return new BufferedInputStream (new FileInputStream(f));
	}

	/**
	 * Looks in the application first; the resource manager marks a miss by a URL containing
	 * ERROR_NOT_FOUND rather than null, so that text triggers a second lookup in the named
	 * framework, whose result is returned even if it is also a miss.
	 */
	public static String relativeUrlForWebServerResource(
			WOContext context,
			String frameworkName,
			String filePathFromWSR) {

		WORequest req = context.request();

		WOResourceManager man = ERXApplication.erxApplication().resourceManager() ;

		String val = man.urlForResourceNamed(filePathFromWSR, null, null, req ); 
		if (val.contains("ERROR_NOT_FOUND") ) {
			val = man.urlForResourceNamed(filePathFromWSR, frameworkName, null, req );
		}
		return val;
	}


	/**
	 * Here a miss is a null byte array; the framework is tried only when one is named, and null
	 * comes back if both fail.
	 */
	public static byte [] bytesForWebServerResource(
			String frameworkName,
			String filePathFromWSR) {

		WOResourceManager man = ERXApplication.erxApplication().resourceManager() ;

		byte [] res =  man.bytesForResourceNamed(filePathFromWSR, null, null);

		if ( (res == null) && (frameworkName != null) )
			res = man.bytesForResourceNamed(filePathFromWSR, frameworkName, null);
		return res;
	}

	/**
	 * Resolves the file-system path from the application, then from the framework if one is named;
	 * on failure it prints a message to standard output and returns null.
	 */
	public static String fullPathToFile(String frameworkName, String fileName) {

		WOResourceManager resman = ERXApplication.erxApplication().resourceManager() ;

		URL url = resman.pathURLForResourceNamed(fileName, null, null);
		if (url == null) {
			if (frameworkName != null)
				url = resman.pathURLForResourceNamed(fileName, frameworkName, null);
			if (url == null) {
				System.out.println("Error converting file name " + fileName + " to URL.");
				return null;
			}
		}

		return url.getPath();
	}

	/**
	 * Same two-step lookup, with the language list passed to both calls so localized variants can
	 * be found.
	 */
	public static String fullPathToFile(String frameworkName, 
			String fileName,
			NSArray<String> langList
	) {

		WOResourceManager resman = ERXApplication.erxApplication().resourceManager() ;

		URL url = resman.pathURLForResourceNamed(fileName, null, langList);
		if (url == null) {
			if (frameworkName != null)
				url = resman.pathURLForResourceNamed(fileName, frameworkName, langList);
			if (url == null) {
				System.out.println("Error converting file name " + fileName + " to URL.");
				return null;
			}
		}

		return url.getPath();
	}


	/**
	 * Looks only in the named framework, without trying the application first.
	 */
	public static String fullPathToFrameworkFile(String frameworkName, String fileName) {

		WOResourceManager man = ERXApplication.erxApplication().resourceManager() ;

		URL url = man.pathURLForResourceNamed(fileName, frameworkName, null) ;
		if (url == null) {
			System.out.println("Error converting file name " + fileName + " to URL.");
			return null;
		} else {
			return url.getPath();
		}
	}


	public static File newTextFile(String destDir, String fileName) {
		return newFile(destDir, fileName, null);
	}	

	//TODO migliorare eliminando caratteri non voluti...

	public static File newFile(String destDir, String fileNameNoExtn, String nameSuffix){
		// Only picks a name and creates no file. The name is base + _ +
		// DateUtils.dateStringForFileName() + suffix; if taken, report1_, report2_ and so on
		// replace report_. A null directory means java.io.tmpdir, a null base Temp plus the
		// current millis, a null suffix .txt.
		if  (destDir == null ) {
			destDir = System.getProperty("java.io.tmpdir");
		}  

		if (! destDir.endsWith(File.separator) )
			//Is required to add the final separator
			destDir = destDir + File.separator;

		if  (fileNameNoExtn == null )
			fileNameNoExtn = "Temp" + System.currentTimeMillis();

		if (nameSuffix == null)
			nameSuffix = ".txt";
		else if ( ! nameSuffix.startsWith(".") ) 
			nameSuffix = "." + nameSuffix;

		String part = "_" + DateUtils.dateStringForFileName() + nameSuffix;

		boolean exists;
		int count = 0;
		File retval;
		String s = fileNameNoExtn;
		do {
			retval = new File(destDir + s + part);
			exists = retval.exists();

			if (exists) {
				count++;
				s = fileNameNoExtn + count;
			}
		} while (exists);

		return retval;
	}

	/**
	 * destDir must not be null. Tries name plus extension first, then puts a counter before the
	 * extension, e.g. notes.txt, notes1.txt, notes2.txt, until one is free; the file itself is not
	 * created.
	 */
	public static File createFileUnique(String destDir, String fileNameNoExtn, String extn){

		if (! destDir.endsWith(File.separator) )
			//Is required to add the final separator
			destDir = destDir + File.separator;

		if (extn == null)
			extn = ".txt";
		else if ( extn.length() > 0 && ! extn.startsWith(".") ) 
			extn = "." + extn;

		File retval = new File(destDir + fileNameNoExtn + extn);
		if ( retval.exists() ) {
			int count = 0;
			do {
				count++;
				retval = new File(destDir + fileNameNoExtn + count + extn);
			} while (retval.exists() );			
		}
		return retval;
	}

	/**
	 * Splits at the last dot only when it is neither the first nor the last character, so
	 * photo.jpg gives photo and jpg while .profile keeps its whole name as the base.
	 */
	public static File createFileUnique(String destDir, String fileName) {
		int dot = fileName.lastIndexOf(".");
		if ( ( dot > 0 ) && (dot != (fileName.length() - 1) ) ) {
			return createFileUnique(destDir, fileName.substring(0, dot), fileName.substring(dot + 1));
		} else {
			return createFileUnique(destDir, fileName, "");
		}
	}


	/**
	 * Unlike newFile this makes no existence check, so the returned path may point at an existing
	 * file.
	 */
	public static File newFileWithGivenName(String destDir, String fileName){
		if  (destDir == null ) {
			destDir = System.getProperty("java.io.tmpdir");
		}  

		if (! destDir.endsWith(File.separator) )
			//Is required to add the final separator
			destDir = destDir + File.separator;

		if  (fileName == null )
			fileName = "Temp" + System.currentTimeMillis() + ".txt";

		return new File( destDir + fileName);
	}



	//It permits to download a file from an EXTERNAL action, like buttons in another page
	public static WOActionResults downloadFile(ERXComponent callingPage, File elem) {
		// Returns null for a missing path or a directory; otherwise a TxtToDownload page
		// initialised with the file becomes the result of the calling action.
		if ( (elem == null ) || (!elem.isFile() ) ) {
			return null;
		} else {
			TxtToDownload page = callingPage.pageWithName(TxtToDownload.class);
			page.init(elem, false, null);
			return page;
		}
	}


	public static String extension(File file) {
		return extension(file.getName());
	}


	/**
	 * Uses the last dot: archive.tar.gz gives gz, while a name with no dot or ending in a dot
	 * gives an empty string.
	 */
	public static String extension(String fileName) {
		int dot = fileName.lastIndexOf(".");
		if ( ( dot == -1 ) ||
				( dot == (fileName.length() - 1) ) ) {
			return "";
		} else {
			return fileName.substring(dot + 1);
		}
	}


	public static String extensionWithDot(String fileName) {
		String s = extension( fileName );
		if ( s.length() > 0 )
			return "." + s;
		else
			return "";
	}

	public static String extensionWithDot(File file) {
		return extensionWithDot(file.getName() );
	}

	public static boolean fileExtnIsGraphicOk(File file) {
		return fileExtnIsGraphicOk(file.getName() );
	}

	/**
	 * Case-insensitive, so PHOTO.JPG passes; a name without an extension fails.
	 */
	public static boolean fileExtnIsGraphicOk(String fileName) {
		String ext = extension(fileName);

		for ( String s: XPFileUtils.graphicExtnOk) {
			if (s.equalsIgnoreCase(ext))
				return true;
		}
		return false;
	}

	public static String fileNameNoExtn (File file) {
		return fileNameNoExtn ( file.getName() );
	}


	/**
	 * Cuts from the last dot on, so archive.tar.gz gives archive.tar; with no dot the name is
	 * returned whole.
	 */
	public static String fileNameNoExtn (String fileName) {
		int dot = fileName.lastIndexOf(".");
		if ( dot == -1 ) {
			return fileName;
		} else {
			return fileName.substring(0, dot);
		}
	}


	/**
	 * Appends filenameB, null counting as empty, to filenameA; if that name exists, filenameA plus
	 * a random number from 0 to 999999 is tried until one is free, e.g. img48213.png. No file is
	 * created.
	 */
	public static File uniqueFor(File parentDir, String filenameA, String filenameB) {
		if (filenameB == null)
			filenameB = "";

		File theResultFile = new File(parentDir, filenameA.concat(filenameB));

		if (theResultFile.exists()) {
			Random rand = new Random();

			String newName;
			do {
				newName = filenameA + rand.nextInt(1000000);
				theResultFile = new File(parentDir, newName.concat(filenameB));
			} while ( theResultFile.exists() );
		}

		return theResultFile;	
	}


	/**
	 * Ends every line, including the last, with newLine (default \n), so the original line endings
	 * are replaced. A missing file or a read error prints the stack trace and returns null, and
	 * the reader is closed in the finally block either way.
	 */
	public static StringBuilder fileToString (File file, Charset theCharset, String newLine) {
		StringBuilder sb = new StringBuilder( 1024);

		BufferedReader reader;
		try {
			reader = bufferedReaderForTextFile(theCharset, file);

			if  (newLine == null)
				newLine = "\n";

			try {

				String line;
				try {
					while ((line = reader.readLine()) != null) {
						sb.append(line);
						sb.append(newLine);
					}
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}

			} finally {
				try { 
					reader.close();
				} catch (IOException e) {	}
			}

		} catch (FileNotFoundException e) {	e.printStackTrace();	return null;	
		}

		return sb;
	}


	public static String loadFileToStr( 
			String frameworkName, 
			String charsetName,
			String filename
	) {
		return loadFileToStr( frameworkName, charsetName, filename, null);
	}


	/**
	 * Resolves the path via fullPathToFile, reads with the named charset (default UTF-8) and ends
	 * every line with \n; returns null if the resource is missing or reading fails.
	 */
	public static String loadFileToStr( 
			String frameworkName, 
			String charsetName,
			String filename,
			NSArray<String> langList
	) {
		String fullPath = fullPathToFile( frameworkName, filename, langList );

		if (fullPath == null)
			return null;

		if (charsetName == null) 
			charsetName = utf8EncodingName;

		BufferedReader reader;
		try {
			reader = bufferedReaderForTextFile(Charset.forName(charsetName), new File(fullPath) );

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		StringBuilder sb = new StringBuilder(512);
		String s;
		try {
			while ((s = reader.readLine()) != null) {
				sb.append(s);
				sb.append('\n');
			}
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try { reader.close();			
			} catch (IOException e) { }
		}
	}



	static final DecimalFormat fmt = new DecimalFormat("#,##0.##");
	/**
	 * Unit names indexed by the number of 1024 steps; klog10 turns a base-10 log into a base-1024
	 * one.
	 */
	static final String[] units = new String[] { "B", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB" };
	static final double klog10 = Math.log10( 1024 );

	//Second argument is the DecimalFormat, just declared far above as constant
	public static String fileSizeStr(long size) {
		return fileSizeStr(size, XPFileUtils.fmt);
	}

	//Format permits consistent outputs, above the constant is passed as argument
	public static String fileSizeStr(long size, Format formatter) {

		// Sizes of 0 or less give 0 with no unit. digitGroups is the whole part of log base 1024:
		// for 1536 that is 3.19 / 3.01, so 1, and 1536/1024 formats as 1.5 KB; 1023 gives 0 and
		// 1,023 B with the default format. The largest long reaches index 6, EB, within the table.
		if(size <= 0) return "0";
		int digitGroups = (int) (Math.log10(size) / XPFileUtils.klog10);
		return formatter.format(size/Math.pow(1024, digitGroups)) + " " + XPFileUtils.units[digitGroups];

	}

}
