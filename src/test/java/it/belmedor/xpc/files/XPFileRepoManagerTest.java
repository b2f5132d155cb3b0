/*
 * Exercises XPFileRepoManager, a single shared instance that keeps uploads in two-level numbered
 * folders under WODocumentRoot/XPCTest.images. Before each test, the document root is pointed at a
 * new temporary folder and any previous instance is disposed, so every test gets a freshly built
 * repository. That build is expected to create the images folder. The tests cover saving into free
 * folders, building file-system and web paths, swapping and deleting files, making temp files,
 * classifying uploads and rebuilding the repository elsewhere. XPFileRepoManager.generator is
 * replaced by a counting stub so that folder numbers can be predicted.
 */
package it.belmedor.xpc.files;

import static org.junit.jupiter.api.Assertions.*;

import it.belmedor.xpc.TestEnv;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The upload repository under a temporary document root. */
class XPFileRepoManagerTest {
	@TempDir
	Path root;
	XPFileRepoManager repo;
	String images;

	/** Starts a repository afresh in root; used by XPRecordFileManagerTest too. */
	static XPFileRepoManager freshRepo(Path root) {
		// The document root must be set, and the old instance disposed, before getInstance is
		// called, so that the returned repository is a new one under this root.
		TestEnv.init();
		System.setProperty("WODocumentRoot", root.toString());
		if (XPFileRepoManager.instance != null)
			XPFileRepoManager.instance.dispose();
		return XPFileRepoManager.getInstance();
	}

	static File file(File dir, String name, String text) throws Exception {
		// Creates the folder first, because Files.writeString fails when the parent is missing;
		// the text is written as UTF-8.
		dir.mkdirs();
		return Files.writeString(new File(dir, name).toPath(), text).toFile();
	}

	@BeforeEach
	void setUp() {
		images = root + "/XPCTest.images";
		// The images folder must be absent at first, so the check after freshRepo proves that
		// building the repository created it.
		assertFalse(new File(images).exists());
		repo = freshRepo(root);
		assertTrue(new File(images).isDirectory());
	}

	@Test
	void savedFilesGetAFreeNumberedFolderAndAreFoundAgain() throws Exception {
		// draws 000/000, 000/000 again, then 001/001
		XPFileRepoManager.generator = new Random() { int n; public int nextInt(int b) { return n++ / 4; } };
		File r = root.toFile();
		// The name is cleaned: the space and the asterisk become underscores, giving
		// My_photo_.jpg. The upload is moved rather than copied, which is why file a is gone
		// afterwards.
		XPFileRepoManager.RelPathAndFile first = repo.saveFileInRepo(file(r, "a", "one"), "My photo*.jpg"),
				second = repo.saveFileInRepo(file(r, "b", "two"), "My photo*.jpg");
		assertEquals("000/000", first.theRelPath);
		assertEquals("001/001", second.theRelPath);
		assertEquals(images + "/000/000/My_photo_.jpg", first.theFile.getPath());
		assertEquals("one", Files.readString(first.theFile.toPath()));
		assertFalse(new File(r, "a").exists());
		// With a null name, the stored file keeps the source name b, and an empty file is
		// accepted.
		assertEquals("b", repo.saveFileInRepo(file(r, "b", ""), null).theFile.getName());

		// fullPathFor joins the images folder, the relative path and any further parts with
		// slashes. fullWebServerPathFor does the same starting from /XPCTest.images.
		assertEquals(images + "/001/001/My_photo_.jpg", repo.fullPathFor("001/001", "My_photo_.jpg"));
		assertEquals(images + "/001/001", repo.fullPathFor("001/001"));
		assertEquals(images + "/001/001/th/p.jpg", repo.fullPathFor("001/001", "th", "p.jpg"));
		assertEquals("/XPCTest.images/001/001/p.jpg", repo.fullWebServerPathFor("001/001", "p.jpg"));
		assertEquals("/XPCTest.images/001/001", repo.fullWebServerPathFor("001/001"));
		// A null relative path gives null from both path builders and from getFileFor, and false
		// from deleteFileFromRepo.
		assertNull(repo.fullPathFor(null));
		assertNull(repo.fullWebServerPathFor(null));
		assertNull(repo.fullWebServerPathFor(null, "p.jpg"));
		// A null middle part is skipped, while a missing file or a null final name gives null.
		assertEquals(second.theFile, repo.getFileFor("001/001", null, "My_photo_.jpg"));
		assertNull(repo.getFileFor("001/001", "missing.jpg"));
		assertNull(repo.getFileFor(null, "My_photo_.jpg"));
		assertNull(repo.getFileFor("001/001", "th", null));

		assertTrue(repo.deleteFileFromRepo("000/000", "My_photo_.jpg"));
		// A second delete of the same file gives false. The one-argument form takes the path and
		// name already joined, and gives false for 001/001, which names a folder.
		assertFalse(repo.deleteFileFromRepo("000/000", "My_photo_.jpg"));
		assertFalse(repo.deleteFileFromRepo(null, "My_photo_.jpg"));
		assertTrue(repo.deleteFileFromRepo("001/001/My_photo_.jpg"));
		assertFalse(repo.deleteFileFromRepo("001/001"));
	}

	@Test
	void swapsTempFilesUploadChecksCleanupAndDispose() throws Exception {
		File dirA = new File(images, "002/003"), dirB = new File(images, "004/005");
		// The new file takes the old file's name and the old content is dropped, so only p.jpg is
		// left, holding "new".
		repo.swapNamesAndDeleteOld(file(dirA, "p.jpg", "old"), file(dirA, "new.tmp", "new"));
		assertArrayEquals(new String[] { "p.jpg" }, dirA.list());
		assertEquals("new", Files.readString(new File(dirA, "p.jpg").toPath()));
		file(dirB, "p.jpg", "stale");
		// Here the old file is in another folder. The new file takes the old name in its own
		// folder, replacing the stale p.jpg there, and dirA ends up empty.
		repo.swapNamesAndDeleteOld(new File(dirA, "p.jpg"), file(dirB, "new.tmp", "newer"));
		assertArrayEquals(new String[] { "p.jpg" }, dirB.list());
		assertArrayEquals(new String[0], dirA.list());
		assertEquals("newer", Files.readString(new File(dirB, "p.jpg").toPath()));

		File t = repo.createXpTempFile();
		assertTrue(t.getName().startsWith("xpTemp") && t.isFile());
		// A plain temp file is made two folder levels below the images folder, that is, inside a
		// numbered folder.
		assertEquals(images, t.getParentFile().getParentFile().getParent());
		assertEquals(new File(images, "006/007"), repo.createXpTempFileInNumDir("006/007").getParentFile());
		assertEquals(dirB, repo.createXpTempFileInSameDirAs(new File(dirB, "p.jpg")).getParentFile());
		// A null reference file falls back to a numbered folder in the same way.
		assertEquals(images, repo.createXpTempFileInSameDirAs(null).getParentFile().getParentFile().getParent());
		File inTemp = repo.createXpTempFileInTempDir();
		assertEquals(new File(System.getProperty("java.io.tmpdir")), inTemp.getParentFile());
		inTemp.delete();

		File full = new File(dirB, "p.jpg"), empty = file(dirB, "e", "");
		// Expected results are -1 for no file, 0 for a non-empty file with an image extension in
		// any case, 1 for an empty image file, and 2 for an empty file with a txt extension.
		assertEquals(-1, repo.checkIsGraphicFileOk(null, "a.jpg"));
		assertEquals(0, repo.checkIsGraphicFileOk(full, "a.JPG"));
		assertEquals(1, repo.checkIsGraphicFileOk(empty, "a.png"));
		assertEquals(2, repo.checkIsGraphicFileOk(empty, "a.txt"));

		File saved = repo.saveNewFileWithName(file(dirB, "up1", "1"), "my pic.jpg");
		assertEquals(new File(dirB, "my_pic.jpg"), saved);
		File renamed = repo.saveNewFileWithName(file(dirB, "up2", "2"), "my pic.jpg");
		// Once my_pic.jpg is taken, a 13-digit number is put before the extension, and the first
		// file keeps its content.
		assertTrue(renamed.getName().matches("my_pic\\d{13}\\.jpg") && renamed.isFile(), renamed.getName());
		assertEquals("1", Files.readString(saved.toPath()));

		file(new File(dirB, "sub/deeper"), "x", "x");
		// Given a plain file, deleteAllDirContent leaves it alone; given a folder, it removes
		// everything below it at any depth but keeps the folder itself.
		repo.deleteAllDirContent(saved);
		assertTrue(saved.exists());
		repo.deleteAllDirContent(new File(images, "004"));
		assertArrayEquals(new String[0], new File(images, "004").list());

		repo.dispose();
		// After dispose, freshRepo returns a different instance, rooted at the new document root,
		// and that instance creates its own images folder.
		assertNotSame(repo, repo = freshRepo(root.resolve("other")));
		assertEquals(root + "/other/XPCTest.images/1", repo.fullPathFor("1"));
		assertTrue(new File(root + "/other/XPCTest.images").isDirectory());
	}
}
