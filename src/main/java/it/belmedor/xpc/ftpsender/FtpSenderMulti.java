/*
 * Configures the common FTP sender for one host, login and entity, and fills unset options from
 * application properties.
 */
package it.belmedor.xpc.ftpsender;

import er.extensions.foundation.ERXProperties;

import java.text.SimpleDateFormat;

import org.apache.commons.net.ftp.FTP;

public class FtpSenderMulti extends FtpSenderCommon {

	public FtpSenderMulti(String hostname, int hostport, String username, String password, String entityname) {
		super("XPM_FtpSenderMulti");
		host = hostname;
		// A port of zero or less means the standard FTP port, 21.
		if (hostport <= 0) {
			port = FTP.DEFAULT_PORT;
		} else {
			port = hostport;
		}
		user = username;
		pwd = password;
		entityName = entityname;
		
		setPollingInterval(0l);
		setFileNameDateFormatter(null);
	}
	
	public void setPollingInterval(long minutes) {
		if (minutes <= 0) {
			// A value of zero or less falls back to the property, which defaults to 10 minutes.
			pollingInterval = ERXProperties.longForKeyWithDefault("it.belmedor.ftpsender.pollingIntervalInMinutes", 10l);
		} else {
			pollingInterval = minutes;
		}
	}
	
	public void setFileNameDateFormatter(SimpleDateFormat fmt) {
		if (fmt == null) {
			// A null formatter is replaced by one built from a property, with pattern
			// yyyyMMddHHmmss by default.
			sdf = new SimpleDateFormat(ERXProperties.stringForKeyWithDefault("it.belmedor.ftpsender.filenameformat", "yyyyMMddHHmmss"));
		} else {
			sdf = fmt;
		}
	}
	
	public void setAgeDaysForDeletingRecords(int days) {
		age = days;
	}
	
	public void setUploadDir(String dir) {
		uploadDir = dir;
	}
	
	public void setDestinationDir(String dir) {
		finalDestDir = dir;
	}
}
