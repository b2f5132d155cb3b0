/*
 * Checks how XPFileUtils finds web server resources and resource files when asked for the
 * framework H2Fw. A file the application has is found under the application's .woa bundle, and a
 * file only the framework has is found under H2Fw.framework. A missing file gives an
 * ERROR_NOT_FOUND marker in a URL, or null as a path, bytes or string. Lookups given the Italian
 * language list prefer an Italian.lproj copy where the application has one.
 */
package it.belmedor.xpc.files;

import static org.junit.jupiter.api.Assertions.*;

import com.webobjects.appserver.WOContext;
import com.webobjects.appserver.WORequest;
import com.webobjects.foundation.NSArray;

import it.belmedor.xpc.TestEnv;

import org.junit.jupiter.api.Test;

/** Test resources: the application's Resources/ and WebServerResources/, and framework H2Fw. */
class WebResourcesTest {
	static { TestEnv.init(); }
	static final String fw = "H2Fw";
	static final NSArray<String> italian = new NSArray<>("Italian");

	@Test
	void webServerResources() {
		// A bare GET request for the root path is enough to build the context that URL generation
		// needs; headers and content stay null.
		WOContext ctx = new WOContext(new WORequest("GET", "/", "HTTP/1.1", null, null, null));
		assertTrue(XPFileUtils.relativeUrlForWebServerResource(ctx, fw, "h2app.css").endsWith(".woa/Contents/WebServerResources/h2app.css"));
		assertEquals("/WebObjects/Frameworks/H2Fw.framework/WebServerResources/h2fw.js", XPFileUtils.relativeUrlForWebServerResource(ctx, fw, "h2fw.js"));
		assertTrue(XPFileUtils.relativeUrlForWebServerResource(ctx, fw, "manca.js").contains("ERROR_NOT_FOUND"));
		assertEquals("a{}\n", new String(XPFileUtils.bytesForWebServerResource(fw, "h2app.css")));
		assertEquals("x=1\n", new String(XPFileUtils.bytesForWebServerResource(fw, "h2fw.js")));
		assertNull(XPFileUtils.bytesForWebServerResource(null, "h2fw.js"));
		assertNull(XPFileUtils.bytesForWebServerResource(fw, "manca.js"));
	}

	@Test
	void resourcePaths() {
		assertTrue(XPFileUtils.fullPathToFile(fw, "h2.txt").endsWith("/Resources/h2.txt"));
		// The application copy wins over the framework, so the path has no framework name in it
		// even though H2Fw was asked for.
		assertFalse(XPFileUtils.fullPathToFile(fw, "h2.txt").contains(fw));
		assertTrue(XPFileUtils.fullPathToFile(fw, "h2fw.txt").endsWith("/H2Fw.framework/Resources/h2fw.txt"));
		assertNull(XPFileUtils.fullPathToFile(null, "h2fw.txt"));
		assertTrue(XPFileUtils.fullPathToFile(fw, "h2.txt", italian).endsWith("/Resources/Italian.lproj/h2.txt"));
		assertTrue(XPFileUtils.fullPathToFile(fw, "h2fw.txt", italian).endsWith("/H2Fw.framework/Resources/h2fw.txt"));
		assertNull(XPFileUtils.fullPathToFile(fw, "manca.txt", italian));
		assertTrue(XPFileUtils.fullPathToFrameworkFile(fw, "h2.txt").endsWith("/H2Fw.framework/Resources/h2.txt"));
		// fullPathToFrameworkFile looks only inside the framework, so h2app.css, which only the
		// application has, gives null.
		assertNull(XPFileUtils.fullPathToFrameworkFile(fw, "h2app.css"));
	}

	@Test
	void loadFileToStr() {
		assertEquals("app\nriga\n", XPFileUtils.loadFileToStr(fw, null, "h2.txt"));
		// With the Italian list, the Italian.lproj copy of h2.txt is read, decoded as ISO-8859-1.
		assertEquals("it\n", XPFileUtils.loadFileToStr(fw, "ISO-8859-1", "h2.txt", italian));
		assertEquals("solo fw\n", XPFileUtils.loadFileToStr(fw, null, "h2fw.txt"));
		assertNull(XPFileUtils.loadFileToStr(fw, null, "manca.txt"));
	}
}
