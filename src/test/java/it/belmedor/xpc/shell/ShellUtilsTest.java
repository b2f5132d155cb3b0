/*
 * Runs commands through ShellUtils.exec while System.out is redirected into a buffer, then checks
 * both the exit codes and the printed output.
 */
package it.belmedor.xpc.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class ShellUtilsTest {

	@Test
	void execPrintsOutputAndReturnsExitCode() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush is on so each line reaches the buffer.
		System.setOut(new PrintStream(buf, true));
		try {
			// $((40+2)) checks that bash expands it to out-42, and exit 3 must come back as the
			// return value.
			assertEquals(3, ShellUtils.exec(new String[] { "/bin/bash", "-c", "echo out-$((40+2)); echo err >&2; exit 3" }));
			// A command that cannot start gives -1.
			assertEquals(-1, ShellUtils.exec(new String[] { "/no/such/command" }));
			// more output than a pipe holds
			assertEquals(0, assertTimeoutPreemptively(Duration.ofSeconds(30), () -> ShellUtils.exec(new String[] { "seq", "20000" })));
		} finally {
			// System.out is restored before the assertions, so any failure prints to the real
			// console.
			System.setOut(out);
		}
		String printed = buf.toString();
		assertTrue(printed.contains("out-42\n"), printed);
		// Standard error also ends up in the captured output.
		assertTrue(printed.contains("err\n"), printed);
		assertTrue(printed.contains("\n20000\n"));
	}
}
