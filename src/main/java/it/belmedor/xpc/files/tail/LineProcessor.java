package it.belmedor.xpc.files.tail;

import com.webobjects.eocontrol.EOObjectStore;

import er.extensions.concurrency.ERXExecutorService;
import er.extensions.concurrency.ERXTask;

import it.belmedor.xpc.interfaces.XPBgTaskItf;

import java.util.concurrent.LinkedBlockingQueue;

public class LineProcessor extends ERXTask implements Runnable, XPBgTaskItf {

	/**
	 * A queue handling object having another 'details' element. 
	 * @see LineProcessor#addToQ(Object, String)
	 */
	protected class QElement {
		public Object moreInfo;
		public String line;
		
		public QElement(Object extraInfo, String theLine) {
			moreInfo = extraInfo;
			line = theLine;
		}
		
		public String toString() {
			return line;
		}
	}

	volatile LinkedBlockingQueue<Object> q = new LinkedBlockingQueue<Object>();
	Thread thisThread;
	boolean go = true;
	
	
	public LineProcessor() {
		ERXExecutorService.executorService().execute(this);
	}
	
	
	public void _run() {
		
		thisThread = Thread.currentThread();
		
		try {
			while (go) {
				try {
					Object line = q.take();
					if (line != null && go)
						processLine(line);
				} catch (InterruptedException e) {
					go = false;
				}
			}
		} finally {
			if (q != null) {
				q.clear();
				q = null;
			}
			thisThread = null;
		}
		
	}

	/**
	 * Adds a line to the queue, wrapped in a QElement when extra info is given.
	 * @param otherInfo Extra info to attach to the line, or null to queue the plain String.
	 * @param theString The line.
	 * @return false if the processor has already stopped, otherwise the result of the queue offer.
	 */
	public boolean addToQ(Object otherInfo, String theString) {
		LinkedBlockingQueue<Object> theQ = q; // the processor may stop meanwhile
		if (theQ == null)
			return false;
		
		if (otherInfo == null)
			return theQ.offer(theString);
		else
			return theQ.offer(new QElement(otherInfo, theString));
	}

	public void quit() {
		go = false;
		if (thisThread != null) {
			thisThread.interrupt();
			thisThread = null;
		}
	}
	
	protected void processLine(Object l) {
		System.out.println("processLine - " + l.toString());
	}

	
	
	@Override
	public EOObjectStore objectStoreCoordinator() {
		return parentObjectStore();
	}
	
	
	public void sendInterrupt() {
		go = false;
		if(thisThread != null)
			thisThread.interrupt();
	}
	
	
}
