package it.belmedor.xpc.files.tail;

import er.extensions.concurrency.ERXExecutorService;

import it.belmedor.xpc.shell.ShellUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Only works when UNIX 'tail' is available and specifically when it supports the '-F' flag 
 * @see LineProcessor
 */
public class Tail_F extends Thread {

	Thread thisThread;
	Process p;
	BufferedReader outStream;
	BufferedReader errStream;
	boolean go;
	String filePath;
	String grepPattern;
	LineProcessor worker;
	Object otherInfo;
	long sleepTime;
	boolean debug;
	
	
	protected Tail_F(LineProcessor theWorker, Object theOtherInfo, String fullPathToFile, String patternForGrep, long sleepTimeInMillis) {
		if (fullPathToFile == null || fullPathToFile.length() == 0)
			throw new NullPointerException("fullPathToFile cannot be null or empty");
		
		otherInfo = theOtherInfo;
		filePath = fullPathToFile;
		grepPattern = patternForGrep;
		if (sleepTimeInMillis < 200)
			sleepTimeInMillis = 200;
		sleepTime = sleepTimeInMillis;
		worker = theWorker;
	}
	
	public static Tail_F startTailer(LineProcessor theWorker, Object theOtherInfo, String fullPathToFile, String patternForGrep, long sleepTimeInMillis) {
		Tail_F ret = new Tail_F(theWorker, theOtherInfo, fullPathToFile, patternForGrep, sleepTimeInMillis);
		ERXExecutorService.executorService().execute(ret);
		
		return ret;
	}

	public static Tail_F startTailer(LineProcessor theWorker, Object theOtherInfo, String fullPathToFile, String patternForGrep) {
		return startTailer(theWorker, theOtherInfo, fullPathToFile, patternForGrep, 5000);
	}

	public static Tail_F startTailer(LineProcessor theWorker, String fullPathToFile, String patternForGrep, long sleepTimeInMillis) {
		return startTailer(theWorker, null, fullPathToFile, patternForGrep, sleepTimeInMillis);
	}
	
	public static Tail_F startTailer(LineProcessor theWorker, String fullPathToFile, String patternForGrep) {
		return startTailer(theWorker, null, fullPathToFile, patternForGrep, 5000);
	}
	

	
	public void setDebug(boolean turnOnDebug) {
		debug = turnOnDebug;
	}
	
	
	/*
	 * Wraps a value in single quotes so that the shell passes it on literally.
	 */
	static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}
	
	
	protected void setup() {
		thisThread = Thread.currentThread();
		go = true;
		String[] command;

		if (grepPattern == null || grepPattern.length() == 0)
			command = new String[] { "tail", "-n", "0", "-F", filePath };
		else
			command = new String[] { "/bin/bash", "-c", "tail -n 0 -F " + shellQuote(filePath) + " | grep --line-buffered " + shellQuote(grepPattern) };

		try {
			p = Runtime.getRuntime().exec(command, ShellUtils.env);
			
			/*
			 * Wrapping the provided streams into instances of BufferedReaders is more efficient
			 */
			outStream = new BufferedReader(new InputStreamReader(p.getInputStream()));
			errStream = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			
			
		} catch (IOException e) {
			e.printStackTrace();
			go = false;
		}
		
	}
	
	
	@Override
	public void run() {
		setup();
		boolean didErr = false;
		try {
			while(go) {
				try {
					while (errStream.ready() && go) {
						String errln = errStream.readLine();
						System.out.println("Tail_F - ERR: " + errln);
						didErr = true;
					}
						
					while (outStream.ready() && go) {
						String outln = outStream.readLine();
						if (debug)
							System.out.println("Tail_F - read " + outln);
						
						worker.addToQ(otherInfo, outln);
					}
						
					if (didErr) {
						try {
							p.exitValue();
							/*
							 * Process#exitValue throws while the native process is still running, so if we get here it has finished and we simply exit.
							 */
							go = false;
						} catch (IllegalThreadStateException e) {
							/*
							 * The native process has not finished yet, setting 'didErr' to false allows us to start over and expect another exit condition. 
							 */
							didErr = false;
						}
					}
						

					/*
					 * Stop when this thread has been interrupted; interrupted() also clears the interrupted status.
					 */
					if (interrupted()) {
						go = false;
						continue;
					}
						
					if (debug)
						System.out.println("Tail_F - will sleep for (msec) " + sleepTime);
					try {
						sleep(sleepTime);
					} catch (InterruptedException e) {
						/*
						 * If we catch an interruption here it was caused by an external call to the interrupt method, 
						 * so we terminate execution by setting 'go' to false.
						 */
						go = false;
					}
						
						
				} catch (IOException e) {
					e.printStackTrace();
					go = false;
				}

			}
		} finally {
			cleanup();
		}
	}
	
	protected void cleanup() {
		if (p != null) {
			p.descendants().forEach(ProcessHandle::destroy);
			p.destroy();
			p = null;
		}
		if (outStream != null) {
			try {
				outStream.close();
			} catch (IOException e) {}
			outStream = null;
		}
		thisThread = null;
		worker = null;
	}

	
	
	
	public void interrupt() {
		go = false;
		super.interrupt();
	}
	
	
	public void quit() {
		go = false;
		if (thisThread != null) {
			thisThread.interrupt();
			thisThread = null;
		}
	}
	
	
	public LineProcessor getProcessor() {
		return worker;
	}
	
	public void setSleepTimeMillis(long theTime) {
		sleepTime = theTime;
	}
	
	public long sleepTimeMillis() {
		return sleepTime;
	}
	
	public String filePath() {
		return filePath;
	}
	
}
