/*
 * Tests the static file helpers of XPFileUtils inside a temporary folder. They cover buffered
 * readers and writers chosen by charset name or by Charset, reading a whole file into a string,
 * timestamped and unique file names, splitting names into base and extension, and formatting byte
 * counts. Results are checked directly on the files and names produced.
 */
package it.belmedor.xpc.files;

import static it.belmedor.xpc.files.XPFileUtils.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XPFileUtilsFileOpsTest {
	@TempDir
	Path tmp;

	@Test
	void readersAndWritersByCharset() throws Exception {
		File f = tmp.resolve("t.txt").toFile();
		// Each pass writes è using null, a charset name and a Charset in turn. With null, è takes
		// two bytes, so the default is a multi-byte encoding; ISO-8859-1 writes a single byte.
		for (Object cs : new Object[] { null, "ISO-8859-1", Charset.forName("ISO-8859-1") }) {
			try (Writer w = cs instanceof Charset ? bufferedWriterForTextFile((Charset) cs, f) : bufferedWriterForTextFile(f, (String) cs)) {
				w.write("è");
			}
			assertEquals(cs == null ? 2 : 1, f.length());
			try (BufferedReader r = cs instanceof Charset ? bufferedReaderForTextFile((Charset) cs, f) : bufferedReaderForTextFile(f, (String) cs)) {
				assertEquals("è", r.readLine());
			}
		}
		try (Writer w = bufferedPrintWriterForTextFile(null, f)) {
			w.write("è\r\nb");
		}
		// A null Charset reads è back as the first line, so the print writer and the reader agree
		// on the default, and the CRLF ends the line.
		try (BufferedReader r = bufferedReaderForTextFile((Charset) null, f)) {
			assertEquals("è", r.readLine());
		}
		// fileToString ends every line, the last one included, with the given separator, and uses
		// a newline when the separator is null. A missing file gives null.
		assertEquals("è|b|", fileToString(f, null, "|").toString());
		assertEquals("è\nb\n", fileToString(f, Charset.forName("UTF-8"), null).toString());
		assertNull(fileToString(new File(tmp.toFile(), "missing"), null, "\n"));
	}

	@Test
	void newAndUniqueFileNames() throws Exception {
		String dir = tmp.toString();
		// date matches the suffix newFile adds to the name: an underscore, a yyyy-MM-dd date,
		// another underscore and nine digits.
		String tmpdir = System.getProperty("java.io.tmpdir"), date = "_\\d{4}-\\d{2}-\\d{2}_\\d{9}";
		assertTrue(newFile(dir, "rep", "log").getPath().matches(dir + "/rep" + date + "\\.log"));
		// A null folder falls back to java.io.tmpdir and a null name to Temp followed by digits.
		// The extension works with or without a leading dot.
		assertTrue(newFile(null, null, ".csv").getPath().matches(tmpdir + "/Temp\\d+" + date + "\\.csv"));
		assertTrue(newTextFile(dir + "/", "n").getName().matches("n" + date + "\\.txt"));
		boolean counted = false;
		for (int i = 0; i < 10000 && !counted; i++) { // a taken name within the same millisecond gets a counter
			File f = newFile(dir, "r", null);
			// A counter after the base name, as in r1_, shows that the name was already taken.
			// Creating each file is what makes the next call find its name taken.
			counted = f.getName().startsWith("r1_");
			assertTrue(f.createNewFile());
		}
		assertTrue(counted);

		// Each case lists base, extension, the first name, and the name once that first file
		// exists. An empty extension gives no dot, a null extension gives txt, and a clash puts 1
		// after the base.
		for (String[] c : new String[][] { { "notes", "txt", "notes.txt", "notes1.txt" }, { "README", "", "README", "README1" },
				{ "log", null, "log.txt", "log1.txt" } }) {
			File f = createFileUnique(dir, c[0], c[1]);
			assertEquals(c[2], f.getName());
			f.createNewFile();
			assertEquals(c[3], createFileUnique(dir, c[0], c[1]).getName());
			// The two-argument form splits the full name itself and reaches the same result.
			assertEquals(c[3], createFileUnique(dir, c[2]).getName());
		}
		assertEquals(".profile", createFileUnique(dir, ".profile").getName());

		assertEquals(new File(dir, "notes.txt"), newFileWithGivenName(dir, "notes.txt"));
		assertTrue(newFileWithGivenName(null, null).getPath().matches(tmpdir + "/Temp\\d+\\.txt"));
		assertEquals(new File(dir, "img.png"), uniqueFor(tmp.toFile(), "img", ".png"));
		// uniqueFor returns the plain name when it is free, and otherwise puts one to six digits
		// before the extension.
		assertTrue(uniqueFor(tmp.toFile(), "notes", ".txt").getName().matches("notes\\d{1,6}\\.txt"));
	}

	@Test
	void extensionsAndSizes() {
		// extension takes the text after the last dot of the file name. It is empty for a trailing
		// dot, or when only a folder name has a dot.
		assertEquals("gz", extension("a.tar.gz"));
		assertEquals("", extension("a."));
		assertEquals("", extension(new File("/x.y/README")));
		assertEquals(".gz", extensionWithDot("a.tar.gz"));
		assertEquals("a.tar", fileNameNoExtn("a.tar.gz"));
		assertEquals("README", fileNameNoExtn(new File("README")));
		assertTrue(fileExtnIsGraphicOk("P.JPEG") && fileExtnIsGraphicOk(new File("x.gif")));
		// JPEG and GIF pass in any case, pdf fails, and a bare jpg without a dot counts as having
		// no extension.
		assertFalse(fileExtnIsGraphicOk("x.pdf") || fileExtnIsGraphicOk("jpg"));

		// Sizes of zero or less give 0, and larger ones use B, KB or MB by size: 2048 is 2 KB and
		// 3<<20 is 3 MB. The formatter sets the decimals, so 1536 with 0.0 is 1.5 KB; Locale.ROOT
		// fixes the dot as the separator.
		assertEquals("0", fileSizeStr(0));
		assertEquals("0", fileSizeStr(-5));
		assertEquals("512 B", fileSizeStr(512));
		assertEquals("2 KB", fileSizeStr(2048));
		assertEquals("3 MB", fileSizeStr(3 << 20));
		assertEquals("1.5 KB", fileSizeStr(1536, new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ROOT))));
	}
}
