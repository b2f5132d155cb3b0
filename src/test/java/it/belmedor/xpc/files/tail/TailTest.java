/*
 * Tests two tailers that follow a growing file and pass its lines to a LineProcessor: Tail_F,
 * which runs the tail command, and Tail_J. Both the tailer and the processor run as
 * ERXExecutorService tasks, and a task counts as running while some ERXTaskThread is executing
 * that exact object. A tailer may start reading after lines were written, so sync lines are
 * appended until one arrives before real content is checked. next then skips any leftover sync
 * lines.
 */
package it.belmedor.xpc.files.tail;

import static org.junit.jupiter.api.Assertions.*;

import er.extensions.concurrency.ERXTaskThread;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** LineProcessor fed by Tail_F (the tail command) and Tail_J (commons-io Tailer), as ERXExecutorService tasks. */
class TailTest {
	@TempDir
	Path dir;

	/** The application's processor: records the lines it gets. */
	static class Rec extends LineProcessor {
		/**
		 * The processor's thread fills this queue and the test thread polls it, hence a blocking
		 * queue.
		 */
		final LinkedBlockingQueue<Object> got = new LinkedBlockingQueue<>();

		protected void processLine(Object l) {
			got.add(l);
		}

		/** Appends "sync" lines until one arrives, so the tailer is surely reading; returns it. */
		Object sync(Path f, String line) throws Exception {
			// Up to 40 tries of 250 ms each, about ten seconds, before failing.
			for (int i = 0; i < 40; i++) {
				append(f, line + "\n");
				Object l = got.poll(250, TimeUnit.MILLISECONDS);
				if (l != null)
					return l;
			}
			// fail always throws; returning its value only lets the method end here.
			return fail("no line arrived");
		}

		/** The next line that is not a sync line. */
		String next() throws InterruptedException {
			// Waits up to five seconds for each line. toString gives the line text even for a
			// QElement, and null means nothing more came.
			for (Object l; (l = got.poll(5, TimeUnit.SECONDS)) != null;)
				if (!l.toString().endsWith("sync"))
					return l.toString();
			return null;
		}
	}

	static void append(Path f, String s) throws Exception {
		Files.writeString(f, s, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	static boolean running(Object task) {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof ERXTaskThread && ((ERXTaskThread) t).task() == task);
	}

	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Polls every 50 ms for about five seconds, then asserts once more so a timeout fails the
		// test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void tailF() throws Exception {
		Path f = Files.createFile(dir.resolve("a.log")), g = Files.createFile(dir.resolve("b.log"));
		Rec r = new Rec(), s = new Rec();
		// Given moreInfo, lines arrive wrapped in a QElement that carries it; u has none, so plain
		// strings arrive.
		Tail_F t = Tail_F.startTailer(r, "info", f.toString(), null, 200);
		Tail_F u = Tail_F.startTailer(s, g.toString(), "keep", 200); // tail piped to grep
		assertEquals("info", ((LineProcessor.QElement) r.sync(f, "sync")).moreInfo);
		assertEquals("keep sync", s.sync(g, "keep sync"));
		append(f, "uno\ndue\n");
		append(g, "a keep\nb drop\nc keep\n");
		// s sees only lines containing keep, because its tail output is filtered.
		assertEquals(List.of("uno", "due", "a keep", "c keep"), List.of(r.next(), r.next(), s.next(), s.next()));

		// Exactly two tail child processes are expected, one for each Tail_F.
		List<ProcessHandle> tails = ProcessHandle.current().descendants()
				.filter(p -> p.info().command().orElse("").endsWith("/tail")).toList();
		assertEquals(2, tails.size());
		t.quit();
		u.quit();
		r.quit();
		try { // the tasks end, and so do the tail processes
			// quit has to end both tailer tasks, the processor task and both tail processes.
			waitUntil(() -> !running(t) && !running(u) && !running(r) && tails.stream().noneMatch(ProcessHandle::isAlive));
			// Once quit, the processor rejects new lines, and addToQ returns false.
			assertFalse(r.addToQ(null, "late"));
		} finally {
			s.quit();
			// Destroying leftover processes keeps a failed run from leaving tail processes behind.
			tails.forEach(ProcessHandle::destroy);
		}
	}

	@Test
	void tailJ() throws Exception {
		Path f = Files.createFile(dir.resolve("a.log"));
		Rec r = new Rec();
		// A missing file gives null instead of a tailer.
		assertNull(Tail_J.startTailer(r, dir.resolve("missing.log").toString(), 100));
		Tail_J t = Tail_J.startTailer(r, f.toString(), 100);
		r.sync(f, "sync");
		append(f, "uno\n");
		assertEquals("uno", r.next());
		// The inner Runnable, not t, is the object that runs as the executor task.
		Runnable tailer = t.ourTailer;
		t.quit();
		r.quit();
		waitUntil(() -> !running(tailer) && !running(r));
	}
}
