/*
 * Checks MX look-ups and e-mail validation against a local DNS server by pointing JNDI's
 * java.naming.provider.url at it, and clears the property after each test.
 */
package it.belmedor.xpc.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramSocket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** MX look-ups through the dnsmasq that CI runs on 127.0.0.1:5353 (xpc-mx.test has an MX record). */
class XPCUtilsMxTest {
	static final String url = "java.naming.provider.url";

	@AfterEach
	void clear() {
		System.clearProperty(url);
	}

	@Test
	void mxRecordsAndAddressesThroughLocalDns() throws Exception {
		System.setProperty(url, "dns://127.0.0.1:5353");
		assertTrue(XPCUtils.domainHasMX("xpc-mx.test"));
		assertFalse(XPCUtils.domainHasMX("xpc-nomx.test"));
		assertTrue(XPCUtils.isValidEmail("anna.rossi@xpc-mx.test"));
		assertFalse(XPCUtils.isValidEmail("anna.rossi@xpc-nomx.test"));
		// the syntax is checked before the MX
		for (String bad : new String[] { null, "anna rossi@xpc-mx.test", "xpc-mx.test", "@xpc-mx.test", "Anna <a@xpc-mx.test>" })
			assertFalse(XPCUtils.isValidEmail(bad), bad);

		int closed;
		// Binding a UDP socket to port 0 and closing it yields a port with nothing listening, so
		// the look-up fails and domainHasMX gives false instead of throwing.
		try (DatagramSocket s = new DatagramSocket(0)) {
			closed = s.getLocalPort();
		}
		System.setProperty(url, "dns://127.0.0.1:" + closed);
		assertFalse(XPCUtils.domainHasMX("xpc-mx.test"));
	}
}
