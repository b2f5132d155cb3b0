/*
 * Watches one directory with the NIO WatchService and hands the absolute path of each reported
 * entry to a WatchDirProcessorItf, as an ERX background task. _run registers the directory for the
 * given event kinds, then blocks on take, resolves each event's file name against the directory
 * and calls processFile. A false return from processFile, a key that can no longer be reset, or
 * sendInterrupt followed by an interrupt ends the loop, and the watcher is closed on the way out.
 */
package it.belmedor.xpc.files.watchdir;

import er.extensions.concurrency.ERXTask;
import er.extensions.eof.ERXObjectStoreCoordinator;

import it.belmedor.xpc.interfaces.WatchDirProcessorItf;
import it.belmedor.xpc.interfaces.XPBgTaskItf;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;

import org.apache.log4j.Logger;

public class WatchDirThread extends ERXTask implements Runnable, XPBgTaskItf {

	private static Logger log = Logger.getLogger(WatchDirThread.class);
	
	Thread thisThread;
	boolean go;
	
	WatchEvent.Kind<?>[] eventKinds;
	Path dirToWatch; 
	
	WatchDirProcessorItf processor;
	
	
	
	public WatchDirThread(Path thePath, WatchDirProcessorItf theProcessor, WatchEvent.Kind<?>...theEventKinds) {
		eventKinds = theEventKinds; 
		dirToWatch = thePath;
		processor = theProcessor;
	}
	
	
	
	public void _run() {
		log.info("Starting");
		
		thisThread = Thread.currentThread();
		thisThread.setName("WatchDirThread");
		
		go = true;
		WatchService watcher = null;
		
		try {
			
			watcher = FileSystems.getDefault().newWatchService();
			// If creating or registering fails, the watcher is closed and _run returns without
			// watching anything.
			dirToWatch.register(watcher, eventKinds);
			
		} catch (IOException e0) {
			e0.printStackTrace();
			
			if (watcher != null) {
				try {
					watcher.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			thisThread = null;
			
			return;
		}

		try {
			
			for (;;) {
				
				WatchKey key;
				
				try {
					key = watcher.take();
				} catch (InterruptedException ie) {
					// An interrupt ends the loop only when go has been cleared, as sendInterrupt
					// does first; any other interrupt goes back to waiting.
					if (go == false)
						break;
					continue;
				}
				
				List<WatchEvent<?>> evtList = key.pollEvents();
				for (WatchEvent<?> event : evtList) {
					
					WatchEvent.Kind<?> kind = event.kind();
					// OVERFLOW means events were lost and carries no file name, so it is skipped.
					if (kind == StandardWatchEventKinds.OVERFLOW)
						continue;
					
					@SuppressWarnings("unchecked")
					WatchEvent<Path> ev = (WatchEvent<Path>) event;
					// ev.context() is just the file name, not including the directory path
					
					
					/* file processing */
					
					go = processor.processFile(dirToWatch.resolve(ev.context()));
					// Stopping here leaves the remaining events of this key unprocessed; the key
					// is still reset before the outer loop exits.
					if (go == false)
						break;
					// N.B: absolute path of the newly added file, also worth noting is that 'resolve' takes relative filenames and make them absolute
					
				} // end foreach
				
				// Reset re-arms the key for further events; false means the key is no longer
				// valid, for example when the directory has gone.
				boolean valid = key.reset();
				if (valid == false)
					break;

				if (go == false)
					break;
				
			} // end forever 'for'
			
		} finally {
			
			try {
				watcher.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}

		
		thisThread = null;
		processor = null;
		
		log.info("Exiting");
	}



	@Override
	public void sendInterrupt() {
		log.info("sendInterrupt called, will exit");
		go = false;
		if(thisThread != null)
			thisThread.interrupt();
	}



	@Override
	public ERXObjectStoreCoordinator objectStoreCoordinator() {
		return (ERXObjectStoreCoordinator)parentObjectStore();
	}
	
}
