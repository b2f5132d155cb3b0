package it.belmedor.xpc.files.watchdir;

import static org.junit.jupiter.api.Assertions.*;

import er.extensions.concurrency.ERXExecutorService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** WatchDirThread on a temporary directory, started on ERXExecutorService as the application does. */
class WatchDirThreadTest {
	@TempDir
	Path dir;
	final LinkedBlockingQueue<Path> got = new LinkedBlockingQueue<>();
	WatchDirThread w;

	@AfterEach
	void end() {
		w.sendInterrupt(); // a no-op unless a test failed while it ran
	}

	/** Starts a watcher whose processor keeps going until a file named "stop" comes; waits until it watches. */
	WatchDirThread start() throws InterruptedException {
		w = new WatchDirThread(dir, p -> got.add(p) && !p.endsWith("stop"), StandardWatchEventKinds.ENTRY_CREATE);
		ERXExecutorService.executorService().execute(w);
		for (int i = 0; i < 100 && !(w.thisThread != null && w.thisThread.getState() == Thread.State.WAITING); i++)
			Thread.sleep(50);
		return w;
	}

	void ended() throws InterruptedException {
		for (int i = 0; i < 100 && w.thisThread != null; i++)
			Thread.sleep(50);
		assertNull(w.thisThread);
	}

	@Test
	void newFilesReachProcessor() throws Exception {
		start();
		Files.createFile(dir.resolve("a.txt"));
		Path p = got.poll(5, TimeUnit.SECONDS);
		assertEquals(dir.resolve("a.txt"), p);
		assertTrue(p.isAbsolute());
		assertNotNull(w.thisThread);
		Files.createFile(dir.resolve("stop")); // the processor returns false: the task ends
		assertEquals(dir.resolve("stop"), got.poll(5, TimeUnit.SECONDS));
		ended();
	}

	@Test
	void sendInterruptEndsIt() throws Exception {
		start().sendInterrupt();
		ended();
	}
}
