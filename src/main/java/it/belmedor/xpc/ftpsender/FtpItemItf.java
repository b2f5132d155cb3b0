/*
 * Accessors for one record the FTP sender sends: its data as text, its date, the sent flag, an id,
 * the FTP filename and its prefix, and the destination charset.
 */
package it.belmedor.xpc.ftpsender;

import com.webobjects.foundation.NSTimestamp;

/**
 * An item to be sent by the FTP sender.
 * @see FtpSenderCommon#entityName
 */
public interface FtpItemItf {
	
	public Boolean flagSent();

	public void setFlagSent(Boolean value);

	public Integer id();

	public void setId(Integer value);

	public String theData();

	public void setTheData(String value);

	public NSTimestamp theDate();

	public void setTheDate(NSTimestamp value);

	public String theFtpFilename();

	public void setTheFtpFilename(String value);

	public String theFilenamePrefix();

	public void setTheFilenamePrefix(String value);
	
	public String theDestCharset();
	
	public void setTheDestCharset(String value);
	
}
