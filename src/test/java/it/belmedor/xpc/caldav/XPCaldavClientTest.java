package it.belmedor.xpc.caldav;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.GregorianCalendar;

import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.component.VToDo;
import net.fortuna.ical4j.validate.ValidationException;
import net.fortuna.ical4j.vcard.Property;
import net.fortuna.ical4j.vcard.VCard;
import net.fortuna.ical4j.vcard.VCardBuilder;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.osaf.caldav4j.exceptions.CalDAV4JException;
import org.osaf.caldav4j.exceptions.CalDAV4JProtocolException;
import org.osaf.caldav4j.methods.CalDAV4JMethodFactory;
import org.osaf.caldav4j.methods.PropFindMethod;
import org.osaf.caldav4j.methods.PutMethod;

/** Against the Radicale server on 127.0.0.1:5232 (user xpc): the user's collections are under /xpc/. */
@Timeout(30)
class XPCaldavClientTest {
	/**
	 * CAL is a name that fullPathFor resolves under /xpc/; BOOK is already a full path.
	 */
	static final String CAL = "h4cal", BOOK = "/xpc/h4book/";
	/**
	 * A one-element array, so the anonymous factory can store into it; it holds the last PutMethod
	 * created, or null after a reset.
	 */
	final PutMethod[] lastPut = new PutMethod[1];
	final XPCaldavClient c = new XPCaldavClient("127.0.0.1", 5232, "http", "/", "xpc", "xpc");
	{
		c.methodFactory = new CalDAV4JMethodFactory() {
			public PutMethod createPutMethod() {
				// Delegates to the default factory and keeps a reference, so the request stays
				// readable after put returns.
				return lastPut[0] = super.createPutMethod();
			}
		};
	}

	@AfterEach
	void removeCollections() {
		// Runs after every test, including tests that never created these collections.
		c.del(c.fullPathFor(CAL));
		c.del(BOOK);
	}

	/**
	 * Only valid after a put built a request; with lastPut[0] null this throws.
	 */
	String sentType() {
		return lastPut[0].getRequestHeader("Content-Type").getValue();
	}

	static String hostOf(XPCaldavClient x) {
		return x.hostConfig.getProtocol().getScheme() + "://" + x.hostConfig.getHost() + ":" + x.hostConfig.getPort();
	}

	@Test
	void constructorsAndSettings() {
		// Set just for construction and cleared right after; the values still read 1234 and 567
		// later, so they are taken when the client is built.
		System.setProperty("XPM_dfltCaldavClientSocketTimeout", "1234");
		System.setProperty("XPM_dfltCaldavClientConnectionTimeout", "567");
		XPCaldavClient a = new XPCaldavClient("bob", "pw", "dav.test");
		System.clearProperty("XPM_dfltCaldavClientSocketTimeout");
		System.clearProperty("XPM_dfltCaldavClientConnectionTimeout");
		assertEquals("/caldav.php/bob/", a.collectionsPath());
		HttpConnectionManagerParams p = a.getHttpConnectionManager().getParams();
		assertEquals(1234, p.getSoTimeout());
		assertEquals(567, p.getConnectionTimeout());
		assertTrue(a.getParams().isAuthenticationPreemptive());
		UsernamePasswordCredentials cr = (UsernamePasswordCredentials) a.getState().getCredentials(AuthScope.ANY);
		assertEquals("bob:pw", cr.getUserName() + ":" + cr.getPassword());
		assertEquals("http://dav.test:80", hostOf(a));
		// A negative value leaves the setting alone: (-1, 0) keeps the socket timeout at 1234 and
		// sets the connection timeout to 0. Then (9, -1) sets 9 and keeps 0.
		a.setTimeouts(-1, 0);
		assertEquals(1234, p.getSoTimeout());
		assertEquals(0, p.getConnectionTimeout());
		a.setTimeouts(9, -1);
		assertEquals(9, p.getSoTimeout());
		assertEquals(0, p.getConnectionTimeout());

		// A base path with or without a trailing slash gives the same collection path.
		assertEquals("/dav/bob/", new XPCaldavClient("bob", "pw", "h", "/dav").collectionsPath());
		assertEquals("/dav/bob/", new XPCaldavClient("bob", "pw", "h", "/dav/").collectionsPath());
		XPCaldavClient s = new XPCaldavClient("h", "https", "/dav", "bob", "pw");
		// With no port given, https maps to 443 and http to 80; an explicit 8443 is kept.
		assertEquals("https://h:443", hostOf(s));
		assertEquals("/dav/bob/", s.collectionsPath());
		assertEquals("http://h:80", hostOf(new XPCaldavClient("h", "http", "/dav/", "bob", "pw")));
		assertEquals("https://h:8443", hostOf(new XPCaldavClient("h", 8443, "https", "/", "bob", "pw")));

		// With base "/" and user xpc, collections live in /xpc/. fullPathFor drops a leading
		// slash, and null or "/" give the collection path itself.
		assertEquals("/xpc/", c.collectionsPath());
		assertEquals("/xpc/x", c.fullPathFor("/x"));
		assertEquals("/xpc/x", c.fullPathFor("x"));
		assertEquals("/xpc/", c.fullPathFor("/"));
		assertEquals("/xpc/", c.fullPathFor(null));
	}

	@Test
	void eventsAndToDosInACalendar() throws Exception {
		// Before mkdir the check throws; a null name checks the user's own collection.
		assertThrows(CalDAV4JException.class, () -> c.testCollectionExists(CAL));
		c.mkdir(c.fullPathFor(CAL));
		c.testCollectionExists(CAL);
		c.testCollectionExists(null);
		java.util.Calendar from = new GregorianCalendar(), to = (java.util.Calendar) from.clone();
		to.add(java.util.Calendar.HOUR, 2);
		VEvent ev = XPCaldavHelper.createEvent(from, to, "Riunione caffè");
		VToDo td = XPCaldavHelper.createToDo(from, to, "Da fare", "Note");
		// 201 means created. The resource path is collection/uid.ics, and the type sent is
		// text/calendar in UTF-8.
		assertEquals(201, c.put(ev, CAL));
		assertEquals("text/calendar; charset=UTF-8", sentType());
		assertEquals(c.fullPathFor(CAL + "/" + XPCaldavHelper.getUid(ev) + ".ics"), lastPut[0].getPath());
		// A leading slash on the collection name is accepted too.
		assertEquals(201, c.put(td, "/" + CAL));

		String uid = XPCaldavHelper.getUid(ev);
		assertEquals("Riunione caffè", c.getEvent(CAL, uid).getSummary().getValue());
		assertEquals("Note", c.getToDo(CAL, XPCaldavHelper.getUid(td)).getDescription().getValue());
		// An unknown uid gives null, and so does asking for a to-do with an event's uid: the
		// lookup also matches the component type.
		assertNull(c.getEvent(CAL, "nessuno"));
		assertNull(c.getToDo(CAL, uid));

		String path = c.fullPathFor(CAL + "/" + uid + ".ics");
		assertEquals(uid, XPCaldavHelper.getUid((VEvent) c.getCalendar(path).getComponent("VEVENT")));
		assertTrue(c.getString(path).contains("SUMMARY:Riunione caffè"));
		assertTrue(new String(c.getInputStream(path).readAllBytes(), "UTF-8").startsWith("BEGIN:VCALENDAR"));
		// Reading a calendar resource as a vCard fails with a protocol exception rather than
		// returning null.
		assertThrows(CalDAV4JProtocolException.class, () -> c.getVCard(path));

		Calendar cal = XPCaldavHelper.addToCalendar(XPCaldavHelper.createCalendar(), XPCaldavHelper.createAllDayEvent(from, "Ferie"));
		String allDay = c.fullPathFor(CAL + "/ferie.ics");
		// put also accepts a whole Calendar with a full path.
		assertEquals(201, c.put(cal, allDay));
		assertEquals("Ferie", ((VEvent) c.getCalendar(allDay).getComponent("VEVENT")).getSummary().getValue());

		PropFindMethod pf = c.propfindMethodForPath(c.fullPathFor(CAL + "/"));
		// Depth 0 limits the 207 multistatus answer to the collection itself, not its members.
		pf.setDepth(0);
		assertEquals(207, c.executeMethod(c.hostConfig, pf));
		assertTrue(pf.getResponseBodyAsString().contains("<href>/xpc/h4cal/</href>"), pf.getResponseBodyAsString());

		c.del(path);
		// After del, reading the path throws; delete reports true for the all-day file.
		assertThrows(CalDAV4JException.class, () -> c.getString(path));
		assertTrue(c.delete(allDay));
		assertThrows(CalDAV4JException.class, () -> c.getCalendar(allDay));
	}

	@Test
	void vCardsInAnAddressBook() throws Exception {
		// A raw MKCOL whose body marks the new collection as an address book.
		EntityEnclosingMethod mkcol = new EntityEnclosingMethod(BOOK) {
			public String getName() {
				return "MKCOL";
			}
		};
		mkcol.setRequestEntity(new StringRequestEntity("<?xml version=\"1.0\"?><D:mkcol xmlns:D=\"DAV:\" xmlns:R=\"urn:ietf:params:xml:ns:carddav\">"
				+ "<D:set><D:prop><D:resourcetype><D:collection/><R:addressbook/></D:resourcetype></D:prop></D:set></D:mkcol>", "application/xml", "UTF-8"));
		assertEquals(201, c.executeMethod(c.hostConfig, mkcol));

		VCard card = new VCardBuilder(new StringReader("BEGIN:VCARD\r\nVERSION:3.0\r\nUID:h4rossi\r\nFN:Mario Rossi\r\nN:Rossi;Mario;;;\r\nEND:VCARD\r\n")).build();
		assertEquals(201, c.put(card, BOOK + "rossi.vcf"));
		// vCards are sent as text/vcard in UTF-8.
		assertEquals("text/vcard; charset=UTF-8", sentType());
		assertEquals("Mario Rossi", c.getVCard(BOOK + "rossi.vcf").getProperty(Property.Id.FN).getValue());

		// Cleared so the null check after the failed put shows that validation failed before any
		// PutMethod was created.
		lastPut[0] = null;
		assertThrows(ValidationException.class, () -> c.put(new VCard(), BOOK + "vuota.vcf"));
		assertNull(lastPut[0]);
	}
}
