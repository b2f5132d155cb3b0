/*
 * Keeps uploaded files in a repository folder under the application's document root, spread over
 * two levels of randomly numbered subdirectories. It turns a stored dir part plus file name back
 * into disk paths, web paths or File objects. A lazily created singleton sets the shared static
 * state once: the repository root, the web prefix and the random generator. saveFileInRepo moves a
 * file in and returns the dir part that later lookups and deletions need; the remaining methods
 * handle temp files, renaming and upload checks.
 */
package it.belmedor.xpc.files;

import er.extensions.appserver.ERXApplication;

import it.belmedor.xpc.helper.StringHelper;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class XPFileRepoManager {

	static final String pathSep = "/";
	static final String fileRepoExtension = ".images";
	public static final String tempFilePrefix = "xpTemp";
	public static final String thumbnailPrefix = "thumb";
	/**
	 * Bound passed to nextInt, so each directory level is numbered 0 to 50.
	 */
	static final int numOfChildDirPlusOne  = 51;

	/**
	 * Set by initValues; filesDir starts and, once set up, ends with a slash, so every path is
	 * built by plain concatenation as docRootDir + filesDir + dirPart.
	 */
	static String docRootDir;
	static String filesDir;

	static Random generator;

	static XPFileRepoManager instance = null;


	private XPFileRepoManager() {
	}

	public static synchronized XPFileRepoManager getInstance() {

		if (instance == null) {
			instance = new XPFileRepoManager();
			initValues();
		}

		return instance;
	}

	/**
	 * Clears the singleton and all shared static state so the next getInstance call rebuilds them.
	 */
	public void dispose() {
		instance = null;
		docRootDir = null;
		filesDir = null;
		generator = null;
	}

	/**
	 * Acts only while docRootDir is null. For an application named MyApp the repository is
	 * documentRoot/MyApp.images, created with mkdirs if absent; the returned flag is false only
	 * when that creation fails.
	 */
	static boolean initValues() {
		boolean retVal;
		retVal = true;

		if (docRootDir == null) {
			generator = new Random( new Date().getTime());

			docRootDir = ERXApplication.application().documentRoot();

			filesDir = pathSep + ERXApplication.application().name() + fileRepoExtension;

			File f = new File (docRootDir + filesDir);
			if ( ! f.exists() ) {
				retVal = f.mkdirs();
			}

			filesDir = filesDir + pathSep;
		}

		return retVal;
	}


	/**
	 * Zero-pads to three digits, e.g. 7 becomes 007 and 42 becomes 042; values of 100 or more are
	 * returned unchanged.
	 */
	String fixStrLen03( int i) {
		if ( i >= 100) {
			return Integer.toString(i);
		} else if ( i < 10) {
			return "00" + Integer.toString(i); 
		} else {
			return "0" + Integer.toString(i);
		}
	}

	/**
	 * Picks a random two-level relative directory such as 007/042, one of 51 times 51 possible
	 * folders.
	 */
	String newNumDirPart() {

		return  fixStrLen03( generator.nextInt( numOfChildDirPlusOne)) + 
		pathSep + 
		fixStrLen03( generator.nextInt( numOfChildDirPlusOne));
	}

	public String fullPathFor(String dirPart, String fileName) {
		return docRootDir + filesDir + dirPart + "/" + fileName;
	}

	public String fullWebServerPathFor(String dirPart, String fileName) {
		if ( dirPart == null)
			return null;
		else 
			return filesDir + dirPart + "/" + fileName;
	}

	public String fullPathFor(String dirPart) {
		if ( dirPart == null)
			return null;
		else 
			return docRootDir + filesDir + dirPart;
	}

	public String fullWebServerPathFor(String dirPart) {
		if ( dirPart == null)
			return null;
		else 
			return filesDir + dirPart;
	}

	public File getFileFor(String dirPart, String fileName) {
		if ( (dirPart == null) || (fileName == null) )
			return null;
		else {
			File f = new File (fullPathFor(dirPart, fileName) );
			if (f.exists() )
				return f;
			else
				return null;
		}
	}

	//Home made struct taking two elements!
	public class RelPathAndFile {
		public File theFile;
		public String theRelPath;

		public RelPathAndFile (File file, String relativePath) {
			theFile = file;
			theRelPath = relativePath;
		}
	}

	/**
	 * A null name keeps the source file's own name, while a given name first goes through
	 * StringHelper.fileSystemSafeString; null is returned when the source is null or the move
	 * fails.
	 */
	public RelPathAndFile saveFileInRepo( File fileToSave, String nameToGiveToSavedFile) {
		if ( fileToSave == null)
			return null;

		if ( nameToGiveToSavedFile == null)
			nameToGiveToSavedFile = fileToSave.getName();
		else
			nameToGiveToSavedFile = StringHelper.fileSystemSafeString(nameToGiveToSavedFile);

		String numPathPart;
		String savePath;
		File destDir;
		File destFile;

		// Keeps drawing random directories until one has no file with this name, so an existing
		// repository file is never overwritten; directories may be created on tries that are then
		// discarded.
		do {
			//Look if the file is there
			numPathPart = newNumDirPart();
			savePath = docRootDir + filesDir + numPathPart; 
			destDir = new File (savePath);

			//Create the new directory only if needed
			if ( ! destDir.exists()) {
				destDir.mkdirs();
			}

			// Now create destination file
			destFile = new File( savePath + File.separator + nameToGiveToSavedFile);
		} while (destFile.exists()  );

		if ( fileToSave.renameTo(destFile) ) {
			return  new RelPathAndFile (destFile, numPathPart);
		} else {
			return null;
		}
	}

	public boolean deleteFileFromRepo(String numPathPart, String fileName) {

		if ((numPathPart == null) || (fileName == null) )
			return false;

		File f = new File (fullPathFor(numPathPart, fileName) );

		if (f.isFile()) {
			return f.delete();
		} else {
			return false;
		}
	}

	public boolean deleteFileFromRepo(String numDirAndFilePart) {

		File f = new File (fullPathFor(numDirAndFilePart) );
		if (f.isFile()) {
			return f.delete();
		} else {
			return false;
		}
	}

	/* It renames in a correctly way (eg same name in a same directory leads to correct renaming)
	 * oldFile is deleted!!!!!!!!!! 
	 */
	public void swapNamesAndDeleteOld(File oldFile, File newFile) {

		String pathToOld;
		String pathToNew;

		String oldName;

		oldName = oldFile.getName();

		pathToOld = oldFile.getParent();	//Without a final File.separator
		pathToNew = newFile.getParent();


		// In the same directory the old file is first moved aside to its name plus the current
		// milliseconds, so the new file can take the old name without a clash; the moved-aside
		// file is then deleted.
		if ( pathToOld.equals(pathToNew) ) {
			File f;
			String tempName;
			tempName = oldName + Calendar.getInstance().getTimeInMillis();
			File tempFile = new File ( pathToOld + "/" + tempName);
			oldFile.renameTo(tempFile);

			f = new File ( pathToNew + "/" + oldName);
			newFile.renameTo(f);

			tempFile.delete();
		}else {
			//Not the same path !!!
			File f;
			// In different directories the new file takes the old file's name inside its own
			// directory, replacing any file already there; the old file is then deleted.
			f = new File (pathToNew + File.separator + oldName);

			//Even if didactically redundant, the control is safe... 


			if ( f.exists() ) {
				f.delete();
			}

			newFile.renameTo(f);
			oldFile.delete();
		}
	}
	public File createXpTempFile() {
		return createXpTempFileInNumDir(null);
	}

	public File createXpTempFileInTempDir() {
		File retVal = null;
		try {
			retVal = (File.createTempFile(tempFilePrefix, null) );
		} catch (IOException e) {
		}
		return retVal;
	}


	/**
	 * A null dir part picks a fresh random numbered directory; the directory is created if
	 * missing, and null is returned when the temp file cannot be made.
	 */
	public File createXpTempFileInNumDir(String numDirPart) {
		String path;
		if ( numDirPart == null)
			path = fullPathFor( newNumDirPart() );
		else
			path = fullPathFor( numDirPart);

		File dir = new File (path);
		if ( ! dir.exists()) {
			dir.mkdirs();
		}

		File retVal = null;
		try {
			retVal = File.createTempFile(tempFilePrefix, null, dir);
		} catch (IOException e) {
		}

		return retVal;

	}

	public File createXpTempFileInSameDirAs(File file) {
		if ( file == null)
			return createXpTempFileInNumDir(null);

		File dir;
		if ( file.isDirectory() ) {
			dir = file;
		} else {
			dir = new File (file.getParent() );
		}

		if ( ! dir.exists()) {
			dir.mkdirs();
		}

		File retVal = null;
		try {
			retVal = File.createTempFile(tempFilePrefix, null, dir);
		} catch (IOException e) {
		}

		return retVal;

	}


	/**
	 * Null arguments give -1. The extension test runs before the size test, so an empty file with
	 * a non-image name yields 2, not 1.
	 */
	public int checkIsGraphicFileOk(File uploadFile, String uploadFileName) {
		// See XPFileUtils
		// 0 = OK
		// 1 = File exite, but is void
		// 2 = File is ok, but not a Graphic file
		if (     (uploadFile == null) || ( uploadFileName == null )   )
			return -1;

		if ( ! XPFileUtils.fileExtnIsGraphicOk(uploadFileName) )
			return 2;

		if ( uploadFile.length() == 0 ) 
			return 1;
		else
			return 0;
	}


	/**
	 * Renames the upload within its own directory to the strict form of the given name; if that
	 * name is taken, the current milliseconds go between base name and extension, e.g. photo.jpg
	 * becomes photo followed by the millis and .jpg.
	 */
	public File saveNewFileWithName(File uploadFile, String uploadFileName) {
		uploadFileName = StringHelper.fileSystemStrictString(uploadFileName);

		File retVal = new File ( uploadFile.getParent() + "/"  + uploadFileName );
		if ( retVal.exists() ) {
			String extn = XPFileUtils.extension(uploadFileName);
			uploadFileName = uploadFileName.substring(0,  uploadFileName.length() - extn.length() - 1);
			retVal = new File ( uploadFile.getParent() + "/"  + uploadFileName + Calendar.getInstance().getTimeInMillis() + "." + extn );
		}

		uploadFile.renameTo(retVal);

		return retVal;
	}


	/**
	 * Empties the directory recursively, deleting subdirectories after their contents but leaving
	 * the directory itself; a non-directory argument does nothing.
	 */
	public void deleteAllDirContent(File dir) {
		if ( ! dir.isDirectory() )
			return;

		File[] list = dir.listFiles();
		if ( list != null) {

			for( File elem: list ) {

				if  ( elem.isFile() ){
					elem.delete();
				} else {
					//Delete directory content
					deleteAllDirContent(elem);
					elem.delete();
				}

			}

		}
	}

	/**
	 * Like the two-argument form but with an optional extra directory level, e.g.
	 * 007/042/thumbs/photo.jpg; null if the dir part or file name is null.
	 */
	public String fullPathFor(String numDirPart, String lastDirName, String fileName) {
		if ( (numDirPart == null) || (fileName == null) )
			return null;

		if ( lastDirName == null)
			return docRootDir + filesDir + numDirPart + "/" + fileName;
		else 
			return docRootDir + filesDir + numDirPart + "/" + lastDirName + "/" + fileName;		
	}

	public File getFileFor(String numDirPart, String lastDirName, String fileName) {
		if ( (numDirPart == null) || (fileName == null) )
			return null;
		else {
			File f = new File (fullPathFor(numDirPart, lastDirName, fileName) );
			if (f.exists() )
				return f;
			else
				return null;
		}
	}

}
