/*
 * Builds zip archives with Zipper one entry at a time, then reads them back with
 * java.util.zip.ZipFile to check entries and contents.
 */
package it.belmedor.xpc.zip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipperTest {

	@Test
	void zipBuiltFileByFile(@TempDir Path dir) throws Exception {
		Path a = Files.writeString(dir.resolve("a.txt"), "alpha");
		Path b = Files.writeString(dir.resolve("b.txt"), "beta");
		// An existing out.zip with junk content is replaced, since the result opens as a valid
		// archive with two entries.
		Files.writeString(dir.resolve("out.zip"), "not a zip");
		Zipper z = new Zipper(dir.toString(), "out");
		z.addToZip(a.toFile(), "a.txt");
		z.addToZip(b.toFile(), "sub/b.txt");
		// A null file adds no entry, while a missing file raises UncheckedIOException and the
		// archive stays usable.
		z.addToZip(null, "none");
		assertThrows(UncheckedIOException.class, () -> z.addToZip(dir.resolve("missing.txt").toFile(), "m.txt"));
		File zip = z.getZipFileAndClose();
		assertEquals(dir.resolve("out.zip").toFile(), zip);
		try (ZipFile zf = new ZipFile(zip)) {
			assertEquals(2, zf.size());
			assertEquals("beta", new String(zf.getInputStream(zf.getEntry("sub/b.txt")).readAllBytes()));
			assertNull(zf.getEntry("none"));
		}
		// Given only a path, its last part names the archive, two.zip.
		Zipper z2 = new Zipper(dir.resolve("two").toString());
		z2.addToZip(a.toFile(), "a.txt");
		try (ZipFile zf = new ZipFile(z2.getZipFileAndClose())) {
			assertEquals("two.zip", new File(zf.getName()).getName());
			assertEquals("alpha", new String(zf.getInputStream(zf.getEntry("a.txt")).readAllBytes()));
		}
		// A folder that does not exist makes the constructor fail.
		assertThrows(UncheckedIOException.class, () -> new Zipper(dir.resolve("no/such").toString(), "x"));
	}
}
