package it.belmedor.xpc.files;

import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.eocontrol.EOQualifier;
import com.webobjects.eocontrol.EOSortOrdering;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSMutableArray;

import it.belmedor.xpc.helper.StringHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Date;

/**
* <P>
* Class design principles &amp; usage:
* </P>
* <ul>
* <li style="margin-bottom:5px;">
* {@link #delete(RecordFileItf) delete}: for DB-persisted files, do
* <em>not</em> display it anymore, but <em>don't update the DB nor touch the
* files!</em>, just place it in the deleted-list. Files added in this session
* are deleted right away. A list of uncommitted additions is kept.</li>
* <li style="margin-bottom:5px;">
* {@link #saveChanges(String, boolean)}: delete the DB objects and the actual
* files of the deleted-list from the fs.</li>
* <li style="margin-bottom:5px;">
* If a file with the same name is already there, the added one gets a new
* name.</li>
* <li>
* The original lists are kept on start, so the file-system can be brought
* back in sync with a canceled edit.</li>
* </ul>
**/
public class XPRecordFileManager {

	EOEditingContext ec;

	XPFileRepoManager repoManager;

	/* Records that are in db but will be deleted on save to DB and/or destroyed
	on
	 * save to file-system */
	NSMutableArray<RecordFileItf> deletedList;

	/* Current list of (record-linked) files: current showed to the user */
	NSMutableArray<RecordFileItf> currImgList;

	NSMutableArray<RecordFileItf> currOtherList;

	/** Original list (images) of files to preserve after cancel */
	NSMutableArray<RecordFileItf> prevEditImgList;

	/** Original list (non-images) of files to preserve after cancel */
	NSMutableArray<RecordFileItf> prevEditOtherList;

	/** Constant part of the path, used to set up the full paths */
	String pathFromDb;

	String fullPathIncludingLast;

	File fileForFullPathIncludingLast;

	String fullWebServerPath;

	/** Just the name without the parent path */
	String lastDirName;

	NSMutableArray<File> addedFiles;

	/* Default image at the start of the edit session, restored on cancel */
	RecordFileItf prevEditDfltImg;

	protected void zeroVars() {
		ec = null;
		repoManager = null;
		deletedList = null;
		currImgList = null;
		currOtherList = null;
		prevEditImgList = null;
		prevEditOtherList = null;
		pathFromDb = null;
		fullPathIncludingLast = null;
		fileForFullPathIncludingLast = null;
		fullWebServerPath = null;
		lastDirName = null;
		addedFiles = null;
		prevEditDfltImg = null;
	}

	/** Open session: We are editing a record now.
	 * @param editingContext Our ec
	 * @param thePathFromDb Only the constant part of path (logical), that is
	 * never touched
	 * @param theLastDirName Mangled dir-name, same format as
	 * {@link #mangledNameFor(String, String)}, null if at root level only
	 * @param recFileList The images/files we are editing. Can be empty or null
	 * (and then {@link #assignParentRecIdToCurrList(String)} should be called
	 * soon) */
	public XPRecordFileManager(EOEditingContext editingContext, String thePathFromDb,
			String theLastDirName, NSArray<RecordFileItf> recFileList)
	{
		ec = editingContext;
		repoManager = XPFileRepoManager.getInstance();
		pathFromDb = thePathFromDb;
		setupPaths(theLastDirName);
		addedFiles = new NSMutableArray<>();
		if ((recFileList == null) || (recFileList.count() == 0)) {
			currImgList = new NSMutableArray<>();
			currOtherList = new NSMutableArray<>();
		} else {
			currImgList = EOSortOrdering
					.sortedArrayUsingKeyOrderArray(
							EOQualifier.filteredArrayWithQualifier(recFileList,
									RecordFileItf.imagesOnlyQualifier),
							RecordFileItf.byFileName).mutableClone();
			for (RecordFileItf r : currImgList) {
				if (r.theFile_D() == null)
					r.setTheFile_D(new File(fileForFullPathIncludingLast, r
							.theFileName()));
			}
			currOtherList = EOSortOrdering
					.sortedArrayUsingKeyOrderArray(
							EOQualifier.filteredArrayWithQualifier(recFileList,
									RecordFileItf.nonImagesOnlyQualifier),
							RecordFileItf.byFileName).mutableClone();
			for (RecordFileItf r : currOtherList) {
				if (r.theFile_D() == null)
					r.setTheFile_D(new File(fileForFullPathIncludingLast, r
							.theFileName()));
			}
		}
		initForEditing();
		deletedList = new NSMutableArray<>();
	}

	public EOEditingContext editingContext() {
		return ec;
	}

	/** For when current lists -if not empty- have been inited elsewhere.
	 * Doesn't touch neither
	 * {@link #fileForFullPathIncludingLast fileForFullPathIncludingLast }
	 * nether addedFiles */
	public void initForEditing() {
		prevEditDfltImg = null;
		prevEditImgList = currImgList.mutableClone();
		prevEditOtherList = currOtherList.mutableClone();
		for (RecordFileItf r : currImgList) {
			if (r.flagIsDefault_NullIsFalse()) {
				prevEditDfltImg = r;
				break;
			}
		}
	}

	void setupPaths(String theLastDirName) {
		if (theLastDirName != null) {
			lastDirName = theLastDirName;
			fullWebServerPath = repoManager.fullWebServerPathFor(pathFromDb)
					+ "/" + lastDirName + "/";
			fullPathIncludingLast = repoManager
					.fullPathFor(pathFromDb) + "/" + lastDirName;
		} else {
			lastDirName = null;
			fullWebServerPath = repoManager.fullWebServerPathFor(pathFromDb) + "/";
			fullPathIncludingLast = repoManager.fullPathFor(pathFromDb);
		}
		fileForFullPathIncludingLast = new File(fullPathIncludingLast);
		if (!fileForFullPathIncludingLast.exists())
			if (!fileForFullPathIncludingLast.mkdirs())
				throw new IllegalStateException("Error creating "
						+ fullPathIncludingLast);
	}

	public static String mangledNameFor(String prefix, String name) {
		if (name == null)
			return prefix + "_" + (new Date()).getTime();
		else
			return prefix + "_"
					+ StringHelper.urlSafeWithReplacement(name, "").toUpperCase()
					+ "_" + (new Date()).getTime();
	}

	/** Creates a temp file in
	 * {@link #fileForFullPathIncludingLast fileForFullPathIncludingLast}
	 * @return new temp file, or null if couldn't create */
	public File createTempFileInDestDir() {
		try {
			return File.createTempFile("xpTemp", null,
					fileForFullPathIncludingLast);
		} catch (IOException e) {
			return null;
		}
	}

	/** Moves both parent and all files if different.
	 * @return the new dir name. Will be unaltered or with _N suffix in case of
	 * dupes, or null if at root level */
	public String setLastDirName(String newMangledDirName) {
		String constantPathPart = repoManager.fullPathFor(pathFromDb);
		String newFullPath;
		File newDir;

		if (newMangledDirName == null) {
			if (lastDirName == null)
				return null;
			newFullPath = constantPathPart;
			newDir = new File(newFullPath);
		} else {
			if (newMangledDirName.equals(lastDirName))
				return lastDirName;
			newFullPath = constantPathPart + "/" + newMangledDirName;
			newDir = new File(newFullPath);
			if (newDir.exists()) {
				int idx = 0;
				String tempName = newMangledDirName.substring(0,
						newMangledDirName.length() - 2);
				boolean exists;
				do {
					newFullPath = constantPathPart + "/" + tempName + "_"
							+ (++idx);
					newDir = new File(newFullPath);
					exists = newDir.exists();
				} while (exists && idx < 50);
				if (exists && idx >= 50)
					throw new IllegalStateException("50 failed attempts to create "
							+ constantPathPart + "/" + newMangledDirName
							+ ". This simply CANNOT happen. "
							+ "Contact your travel agency and book a visit to Lourdes (FR).");
				newMangledDirName = tempName + "_" + idx;
			}
			newDir.mkdirs();
		}
		for (RecordFileItf rf : deletedList) {
			File f = rf.theFile_D();
			if ((f != null) && f.exists()) {
				f = moveFileInto(f, newDir, null);
				if (f != null) {
					rf.setTheFileName(f.getName());
					rf.setTheFile_D(f);
				} else
					rf.setTheFile_D(null);
			}
		}
		NSArray<RecordFileItf> currentList = currImgList
				.arrayByAddingObjectsFromArray(currOtherList);
		boolean haveAdded = addedFiles.count() > 0;
		for (RecordFileItf rf : currentList) {
			File f = rf.theFile_D();
			if ((f == null) || (!f.exists()))
				continue;
			if ((haveAdded) && (addedFiles.contains(f)))
				continue;
			f = moveFileInto(f, newDir, null);
			if (f != null) {
				rf.setTheFileName(f.getName());
				rf.setTheFile_D(f);
			} else
				rf.setTheFile_D(null);
		}
		if (haveAdded) {
			NSMutableArray<File> newAddedList = new NSMutableArray<>(
					addedFiles.count());
			for (File rf : addedFiles) {
				File f = moveFileInto(rf, newDir, null);
				if (f == null)
					f = rf;
				for (RecordFileItf r : currentList)
					if (rf.equals(r.theFile_D())) {
						r.setTheFileName(f.getName());
						r.setTheFile_D(f);
					}
				newAddedList.addObject(f);
			}
			addedFiles = newAddedList;
		}
		if (lastDirName != null) {
			repoManager.deleteAllDirContent(fileForFullPathIncludingLast);
			fileForFullPathIncludingLast.delete();
		}
		setupPaths(newMangledDirName);
		return newMangledDirName;
	}

	/** Caution: no error checking on directory creation or rename; throws
	 * runtime after 50 failed attempts to find a free name
	 * 
	 * @param fileToMove The original file
	 * @param destDir The dest dir, becomes parent of the fileToMove on return
	 * @param newName for the file in the destDir (or same as original if null),
	 * will be urlSafeWithReplacement()-ed
	 * @return the new dest file, or null if fileToMove doesn't exist */
	File moveFileInto(File fileToMove, File destDir, String newName) {
		File newLoc;

		if (!fileToMove.exists())
			return null;
		if (newName == null)
			newName = fileToMove.getName();
		else
			newName = StringHelper.urlSafeWithReplacement(newName, "");
		destDir.mkdirs();
		newLoc = new File(destDir, newName);
		if (newLoc.exists()) {
			String extn = XPFileUtils.extensionWithDot(newName);
			String nameNoExtn = XPFileUtils.fileNameNoExtn(newName);
			if (nameNoExtn.length() > 7)
				nameNoExtn = nameNoExtn.substring(0, nameNoExtn.length() - 2);
			int idx = 0;
			boolean stillThere;
			do {
				newLoc = new File(destDir, nameNoExtn + "_" + (++idx) + extn);
				stillThere = newLoc.exists();
			} while (stillThere && idx < 50);
			if (stillThere && idx >= 50)
				throw new IllegalStateException("50 failed rename attempts for "
						+ destDir.getPath() + "/" + fileToMove.getName()
						+ ". This CANNOT possibly happen.");
		}
		fileToMove.renameTo(newLoc);
		return newLoc;
	}

	public String fullWebServerPathIncludingSeparator() {
		return fullWebServerPath;
	}

	/* List of (record-linked) files of images: current showed to the user */
	public NSMutableArray<RecordFileItf> currentImgList() {
		return currImgList;
	}

	/* List of (record-linked) files of non-images: current showed to the user */
	public NSMutableArray<RecordFileItf> currentOtherList() {
		return currOtherList;
	}

	/* Records removed in this session, to be deleted on save */
	public NSMutableArray<RecordFileItf> deletedList() {
		return deletedList;
	}

	public boolean haveCurrentImgList() {
		if (currImgList == null)
			return false;
		if (currImgList.count() > 0)
			return true;
		return false;
	}

	public boolean haveCurrentOtherList() {
		if (currOtherList == null)
			return false;
		if (currOtherList.count() > 0)
			return true;
		return false;
	}

	/** Save session: We were editing a record, but have now clicked
	 * <em>save</em>.
	 * Brand new items (in {@link #currImgList currImgList},
	 * {@link #currOtherList currOtherList} but not in their
	 * <em>prev</em> lists) will be kept as-is, deleted things
	 * will be removed.
	 * Session is still open, unless cleanupToo is true!
	 * @param theLastDirName any non-null match the
	 * {@link #mangledNameFor(String, String)} format
	 * @param cleanupToo calls {@link #cancelAndCleanup()} if true
	 * @return as per {@link #setLastDirName(String)}, you should check if it
	 * changed
	 * @see #setLastDirName(String) */
	public String saveChanges(String theLastDirName, boolean cleanupToo) {
		/* Cleanup deleted */
		int i = deletedList.count();
		while (--i >= 0) {
			RecordFileItf uf = deletedList.objectAtIndex(i);
			File f = uf.theFile_D();
			if (f != null)
				f.delete();
			ec.deleteObject(uf);
		}
		deletedList.removeAllObjects();
		NSArray<RecordFileItf> currentList = currImgList
				.arrayByAddingObjectsFromArray(currOtherList);
		for (RecordFileItf rf : currentList) {
			String ufName = rf.theFileName();
			for (File t : addedFiles) {
				if (t.getName().equalsIgnoreCase(ufName)) {
					addedFiles.removeObject(t);
					break;
				}
			}
		}
		if (addedFiles.count() > 0) {
			for (File trf : addedFiles)
				trf.delete();
			addedFiles.removeAllObjects();
		}
		// now we can do setLastDirName()
		String s = setLastDirName(theLastDirName);
		if (cleanupToo)
			cancelAndCleanup();
		return s;
	}

	/** For when a new Record is created and
	 * {@link #XPRecordFileManager(EOEditingContext, String, String, NSArray)}
	 * was called with null array.
	 * But you can also call this one to reassign. */
	public void assignParentRecIdToCurrList(String parentRecordStrId) {
		for (RecordFileItf r : currImgList)
			r.setTheParentRecId(parentRecordStrId);
		for (RecordFileItf r : currOtherList)
			r.setTheParentRecId(parentRecordStrId);
	}

	/** Cancel session: We were editing a record and decided to cancel.
	 * Brand new items (in {@link #currImgList currImgList},
	 * {@link #currOtherList currOtherList} but not in their
	 * <em>prev</em> lists) will be deleted from file system too,
	 * deleted items from {@link #deletedList}, either in DB or fs, will
	 * be preserved.<br />
	 * After this, the object can be disposed of with
	 * {@link #cancelAndCleanup()}.
	 * Usually leaves behind an empty dir, which should be <em>handled</em>.
	 * TODO test thoroughly!!! */
	public void cancelEditSession() {
		int i;
		i = currImgList.count();
		NSMutableArray<RecordFileItf> toBeDeleted = new NSMutableArray<>();

		while (--i >= 0) {
			RecordFileItf r = currImgList.objectAtIndex(i);
			if (prevEditImgList.contains(r)) {
				deletedList.removeObject(r);
				continue;
			}
			toBeDeleted.addObject(r);
		}
		i = currOtherList.count();
		while (--i >= 0) {
			RecordFileItf r = currOtherList.objectAtIndex(i);
			if (prevEditOtherList.contains(r)) {
				deletedList.removeObject(r);
				continue;
			}
			toBeDeleted.addObject(r);
		}
		i = toBeDeleted.count();
		while (--i >= 0) {
			RecordFileItf r = toBeDeleted.objectAtIndex(i);
			File f = r.theFile_D();
			if (f != null) {
				addedFiles.remove(f);
				f.delete();
			}
			ec.deleteObject(r);
		}

		deletedList.removeAll(prevEditImgList);
		deletedList.removeAll(prevEditOtherList);
		currImgList = prevEditImgList;
		currOtherList = prevEditOtherList;
		prevEditImgList = null;
		prevEditOtherList = null;
		/* Files in prevEditImgList will NOT be removed from the file-system */
		/* Setup default flag for new List regardless of what we have in new List */
		if (prevEditDfltImg != null) {
			for (RecordFileItf rf : currImgList)
				rf.setFlagIsDefault(rf.equals(prevEditDfltImg));
		}
	}

	/** Call this when you don't need the edit session anymore
	 * (or call {@link #saveChanges(String, boolean)} with true argument
	 * instead).
	 * Deletes the files added in this session that are still tracked,
	 * removes the directory if empty, and zeroVars() everything. */
	public void cancelAndCleanup() {
		for (File f : addedFiles)
			f.delete();
		if (fileForFullPathIncludingLast.listFiles().length == 0)
			fileForFullPathIncludingLast.delete();
		zeroVars();
	}

	/** Adds an (empty) new RecordFileItf to appropriate list
	 * @param recordFileClass the object for file in files subsystem (DB
	 * persistence only if done by callers upon completion)
	 * @param elem to be moved into repository.
	 * @param newName in dest file-system repository; null will do no renaming,
	 * dupes will. Will be urlSafeWithReplacement()-ed
	 * @return new record shell, or null if it couldn't be created */
	public <T extends RecordFileItf> RecordFileItf add(Class<T> recordFileClass,
			File elem, String newName)
	{
		if (elem == null)
			return null;
		elem = moveFileInto(elem, fileForFullPathIncludingLast, newName);
		if (elem == null)
			return null;
		addedFiles.addObject(elem);
		/* Now we can create and init the db record for the file */
		RecordFileItf rf;
		try {
			Constructor<? extends RecordFileItf> constructor = recordFileClass
					.getConstructor();
			rf = constructor.newInstance();
		} catch (Exception e) {
			System.out.println("Exception creating new instance of RecordFileItf (from "
					+ recordFileClass.getSimpleName() + " Class)");
			e.printStackTrace();
			return null;
		}
		ec.insertObject(rf);
		rf.setTheFileName(elem.getName());
		rf.setTheFile_D(elem);
		boolean isImg = XPFileUtils.fileExtnIsGraphicOk(elem);
		rf.setFlagIsImage(isImg);
		if (isImg) {
			rf.setFlagIsDefault(currImgList.count() == 0);
			currImgList.addObject(rf);
			EOSortOrdering.sortArrayUsingKeyOrderArray(currImgList,
					RecordFileItf.byFileName);
		} else {
			rf.setFlagIsDefault(false);
			currOtherList.addObject(rf);
			EOSortOrdering.sortArrayUsingKeyOrderArray(currOtherList,
					RecordFileItf.byFileName);
		}
		return rf;
	}

	/** Removes the Record from either {@link #currentImgList()} or
	 * {@link #currentOtherList()}, with the default flag taken care of.
	 * Files added in this session are deleted right away, the others are
	 * placed in the deleted-list until save. */
	public void delete(RecordFileItf rf) {
		if (rf == null)
			return;
		boolean isImage = rf.flagIsImage_NullIsFalse();
		boolean delFromAdded;
		if (isImage) {
			currImgList.removeObject(rf);
			delFromAdded = !prevEditImgList.contains(rf);
			if (rf.flagIsDefault_NullIsFalse()) {
				rf.setFlagIsDefault(false);
				if (currImgList.count() > 0)
					currImgList.objectAtIndex(0).setFlagIsDefault(true);
			}
		} else {
			currOtherList.removeObject(rf);
			delFromAdded = !prevEditOtherList.contains(rf);
		}
		boolean wasAddedNow = false;
		if (delFromAdded) {
			String fname = rf.theFileName();
			for (File f : addedFiles) {
				if (f.getName().equals(fname)) {
					addedFiles.removeObject(f);
					f.delete();
					wasAddedNow = true;
					break;
				}
			}
		}
		if (wasAddedNow)
			ec.deleteObject(rf);
		else
			deletedList.addObject(rf);
	}

	@Override
	protected void finalize() throws Throwable {
		if (addedFiles != null) {
			for (File t : addedFiles)
				t.delete();
			if (fileForFullPathIncludingLast.listFiles().length == 0)
				fileForFullPathIncludingLast.delete();
		}
		super.finalize();
	}
}
