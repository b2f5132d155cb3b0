/*
 * Stand-in for Project Wonder's ERMailDeliveryPlainText, written from XPC's calls: a plain-text
 * mail sent at once through javax.mail, to the SMTP server named by the properties
 * er.javamail.smtpHost (default localhost) and er.javamail.smtpPort (default 25). Not the real
 * Wonder class.
 */
package er.javamail;

import com.webobjects.foundation.NSArray;

import er.extensions.foundation.ERXProperties;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class ERMailDeliveryPlainText {
	private final MimeMessage message;
	private String textContent = "";

	public ERMailDeliveryPlainText() {
		Properties props = new Properties();
		props.put("mail.smtp.host", ERXProperties.stringForKeyWithDefault("er.javamail.smtpHost", "localhost"));
		props.put("mail.smtp.port", ERXProperties.stringForKeyWithDefault("er.javamail.smtpPort", "25"));
		message = new MimeMessage(Session.getInstance(props));
	}

	public void setSubject(String subject) throws MessagingException {
		message.setSubject(subject, "UTF-8");
	}

	public void setFromAddress(String address) throws MessagingException {
		message.setFrom(new InternetAddress(address));
	}

	public void setToAddresses(NSArray<String> addresses) throws MessagingException {
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(String.join(",", addresses)));
	}

	public void setTextContent(String text) {
		textContent = text;
	}

	public void sendMail() throws MessagingException {
		message.setText(textContent, "UTF-8");
		message.setSentDate(new Date());
		Transport.send(message);
	}
}
