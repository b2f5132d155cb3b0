/*
 * Lazily created singleton of the FTP sender, configured once from ERXProperties at construction:
 * the item entity name, polling interval in minutes, host, port, credentials and the date format
 * used for file names.
 */
package it.belmedor.xpc.ftpsender;

import er.extensions.foundation.ERXProperties;

import java.text.SimpleDateFormat;

import org.apache.commons.net.ftp.FTP;

public class FtpSender extends FtpSenderCommon {

	private static FtpSender instance;
	
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized FtpSender getInstance() {
		if (instance == null)
			instance = new FtpSender();
		
		return instance;
	}
	
	
	private FtpSender() {
		super("XPM_FtpSender");
		
		entityName = ERXProperties.stringForKey("it.belmedor.ftpsender.ftpItemTableEntityName");
			
		// it.belmedor.ftpsender.pollingIntervalInMinutes = 5
		pollingInterval = ERXProperties.longForKeyWithDefault("it.belmedor.ftpsender.pollingIntervalInMinutes", 10);
		
		// it.belmedor.ftpsender.hostname = x.yyy.zzz
		host = ERXProperties.stringForKey("it.belmedor.ftpsender.hostname");
		
		// it.belmedor.ftpsender.hostport = yy
		port = ERXProperties.intForKeyWithDefault("it.belmedor.ftpsender.hostport", FTP.DEFAULT_PORT);
		
		// it.belmedor.ftpsender.username = xxxxxx
		user = ERXProperties.stringForKey("it.belmedor.ftpsender.username");
		
		// it.belmedor.ftpsender.password = xxxxx
		pwd = ERXProperties.stringForKey("it.belmedor.ftpsender.password");
			
		// The default pattern gives 14 digits, from year down to second.
		sdf = new SimpleDateFormat(ERXProperties.stringForKeyWithDefault("it.belmedor.ftpsender.filenameformat", "yyyyMMddHHmmss"));
		
	}

	
	
	/**
	 * Checks for the instance without creating it.
	 */
	public static boolean haveInstance() {
		if (instance != null)
			return true;
		
		return false;
	}

	
}
