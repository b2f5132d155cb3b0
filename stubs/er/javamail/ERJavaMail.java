/*
 * Stand-in for Project Wonder's ERJavaMail, written from XPC's calls: an address is valid when
 * javax.mail parses it strictly as a bare address. Not the real Wonder class.
 */
package er.javamail;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class ERJavaMail {
	private static final ERJavaMail sharedInstance = new ERJavaMail();

	public static ERJavaMail sharedInstance() {
		return sharedInstance;
	}

	public boolean isValidEmail(String email) {
		try {
			InternetAddress address = new InternetAddress(email, true);
			address.validate();
			return address.getAddress().equals(email) && email.indexOf('@') > 0;
		} catch (AddressException e) {
			return false;
		}
	}
}
