/*
 * Sends ErrMailer and XHandler error mails to a GreenMail SMTP server on loopback with a free
 * port. The props map switches mailing on, turns development mode off and sets sender, two
 * recipients and host. It is applied before each test, and each mail is read back through mail().
 * printed captures console output, so tests can check what is written when mail is off and what
 * XHandler prints.
 */
package it.belmedor.xpc.err;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.webobjects.foundation.NSForwardException;

import it.belmedor.xpc.TestEnv;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Error mails through GreenMail on loopback. */
class ErrMailerTest {
	/**
	 * One server is shared by all tests in the class; start and stop bracket them.
	 */
	static GreenMail smtp;
	static final String dev = "er.extensions.ERXApplication.developmentMode", active = "XPM_exceptionEmailActive";
	/**
	 * The parenthesised recipient list must come out as two TO addresses; mail() checks this.
	 */
	static final Map<String, String> props = Map.of(active, "true", dev, "false", "XPM_exceptionEmailSender", "errors@app.test",
			"XPM_exceptionEmailRecipients", "(ops@app.test, dev@app.test)", "er.javamail.smtpHost", "127.0.0.1");

	@BeforeAll
	static void start() {
		TestEnv.init();
		// dynamicPort picks a free port; the real port goes into er.javamail.smtpPort only after
		// start.
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
		smtp.start();
		System.setProperty("er.javamail.smtpPort", "" + smtp.getSmtp().getPort());
	}

	@AfterAll
	static void stop() {
		smtp.stop();
		// Clearing the properties stops later test classes from sending mail or reading this
		// configuration.
		props.keySet().forEach(System::clearProperty);
		System.clearProperty("er.javamail.smtpPort");
	}

	@BeforeEach
	void reset() throws Exception {
		// Reapplied each time because one test changes a switch; the mailbox is emptied as well.
		props.forEach(System::setProperty);
		smtp.purgeEmailFromAllMailboxes();
	}

	/** The body of the one mail sent (one copy per recipient), after checking its envelope. */
	static String mail() throws Exception {
		// Expects two deliveries, one per recipient, of the same message. Purging afterwards means
		// the next call counts only new mail. CRLF becomes LF and trailing whitespace is dropped
		// before comparing.
		assertTrue(smtp.waitForIncomingEmail(5000, 2));
		MimeMessage[] m = smtp.getReceivedMessages();
		assertEquals(2, m.length);
		assertEquals("errors@app.test", m[0].getFrom()[0].toString());
		assertEquals("[ops@app.test, dev@app.test]", Arrays.toString(m[0].getRecipients(Message.RecipientType.TO)));
		assertEquals("ERROR IN XPCTest", m[0].getSubject());
		smtp.purgeEmailFromAllMailboxes();
		return GreenMailUtil.getBody(m[0]).replace("\r\n", "\n").stripTrailing();
	}

	/** What r prints to System.out and System.err. */
	static String[] printed(Runnable r) {
		// Both streams are swapped and put back in finally, even if r throws.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		System.setOut(new PrintStream(o, true));
		System.setErr(new PrintStream(e, true));
		try {
			r.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return new String[] { o.toString(), e.toString() };
	}

	@Test
	void sendMailReportsTheThrowable() throws Exception {
		// With true the heading adds "R/R LOOP". The body then gives the thread name and class,
		// the message and the stack trace.
		ErrMailer.sendMail(new Thread("worker"), new IllegalStateException("disk full"), true);
		String body = mail();
		assertTrue(body.startsWith("APPLICATION: XPCTest\n\n##### UNCAUGHT THROWABLE IN R/R LOOP, thread worker, java.lang.Thread\n"
				+ "Message: disk full\njava.lang.IllegalStateException: disk full\n\tat it.belmedor.xpc.err.ErrMailerTest."), body);

		// With no thread and no throwable, the heading lacks thread details and the message reads
		// none.
		ErrMailer.sendMail(null, null, false);
		assertEquals("APPLICATION: XPCTest\n\n##### UNCAUGHT THROWABLE\nMessage: none (null incoming throwable).", mail());

		ErrMailer.sendMailToService("Sync failed", new StringBuilder("row 7"));
		// The heading comes first, then blank lines, then the body; with a null body only the
		// heading is sent.
		assertEquals("APPLICATION: XPCTest\n\nSync failed\n\n\nrow 7", mail());
		ErrMailer.sendMailToService("Sync failed", null);
		assertEquals("APPLICATION: XPCTest\n\nSync failed", mail());
	}

	@Test
	void nothingIsSentWhenSwitchedOffOrInDevelopmentMode() throws Exception {
		for (String key : new String[] { active, dev }) {
			props.forEach(System::setProperty);
			// First pass: mailing switched off; second pass: development mode on. The other switch
			// comes from props each time.
			System.setProperty(key, key == dev ? "true" : "false");
			String[] p = printed(() -> {
				ErrMailer.sendMail(Thread.currentThread(), new RuntimeException("x"), true);
				ErrMailer.sendMailToService("heading", new StringBuilder("body"));
			});
			// Exactly one notice line is expected on stdout for the two calls together.
			assertEquals("ErrMailer.sendMail - not sending error email (XPM_exceptionEmailActive == false or dev mode)\n", p[0]);
		}
		assertFalse(smtp.waitForIncomingEmail(300, 1));
	}

	@Test
	void xHandlerPrintsMailsAndPassesOn() throws Exception {
		List<Throwable> passedOn = new ArrayList<>();
		// The second case wraps an Error in NSForwardException, which the cast below throws as a
		// RuntimeException.
		Throwable plain = new RuntimeException("bang"), forward = new NSForwardException(new NoClassDefFoundError("a/Gone"));
		for (Throwable thrown : new Throwable[] { plain, forward }) {
			Thread t = new Thread(() -> {
				throw (RuntimeException) thrown;
			}, "job");
			// XHandler passes on to the given handler; the lambda records e only when it gets this
			// same thread.
			t.setUncaughtExceptionHandler(new XHandler((th, e) -> passedOn.add(th == t ? e : null)));
			String[] p = printed(() -> {
				t.start();
				try {
					t.join();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			});
			assertEquals("##### UNCAUGHT THROWABLE in thread job, java.lang.Thread\nMessage: " + thrown.getMessage() + "\n#####\n", p[0]);
			// The stack trace goes to stderr only for the plain exception, not for the forwarded
			// one.
			assertEquals(thrown == plain, p[1].contains("\tat "), p[1]);
			assertTrue(mail().contains("##### UNCAUGHT THROWABLE, thread job, java.lang.Thread\nMessage: " + thrown.getMessage() + "\n"));
		}
		// Both throwables must reach the next handler, in order.
		assertEquals(List.of(plain, forward), passedOn);
	}
}
