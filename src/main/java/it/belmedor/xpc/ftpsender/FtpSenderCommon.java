/*
 * Runs a background loop that uploads text records of a configurable entity to an FTP host, one
 * file per record, and marks each record as sent. Callers store records with addToQueue, which
 * saves them and pushes their id onto a queue. The loop first sends the unsent records in date
 * order, then waits on that queue for up to the polling interval and sends whatever id arrives.
 * One editing context is shared between the loop thread and callers and is locked around each use.
 * One FTP client is kept open while ids are waiting, and old sent records are purged once when the
 * loop starts.
 */
package it.belmedor.xpc.ftpsender;

import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.eocontrol.EOEnterpriseObject;
import com.webobjects.eocontrol.EOObjectStore;
import com.webobjects.eocontrol.EOQualifier;
import com.webobjects.eocontrol.EOSortOrdering;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSTimestamp;

import er.extensions.concurrency.ERXTask;
import er.extensions.eof.ERXEOControlUtilities;
import er.extensions.eof.ERXFetchSpecification;
import er.extensions.eof.ERXQ;
import er.extensions.eof.ERXS;
import er.extensions.foundation.ERXProperties;

import it.belmedor.xpc.interfaces.XPBgTaskItf;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Logger;

public class FtpSenderCommon extends ERXTask implements Runnable, XPBgTaskItf {
	protected static final Logger log = Logger.getLogger(FtpSenderCommon.class);

	protected Thread thisThread;
	protected String entityName;
	protected long pollingInterval;
	/**
	 * The loop and startClient read this flag, while quitGracefullyWhenDone and a rejected login
	 * clear it, so it is volatile; once it is false the loop ends and no new connection is opened.
	 */
	protected volatile boolean go;
	/**
	 * Holds ids of records just saved by addToQueue; it is null before _run starts and after _run
	 * ends, and addToQueue checks for that.
	 */
	protected LinkedBlockingQueue<Integer> itemsQ;
	protected EOEditingContext ec;

	protected FTPClient ftpCli;
	protected String host, user, pwd, uploadDir, finalDestDir;
	/**
	 * counter feeds counterStr and wraps back to 1 after 99999.
	 */
	protected int port, counter;
	
	protected SimpleDateFormat sdf;
	
	/**
	 * Days after which sent records are deleted at start; a value of zero or less turns deletion
	 * off.
	 */
	protected int age = ERXProperties.intForKeyWithDefault("it.belmedor.ftpsender.ageDaysForDeletingRecords", 365);

	protected static final String idFieldName = "id";
	protected static final String theDateFieldName = "theDate";
	protected static final String theDataFieldName = "theData";
	protected static final String theDestCharsetFieldName = "theDestCharset";
	protected static final String flagSentFieldName = "flagSent";
	protected static final String theFilenamePrefixFieldName = "theFilenamePrefix";
	
	/**
	 * A null flag counts as unsent, just like false.
	 */
	protected static final EOQualifier unsentQ = ERXQ.isFalse(flagSentFieldName).or(ERXQ.isNull(flagSentFieldName));
	protected static final NSArray<EOSortOrdering> byDate = new NSArray<EOSortOrdering>(ERXS.asc(theDateFieldName));
	
	
	protected FtpSenderCommon(String name) {
		super();
		uploadDir = ERXProperties.stringForKeyWithDefault("it.belmedor.ftpsender.uploadDir", null);
		finalDestDir = ERXProperties.stringForKeyWithDefault("it.belmedor.ftpsender.destDir", null);
	}
	
	public void _run() {
		thisThread = Thread.currentThread();
		
		// The context may already exist if addToQueue ran before the thread started.
		if (ec == null) {
			ec = newEditingContext();
		}
		
		itemsQ = new LinkedBlockingQueue<Integer>();
		go = true;
		
		deleteOldRecords();
		
		try {
			do {
				log.info(this.getClass().getSimpleName() + ": starting loop");
				
				try {
					// process unsent entities from db; stops at the first failed upload
					processFromDb();
					
					// disconnect from ftp host, unless items are still waiting in the queue
					disconnectClient(false);
					
					// wait for poll time, or for a signal (returns null if no lbq signal received)
					Integer newId = itemsQ.poll(pollingInterval, TimeUnit.MINUTES);
					// poll returns null on timeout; an id means addToQueue saved a record, which
					// is fetched again here so the send uses the stored row.
					if (newId != null) {
						ftpThis(fetchFtpItemItf(ERXQ.equals(idFieldName, newId)));
					}
					
				} catch (InterruptedException e) {
					// quit or sendInterrupt interrupt this thread during poll; the interrupt lands
					// here and ends the loop.
					go = false;
				}
			} while (go);
		} finally {
			thisThread = null;
			// Synchronized with addToQueue, so a caller cannot be saving through ec or offering to
			// itemsQ while they are torn down; afterwards addToQueue builds a fresh context and,
			// with itemsQ null, only logs.
			synchronized (this) {
				disconnectClient(true);
				ftpCli = null;
				ec.dispose();
				ec = null;
				itemsQ.clear();
				itemsQ = null;
			}
		}
		
		log.info(this.getClass().getSimpleName() + ": exited loop; end of thread");
	}

	protected void deleteOldRecords() {
		final int k_max = 50;
		int k = 0;
		
		if (age <= 0) return;
		
		// The cutoff is midnight at the start of the day that lies age days back; sent records
		// dated before that midnight are deleted.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, - age);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		
		NSTimestamp tmstp = new NSTimestamp(cal.getTime());
		EOQualifier sentOlderThan = ERXQ.isTrue(flagSentFieldName).and(ERXQ.lessThan(theDateFieldName, tmstp));
		
		NSArray<FtpItemItf> items = fetchFtpItemItfs(sentOlderThan, null);
		int i = items.count();
		
		if (i == 0) {
			return;
		}
		
		log.info(this.getClass().getSimpleName() + ": deleting " + i + " " + entityName + " records (older than " + age + " days) from database");
		
		try {
			while (--i >= 0) {
				ec.lock();
				try {
					ec.deleteObject((EOEnterpriseObject) items.objectAtIndex(i));
					// Saves in batches to keep each transaction small: k is tested before it is
					// incremented, so the first save comes on the 52nd deletion and then on every
					// 52nd after each reset; the remainder is saved after the loop.
					if (k++ > k_max) {
						k = 0;
						ec.saveChanges();
						// Clearing the undo stack stops it from growing with every deleted object.
						ec.undoManager().removeAllActions();
					}
				} finally {
					ec.unlock();
				}
			}
			
			ec.lock();
			try {
				ec.saveChanges();
				ec.undoManager().removeAllActions();
			} finally {
				ec.unlock();
			}
		} catch (Exception e) {
			// the deletions that could not be saved are dropped, so that the next saves don't fail on them
			log.error(this.getClass().getSimpleName() + ": could not delete old " + entityName + " records", e);
			ec.lock();
			try {
				ec.revert();
			} finally {
				ec.unlock();
			}
		}
	}
	
	/**
	 * Saves the record first and then signals the loop; null or empty text is ignored and nothing
	 * is stored, and a null date becomes the current time.
	 */
	public synchronized void addToQueue(String filenamePrefix, NSTimestamp when, String what, String destinationCharsetName) {
		Integer i;
		
		if (what == null || what.length() == 0) {
			return;
		}
		
		if (ec == null) {
			ec = newEditingContext();
		}
		
		ec.lock();
		try {
			EOEnterpriseObject eo = ERXEOControlUtilities.createAndInsertObject(ec, entityName);
			if (when == null) {
				eo.takeStoredValueForKey(new NSTimestamp(), theDateFieldName);
			} else {
				eo.takeStoredValueForKey(when, theDateFieldName);
			}
			eo.takeStoredValueForKey(false, flagSentFieldName);
			eo.takeStoredValueForKey(what, theDataFieldName);
			eo.takeStoredValueForKey(destinationCharsetName, theDestCharsetFieldName);
			if (filenamePrefix != null) {
				eo.takeStoredValueForKey(filenamePrefix, theFilenamePrefixFieldName);
			}
			ec.saveChanges();
			ec.undoManager().removeAllActions();
			// The id is read only after saveChanges, so it is the stored key that the loop later
			// fetches by.
			i = (Integer) eo.storedValueForKey(idFieldName);
		} finally {
			ec.unlock();
		}
		
		// Rows saved while no loop is running are still picked up by processFromDb when a loop
		// next starts.
		if (itemsQ != null) {
			itemsQ.offer(i);
		} else {
			log.error(this.getClass().getSimpleName() +  ": addToQueue() called after thread termination, or before thread start. Data was saved to database in table " + entityName +
					" (nothing was lost), but it will NOT be sent to ftp server until another thread is started");
		}
	}
	
	/**
	 * Tries to connect to host. If already connected, return true.
	 * 
	 * @return true if connected and logged in
	 */
	protected boolean startClient() {
		FTPClient client;
		int result;
		
		// After a quit request this refuses to connect, so ftpThis fails and processFromDb stops.
		if (!go) return false;
		
		if (ftpCli == null) {
			client = new FTPClient();
			// Sets the interval, in seconds, between keep-alive messages on the control connection
			// during transfers.
			client.setControlKeepAliveTimeout(180);
		} else {
			if (ftpCli.isConnected()) {
				return true;
			} else {
				// A client that lost its connection is reused, and ftpCli stays null until login
				// succeeds again.
				client = ftpCli;
				ftpCli = null;
			}
		}
		
		try {
			client.connect(host, port);
			result = client.getReplyCode();
			
			if (FTPReply.isPositiveCompletion(result)) {
				if (client.login(user, pwd)) {
					client.setFileType(FTP.BINARY_FILE_TYPE);
					if ((uploadDir != null) && (!client.changeWorkingDirectory(uploadDir))) {
						log.warn(this.getClass().getSimpleName() + ": could not cd to upload dir " + uploadDir);
					}
					ftpCli = client;
					// Nulling client keeps the finally block from disconnecting the connection
					// that ftpCli now owns.
					client = null;
					
					return true;
				} else {
					result = client.getReplyCode();
					log.error(this.getClass().getSimpleName() + ": login to " + host + " failed. Reason: " + result + ",\n" + client.getReplyString());
					// Reply 530 means the login was rejected, so retrying will not help and the
					// loop is stopped.
					if (result == FTPReply.NOT_LOGGED_IN) {
						go = false;
						log.error(this.getClass().getSimpleName() + ": PLEASE CHECK FTP hostname and login credentials. Stopping thread");
					}
				}
			} else {
				log.error(this.getClass().getSimpleName() + ": connection attempt to " + host + " failed. Reason: " + result + ",\n" + client.getReplyString());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (client != null) {
				try {
					client.disconnect();
				} catch (IOException e) {
					// unimportant
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Disconnects from ftp host if queue is empty. If forceClose argument is true, closes the socket regardless of queue size.
	 * 
	 * @param forceClose
	 */
	protected void disconnectClient(boolean forceClose) {
		if (ftpCli == null) return;
		
		try {
			if (ftpCli.isConnected()) {
				// While ids are waiting, this skips logout and stays connected so the next upload
				// reuses the socket; when the client is not connected, disconnect still runs.
				if (forceClose || itemsQ.size() == 0) {
					try {
						ftpCli.logout();
					} catch (IOException e) {
						// unimportant
					}
				} else {
					return;
				}
			}
			ftpCli.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void processFromDb() {
		NSArray<FtpItemItf> items;
		
		// refetch after each full pass; stop at the first failed upload
		nextFetch: while (true) {
			// Each pass re-reads the unsent rows oldest first, so rows added during a pass are
			// sent on the next pass.
			items = fetchFtpItemItfs(unsentQ, byDate);
			
			if (items.count() == 0) {
				return;
			}
			
			for (FtpItemItf item : items) {
				ec.lock();
				try {
					// Drops the id from the queue so that poll in _run does not fetch it again;
					// ftpThis would also skip it once it is flagged sent.
					itemsQ.remove(item.id());
				} finally {
					ec.unlock();
				}
				
				// A failed upload ends processing; the remaining rows stay unsent and are retried
				// after the next polling wait.
				if (!ftpThis(item)) {
					break nextFetch;
				}
			}
		}
	}

	protected boolean ftpThis(FtpItemItf ftpItem) {
		String filename = null;
		boolean ok;
		String data = null, cSet;
		Boolean sent;
		Charset destCharset = null;
		
		if (ftpItem == null) {
			// Returns true for a missing record so the caller keeps going.
			return true;
		}
		
		ec.lock();
		try {
			sent = ftpItem.flagSent();
			if (sent != null && sent.booleanValue()) {
				return true;
			}
			
			data = ftpItem.theData();
			if (data == null || data.length() == 0) {
				// nothing to send: marked as sent, so that it is not fetched again
				ftpItem.setFlagSent(true);
				ec.saveChanges();
				ec.undoManager().removeAllActions();
				return true;
			}
			
			filename = ftpItem.theFilenamePrefix();
			if (filename == null) {
				// The name is the optional prefix, the record date formatted through sdf, "_", a
				// counter and ".txt"; for example, prefix "INV" with counter 7 gives "INV" +
				// formatted date + "_0007.txt".
				filename = sdf.format(ftpItem.theDate()) + "_" + counterStr() + ".txt";
			} else {
				filename = filename + sdf.format(ftpItem.theDate()) + "_" + counterStr() + ".txt";
			}
			
			cSet = ftpItem.theDestCharset();
		} finally {
			// The lock is released before connecting, so network waits do not block addToQueue.
			ec.unlock();
		}
		
		// Returning false when no connection can be made stops processFromDb.
		if (!startClient()) {
			return false;
		}
		
		if (cSet != null) {
			try {
				destCharset = Charset.forName(cSet);
			} catch (Exception e) {
				log.error(this.getClass().getSimpleName() + ": invalid charset name (" + cSet + "), will use " + Charset.defaultCharset().displayName() + " instead.");
			}
		}
		
		ByteArrayInputStream bs;
		try {
			if (destCharset != null) {
				bs = new ByteArrayInputStream(data.getBytes(destCharset));
			} else {
				// Without a valid charset, getBytes uses the platform default.
				bs = new ByteArrayInputStream(data.getBytes());
			}
			
			if (ftpCli.storeFile(filename, bs)) {
				if (finalDestDir != null) {
					try {
						// The file is written to the upload dir first and then moved; a failed
						// move only logs a warning, and the record still counts as sent.
						if (!ftpCli.rename(filename, finalDestDir + "/" + filename)) {
							log.warn(this.getClass().getSimpleName() + ": file " + filename + " uploaded successfully to upload dir, but could not be moved to destination dir "
									+ finalDestDir + ". Maybe dest dir does not exist?");
						}
					} catch (IOException e) {
						log.warn(this.getClass().getSimpleName() + ": file " + filename + " uploaded successfully to upload dir, but could not be moved to destination dir "
								+ finalDestDir + " (IOException). Maybe dest dir does not exist?");
					}
				}
				
				ok = true;			
			} else {
				log.error(this.getClass().getSimpleName() + ": ERROR sending file " + filename+ " to " + host + 
						". Reason: " + ftpCli.getReplyCode() + ",\n" + ftpCli.getReplyString());
				ok = false;
			}
		} catch (IOException e) {
			log.error(this.getClass().getSimpleName() + ": ERROR sending file " + filename+ " to " + host + " (IOException)");
			e.printStackTrace();
			ok = false;
		}
		
		if (ok) {
			ec.lock();
			try {
				ftpItem.setFlagSent(true);
				// The generated name is stored with the sent flag, so the record shows which
				// remote file it became.
				ftpItem.setTheFtpFilename(filename);
				ec.saveChanges();
				ec.undoManager().removeAllActions();
			} finally {
				ec.unlock();
			}
			log.info(this.getClass().getSimpleName() + ": sent file " + filename + " to " + host);
		}
		
		return ok;
	}
	
	protected String counterStr() {
		if (++counter > 99999) {
			counter = 1;
		}
		
		String ret = Integer.toString(counter);
		int len = ret.length();
		
		if (len > 4) {
			return ret;
		} else {
			// Pads to four digits: counter 7 gives "000" + "7" = "0007" and 42 gives "0042";
			// five-digit values such as 12345 pass through unchanged.
			return "0000".substring(len - 1) + ret;
		}
	}
	
	protected NSArray<FtpItemItf> fetchFtpItemItfs(EOQualifier qualifier, NSArray<EOSortOrdering> sortOrderings) {
		ERXFetchSpecification fetchSpec = new ERXFetchSpecification(entityName, qualifier, sortOrderings);
		// With deep off, the fetch returns only rows of the named entity and excludes its
		// sub-entities.
		fetchSpec.setIsDeep(false);
		ec.lock();
		try {
			return fetchSpec.fetchObjects(ec);
		} finally {
			ec.unlock();
		}
	}

	protected FtpItemItf fetchFtpItemItf(EOQualifier qualifier) {
		NSArray<FtpItemItf>jobs = fetchFtpItemItfs(qualifier, null);
		if (jobs.count() == 0) {
			return null;
		}
		return jobs.objectAtIndex(0);
	}
	
	public void quitGracefullyWhenDone() {
		log.info(this.getClass().getSimpleName() + ": graceful quit called. Exiting at next loop end");
		// The loop checks go only after the poll wait, so the exit can take up to pollingInterval;
		// any connection attempt made meanwhile fails.
		go = false;
	}

	public void quit() {
		log.info(this.getClass().getSimpleName() + ": quit() called. Exiting");
		if (thisThread != null) {
			// Interrupts the poll in _run, which ends the loop at once.
			thisThread.interrupt();
		}
	}
	
	@Override
	public void sendInterrupt() {
		log.info(this.getClass().getSimpleName() + ": interrupt received. Exiting");
		if (thisThread != null) {
			thisThread.interrupt();
		}
	}
	
	@Override
	public EOObjectStore objectStoreCoordinator() {
		return parentObjectStore(); 
	}
}
