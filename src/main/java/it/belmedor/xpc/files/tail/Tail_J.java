/*
 * Feeds lines appended to a file into a LineProcessor, as the listener of an Apache Commons IO
 * Tailer run on the ERX executor service. startTailer checks the path, builds the listener and a
 * Tailer that starts at the end of the file, and returns the listener. The Tailer calls init first
 * and then handle(String) for each new line, which queues the line without extra info.
 * fileNotFound, handle(Exception) and quit all stop the Tailer and drop the worker.
 */
package it.belmedor.xpc.files.tail;

import er.extensions.concurrency.ERXExecutorService;

import java.io.File;

import org.apache.commons.io.input.Tailer;
import org.apache.commons.io.input.TailerListener;

@Deprecated
public class Tail_J implements TailerListener {

	protected Tailer ourTailer;
	protected LineProcessor worker;

	private Tail_J(LineProcessor theWorker) {
		worker = theWorker;
	}

	public static Tail_J startTailer(LineProcessor theLineProcessor, String fullPathToFile) {
		return startTailer(theLineProcessor, fullPathToFile, 5000);
	}


	public static Tail_J startTailer(LineProcessor theLineProcessor, String fullPathToFile, long delayInMillis) {
		
		if (fullPathToFile == null || fullPathToFile.length() == 0)
			throw new NullPointerException("fullPathToFile cannot be null or empty");
		
		File f = new File(fullPathToFile);
		// A missing path or a directory gives null rather than an exception, so callers must check
		// the result.
		if (f.exists() == false || f.isFile() == false)
			return null;
		
		Tail_J listener = new Tail_J(theLineProcessor);
		
        //The second argument is the TailerListener to pass the lines to.
		Tailer ret = new Tailer(f, listener, delayInMillis, true);
		// The Tailer runs on a pool thread; the caller keeps only the listener, which stops it
		// through the reference set in init.
		ERXExecutorService.executorService().execute(ret);
		
		return listener;
    }

	

	@Override
	public void init(Tailer tailer) {
		// Kept so that quit and both failure callbacks can stop the Tailer.
		ourTailer = tailer;
	}


	@Override
	public void fileNotFound() {
		// File was not found: stop tailing
		if (ourTailer != null) {
			ourTailer.stop();
			ourTailer = null;
		}
		
		worker = null;
	}


	@Override
	public void handle(Exception e) {
		// An I/O error occurred: stop tailing
		e.printStackTrace();
		
		if (ourTailer != null) {
			ourTailer.stop();
			ourTailer = null;
		}
		
		worker = null;
	}

	
	@Override
	public void fileRotated() {
		// File was rotated
		System.out.println("Tail_J - File rotation detected");
	}

	
	@Override
	public void handle(String line) {
		// new line received, hand it to the processor
		
		worker.addToQ(null, line);
	}
	
	public void quit() {
		if (ourTailer != null) {
			ourTailer.stop();
			ourTailer = null;
		}
		
		worker = null;
		
	}
	
	public LineProcessor getProcessor() {
		return worker;
	}
	
	
}
