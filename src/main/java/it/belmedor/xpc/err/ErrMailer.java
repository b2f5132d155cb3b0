/*
 * Sends plain-text error emails through ERMailDeliveryPlainText. Mail goes out only when the
 * preference switch is on and the application is not in development mode. sendMail builds a report
 * with the application name, a title saying whether the throwable came from the request-response
 * loop, the thread, the message and the stack trace. sendMailToService sends a heading and body
 * given by the caller. Both write into an in-memory buffer through a PrintWriter and take the
 * sender and recipients from XPM_PrefValues.
 */
package it.belmedor.xpc.err;

import er.extensions.appserver.ERXApplication;
import er.javamail.ERMailDeliveryPlainText;

import it.belmedor.xpc.props.XPM_PrefValues;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

import javax.mail.MessagingException;

public class ErrMailer {
	public static void sendMail(Thread t, Throwable e, boolean inReqResponseCycle) {
		if (XPM_PrefValues.exceptionEmailIsActive() && !ERXApplication.isDevelopmentModeSafe()) {
			ERMailDeliveryPlainText theEmail = new ERMailDeliveryPlainText();
			// 5 KB is only the starting capacity; the buffer grows for long stack traces.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(5* 1024);
			// Autoflush on println pushes each line into the buffer before buffer.toString reads
			// it.
			PrintWriter pw = new PrintWriter(buffer,true);
			try {
				String appName = ERXApplication.application().getName();
				
				pw.println("APPLICATION: " + appName + "\n");
				

				String title;
				if (inReqResponseCycle)
					title = "##### UNCAUGHT THROWABLE IN R/R LOOP";
				else 
					title = "##### UNCAUGHT THROWABLE";
				
				// A null thread or throwable still produces a report, just with less detail.
				if (t == null) {
					pw.println(title);
				} else {
					pw.println(title + ", thread " + t.getName() + ", " +t.getClass().getName());
				}
				
				if (e == null) {
					pw.println("Message: none (null incoming throwable).");
				} else {
					pw.println("Message: " +e.getMessage());
					e.printStackTrace(pw);
				}

				theEmail.setSubject("ERROR IN " + appName);
				theEmail.setFromAddress(XPM_PrefValues.exceptionEmailSender());
				theEmail.setToAddresses(XPM_PrefValues.exceptionEmailRecipients());
				theEmail.setTextContent(buffer.toString());
				// A MessagingException from sending is printed with the report; runtime exceptions
				// still reach the caller.
				theEmail.sendMail();

			} catch (MessagingException ex) {
				System.out.println("ErrMailer.sendMail - error email not sent (" + ex.getMessage() + "):\n" + buffer);
			} finally {
				pw.close();
			}

		} else {
			// Only sendMail logs a skipped send; sendMailToService stays silent.
			System.out.println("ErrMailer.sendMail - not sending error email (XPM_exceptionEmailActive == false or dev mode)");
        }
	}
	
	
	public static void sendMailToService(String beforeBody, StringBuilder body) {
		if (XPM_PrefValues.exceptionEmailIsActive() && !ERXApplication.isDevelopmentModeSafe()) {
			ERMailDeliveryPlainText theEmail = new ERMailDeliveryPlainText();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(5* 1024);
			PrintWriter pw = new PrintWriter(buffer,true);
			try {
				pw.println("APPLICATION: " + ERXApplication.application().getName() + "\n");
				pw.println(beforeBody + "\n\n");
				
				// A null body sends just the heading.
				if (body != null)
					pw.println(body.toString());
				
				theEmail.setSubject("ERROR IN " + ERXApplication.application().getName());
				theEmail.setFromAddress(XPM_PrefValues.exceptionEmailSender());
				theEmail.setToAddresses(XPM_PrefValues.exceptionEmailRecipients());
				theEmail.setTextContent(buffer.toString());
				theEmail.sendMail();

			} catch (MessagingException ex) {
				System.out.println("ErrMailer.sendMailToService - email not sent (" + ex.getMessage() + "):\n" + buffer);
			} finally {
				pw.close();
			}

		}
	}

}
