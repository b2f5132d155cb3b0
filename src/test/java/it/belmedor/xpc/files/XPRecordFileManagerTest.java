/*
 * Tests XPRecordFileManager, which runs an edit session on a record's attached files, kept
 * together in one folder of the upload repository. A manager is built from an editing context, a
 * numbered repository path, a folder name and the records already saved. add moves an upload into
 * the folder and inserts a record, while delete drops a new record at once or queues a saved one.
 * saveChanges, cancelEditSession or cancelAndCleanup then ends the session. setUp rebuilds the
 * repository and points base at its 010/020 folder.
 */
package it.belmedor.xpc.files;

import static it.belmedor.xpc.files.XPFileRepoManagerTest.file;
import static org.junit.jupiter.api.Assertions.*;

import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.foundation.NSArray;

import er.extensions.eof.ERXGenericRecord;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** File edit sessions; the editing context stays in memory. */
class XPRecordFileManagerTest {
	/** The application's own file record. */
	public static class Doc extends ERXGenericRecord implements RecordFileItf {
		/**
		 * The file is a plain field, not one of the stored keys that the other attributes use.
		 */
		File file;

		/**
		 * Shortcuts for storedValueForKey and takeStoredValueForKey, used by each stored-attribute
		 * accessor below.
		 */
		Object get(String k) { return storedValueForKey(k); }
		void set(Object v, String k) { takeStoredValueForKey(v, k); }

		public File theFile_D() { return file; }
		public void setTheFile_D(File v) { file = v; }
		public Boolean flagIsDefault() { return (Boolean) get("flagIsDefault"); }
		public void setFlagIsDefault(Boolean v) { set(v, "flagIsDefault"); }
		/**
		 * The _NullIsFalse forms turn an unset flag into false.
		 */
		public Boolean flagIsDefault_NullIsFalse() { return Boolean.TRUE.equals(flagIsDefault()); }
		public Boolean flagIsImage() { return (Boolean) get("flagIsImage"); }
		public void setFlagIsImage(Boolean v) { set(v, "flagIsImage"); }
		public Boolean flagIsImage_NullIsFalse() { return Boolean.TRUE.equals(flagIsImage()); }
		public String theFileName() { return (String) get("theFileName"); }
		public void setTheFileName(String v) { set(v, "theFileName"); }
		public String thePathPart() { return (String) get("thePathPart"); }
		public void setThePathPart(String v) { set(v, "thePathPart"); }
		public String theParentRecId() { return (String) get("theParentRecId"); }
		public void setTheParentRecId(String v) { set(v, "theParentRecId"); }
	}

	@TempDir
	Path root;
	File base;
	EOEditingContext ec = new EOEditingContext();

	@BeforeEach
	void setUp() {
		base = new File(XPFileRepoManagerTest.freshRepo(root).fullPathFor("010/020"));
	}

	/** A saved record, its file in dir. */
	static Doc saved(File dir, String name, boolean image, boolean dflt) throws Exception {
		Doc d = new Doc();
		d.setTheFileName(name);
		d.setFlagIsImage(image);
		d.setFlagIsDefault(dflt);
		// The record gets no file or path here; its file in dir simply holds its own name as text.
		file(dir, name, name);
		return d;
	}

	File upload(String name) throws Exception {
		return file(root.toFile(), name, name);
	}

	static List<String> names(NSArray<RecordFileItf> list) {
		return list.stream().map(RecordFileItf::theFileName).toList();
	}

	@Test
	void addDeleteAndSaveMoveTheFolder() throws Exception {
		File old = new File(base, "P_OLD_1");
		Doc b = saved(old, "b.jpg", true, true), a = saved(old, "a.png", true, false), z = saved(old, "z.txt", false, false),
				c = saved(old, "c.pdf", false, false);
		XPRecordFileManager m = new XPRecordFileManager(ec, "010/020", "P_OLD_1", new NSArray<>(b, z, a, c));
		// Records are split by flagIsImage into an image list and an other list, each sorted by
		// name ignoring case, and each record's file is set to the folder plus its name.
		assertEquals(List.of("a.png", "b.jpg"), names(m.currentImgList()));
		assertEquals(List.of("c.pdf", "z.txt"), names(m.currentOtherList()));
		assertEquals(new File(old, "b.jpg"), b.theFile_D());

		File up = upload("u1");
		Doc added = (Doc) m.add(Doc.class, up, "Àab *.gif");
		// The name is cleaned: À becomes A and the space and asterisk are dropped, giving Aab.gif.
		// The gif extension makes the record an image, and it sorts between a.png and b.jpg.
		assertEquals(new File(old, "Aab.gif"), added.theFile_D());
		assertTrue(added.theFile_D().isFile() && !up.exists());
		assertEquals(List.of(added), ec.insertedObjects());
		assertEquals(List.of("a.png", "Aab.gif", "b.jpg"), names(m.currentImgList()));
		// A new image is not made the default while another image already is.
		assertFalse(added.flagIsDefault() || !added.flagIsImage());
		RecordFileItf clash = m.add(Doc.class, upload("u2"), "z.txt"), untracked = m.add(Doc.class, upload("u3"), null);
		// A clash with z.txt gets _1 before the extension, and a null name keeps the upload's
		// name, u3.
		assertEquals(new File(old, "z_1.txt"), clash.theFile_D());
		assertEquals(List.of("c.pdf", "u3", "z.txt", "z_1.txt"), names(m.currentOtherList()));

		// A record added in this session is deleted at once together with its file, and ends up
		// neither inserted nor queued.
		m.delete(clash);
		assertFalse(clash.theFile_D().exists());
		assertFalse(ec.insertedObjects().contains(clash) || m.deletedList().contains(clash));
		// Saved records only join the deleted list and their files stay until saving. Deleting the
		// default image b moves the default to a.
		m.delete(b);
		m.delete(c);
		assertEquals(List.of(b, c), m.deletedList());
		assertTrue(b.theFile_D().exists());
		assertFalse(b.flagIsDefault());
		assertTrue(a.flagIsDefault());
		// Removing untracked from the list directly leaves its file in the old folder, which
		// saveChanges then removes as a whole.
		m.currentOtherList().removeObject(untracked);

		// The given name Nè w/ appears as NEW between the prefix and a 13-digit number, and a null
		// name leaves only the prefix and the number.
		String name = XPRecordFileManager.mangledNameFor("P", "Nè w/");
		assertTrue(name.matches("P_NEW_\\d{13}"), name);
		assertTrue(XPRecordFileManager.mangledNameFor("P", null).matches("P_\\d{13}"));
		// Creating the target folder beforehand makes saveChanges choose another name, with _1 in
		// place of its last two characters, and return it.
		new File(base, name).mkdir();
		String moved = m.saveChanges(name, false);
		assertEquals(name.substring(0, name.length() - 2) + "_1", moved);
		// Saving deletes the queued records' files and the old folder, moves the remaining files
		// to the new folder and repoints their records.
		assertFalse(b.theFile_D().exists() || c.theFile_D().exists() || untracked.theFile_D().exists() || old.exists());
		// The queued records reach the editing context's deleted objects, here as c then b.
		assertEquals(List.of(c, b), ec.deletedObjects());
		File now = new File(base, moved);
		assertEquals(List.of("Aab.gif", "a.png", "z.txt"), List.of(now.list()).stream().sorted().toList());
		assertEquals(new File(now, "a.png"), a.theFile_D());

		// A null folder name moves the files up into base itself, removes the session folder and
		// returns null.
		assertNull(m.setLastDirName(null));
		assertFalse(now.exists());
		assertTrue(added.theFile_D().equals(new File(base, "Aab.gif")) && added.theFile_D().isFile());
		// With no folder name, the web path is just the repository path followed by a slash.
		assertEquals("/XPCTest.images/010/020/", m.fullWebServerPathIncludingSeparator());
	}

	@Test
	void cancelRestoresTheSession() throws Exception {
		File dir = new File(base, "Q");
		Doc a = saved(dir, "a.jpg", true, true), b = saved(dir, "b.jpg", true, false);
		XPRecordFileManager m = new XPRecordFileManager(ec, "010/020", "Q", new NSArray<>(b, a));
		// Deleting the default a moves the default to b; the cancel that follows has to undo this.
		m.delete(a);
		assertTrue(b.flagIsDefault());
		RecordFileItf n = m.add(Doc.class, upload("n.png"), null);
		// Cancelling deletes the files added in the session, removes their inserts, puts removed
		// records back in the lists, restores the default flags and empties the deleted list.
		m.cancelEditSession();
		assertFalse(n.theFile_D().exists());
		assertEquals(0, ec.insertedObjects().count());
		assertEquals(List.of(a, b), m.currentImgList());
		assertTrue(a.flagIsDefault() && !b.flagIsDefault() && a.theFile_D().exists());
		assertEquals(0, m.deletedList().count(), "a restored record is no longer to be deleted");
		// The folder still holds saved files, so it stays.
		m.cancelAndCleanup();
		assertTrue(dir.isDirectory());

		m = new XPRecordFileManager(ec, "010/020", "E", null);
		RecordFileItf e = m.add(Doc.class, upload("e.jpg"), null);
		// With no records at all, the first image added becomes the default.
		assertTrue(e.flagIsDefault());
		// This folder held only a session upload, so it is removed and the lists become null.
		m.cancelAndCleanup();
		assertFalse(new File(base, "E").exists());
		assertNull(m.currentImgList());
	}
}
