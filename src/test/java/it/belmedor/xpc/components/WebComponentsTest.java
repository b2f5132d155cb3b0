/*
 * Exercises the library's web components on a bare WOContext and a page that holds a
 * DGListSortMgrBS. It covers plain string responses, file downloads as attachment or inline, a
 * table-header sort button bound to the page's sorter, and a mailto link. Components get their
 * bindings through _setParent with the page as parent, so keypath bindings resolve against the
 * page's fields.
 */
package it.belmedor.xpc.components;

import static org.junit.jupiter.api.Assertions.*;

import com.webobjects.appserver.WOAssociation;
import com.webobjects.appserver.WOContext;
import com.webobjects.appserver.WODisplayGroup;
import com.webobjects.appserver.WORequest;
import com.webobjects.appserver.WOResponse;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSMutableDictionary;

import er.extensions.components.ERXComponent;

import it.belmedor.xpc.TestEnv;
import it.belmedor.xpc.files.XPFileUtils;
import it.belmedor.xpc.utils.DGListSortMgrBS;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WebComponentsTest {
	static { TestEnv.init(); }
	/**
	 * JUnit builds a new instance for each test, so every test gets its own context and page.
	 */
	final WOContext ctx = new WOContext(new WORequest("GET", "/", "HTTP/1.1", null, null, null));
	final Page page = new Page(ctx);

	/** The application's page holding the sorter that a THeadSortBtn binds to. */
	public static class Page extends ERXComponent {
		/**
		 * The "sorter" keypath binding of THeadSortBtn reads this public field.
		 */
		public DGListSortMgrBS sorter;
		public Page(WOContext c) { super(c); }
	}

	/**
	 * Copies a Map into the NSMutableDictionary type that _setParent takes for bindings.
	 */
	static NSMutableDictionary<String, WOAssociation> binds(Map<String, WOAssociation> m) {
		NSMutableDictionary<String, WOAssociation> d = new NSMutableDictionary<>();
		d.putAll(m);
		return d;
	}

	@Test
	void stringResponse() {
		// The one-argument response defaults to status 200 and text/plain in UTF-8; the
		// three-argument form sets both.
		WOResponse r = new XTWOStringResponse("ciao").generateResponse();
		assertEquals("ciao", r.contentString());
		assertEquals("text/plain; charset=utf-8", r.headerForKey("content-type"));
		assertEquals(200, r.status());
		r = new XTWOStringResponse(404, "application/json", "{}").generateResponse();
		assertEquals("application/json", r.headerForKey("content-type"));
		assertEquals(404, r.status());
	}

	@Test
	void downloadFile(@TempDir Path dir) throws Exception {
		File f = Files.writeString(dir.resolve("dati.csv"), "a;b\n").toFile();
		// The file holds the 4 bytes a;b\n, so both the stream length and the buffer size are 4.
		WOResponse r = XPFileUtils.downloadFile(page, f).generateResponse();
		assertEquals("application/octet-stream", r.headerForKey("content-type"));
		assertEquals("attachment; filename=\"dati.csv\"", r.headerForKey("content-disposition"));
		assertEquals("0", r.headerForKey("expires"));
		assertEquals("must-revalidate, post-check=0, pre-check=0", r.headerForKey("cache-control"));
		assertEquals("public", r.headerForKey("pragma"));
		assertEquals(4, r.contentInputStreamLength());
		assertEquals(4, r.contentInputStreamBufferSize());
		try (InputStream in = r.contentInputStream()) {
			assertEquals("a;b\n", new String(in.readAllBytes()));
		}
		// A missing file and a directory both give null instead of a response.
		assertNull(XPFileUtils.downloadFile(page, dir.resolve("manca.csv").toFile()));
		assertNull(XPFileUtils.downloadFile(page, dir.toFile()));
	}

	@Test
	void downloadInlineThenUnreadable(@TempDir Path dir) throws Exception {
		File f = Files.writeString(dir.resolve("log.txt"), "x").toFile();
		TxtToDownload down = new TxtToDownload(ctx);
		// true asks for inline display, which shows as the "inline; attachment; filename=..."
		// disposition; errMsg stays null on success.
		down.init(f, true);
		WOResponse r = down.generateResponse();
		assertEquals("text/plain; charset=utf-8", r.headerForKey("content-type"));
		assertEquals("inline; attachment; filename=\"log.txt\"", r.headerForKey("content-disposition"));
		// The stream is closed before the file is deleted.
		r.contentInputStream().close();
		assertNull(down.errMsg);
		assertTrue(f.delete());
		// With the file gone there is no stream, and errMsg names the absolute path.
		assertNull(down.generateResponse().contentInputStream());
		assertEquals("file non trovato, o privilegi di accesso insufficienti (" + f.getAbsolutePath() + ")", down.errMsg);
	}

	THeadSortBtn button(String keypath) {
		THeadSortBtn b = new THeadSortBtn(ctx);
		// value and keypath are constants; sorter is a keypath into page.sorter.
		b._setParent(page, binds(Map.of("value", WOAssociation.associationWithValue("Intestazione"),
				"sorter", WOAssociation.associationWithKeyPath("sorter"), "keypath", WOAssociation.associationWithValue(keypath))));
		return b;
	}

	static List<?> names(WODisplayGroup dg) {
		// Displayed objects are Maps, so the name is read straight from each one.
		return dg.displayedObjects().stream().map(o -> ((Map<?, ?>) o).get("name")).toList();
	}

	@Test
	void sortButton() {
		WODisplayGroup dg = new WODisplayGroup();
		dg.setObjectArray(new NSArray<>(Map.of("name", "Bruno"), Map.of("name", "Anna"), Map.of("name", "Carla")));
		page.sorter = new DGListSortMgrBS(dg);
		THeadSortBtn name = button("name"), city = button("city");
		assertEquals("Intestazione", name.value());
		// The first action sorts ascending by name and returns null, so the page stays. The list
		// starts as Bruno, Anna, Carla.
		assertNull(name.theAction());
		assertEquals(List.of("Anna", "Bruno", "Carla"), names(dg));
		// Only the column holding the current sort key shows a marker; the city button gives null.
		assertEquals("<span class=\"xpfasort\">&#xf0d8;</span>", name.sortDirStr());
		assertNull(city.sortDirStr());
		name.reset();
		// A second action on the same key reverses the order, and the marker string changes with
		// it.
		name.theAction();
		assertEquals(List.of("Carla", "Bruno", "Anna"), names(dg));
		assertEquals("<span class=\"xpfasort\">&#xf0d7;</span>", name.sortDirStr());
	}

	@Test
	void mailtoLink() {
		XPMailtoHyperlink link = new XPMailtoHyperlink(ctx);
		link._setParent(page, binds(Map.of("value", WOAssociation.associationWithValue("info@belmedor.it"))));
		assertTrue(link.hasValue());
		assertEquals("info@belmedor.it", link.value());
		// mailtoAddr and titleStr are both built from the bound value.
		assertEquals("mailto:info@belmedor.it", link.mailtoAddr());
		assertEquals("Invia un'email a info@belmedor.it", link.titleStr());
		link.reset();
		// After reset, with no value binding left, noValue is true.
		link._setParent(page, binds(Map.of()));
		assertTrue(link.noValue());
	}
}
