/*
 * Checks the JSON built by an AjaxAutoCBase subclass: escaping, null values, empty input and the
 * canned responses. It also checks XPAjaxActionUrl, which writes the context's component action
 * URL and, on request, returns what the bound action method returns.
 */
package it.belmedor.xpc.ajaxwo;

import static org.junit.jupiter.api.Assertions.*;

import com.webobjects.appserver.WOActionResults;
import com.webobjects.appserver.WOAssociation;
import com.webobjects.appserver.WOComponent;
import com.webobjects.appserver.WOContext;
import com.webobjects.appserver.WORequest;
import com.webobjects.appserver.WOResponse;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSKeyValueCoding;
import com.webobjects.foundation.NSMutableDictionary;

import it.belmedor.xpc.TestEnv;
import it.belmedor.xpc.components.XTWOStringResponse;

import org.junit.jupiter.api.Test;

class AjaxWoTest {
	static { TestEnv.init(); }

	/** An autocomplete result as an application writes one. */
	static class CityAC extends AjaxAutoCBase {
		CityAC(NSArray<?> rows) { super(rows); }
	}

	static NSMutableDictionary<String, Object> row(String label, Object value) {
		NSMutableDictionary<String, Object> d = new NSMutableDictionary<>();
		d.setObjectForKey(label, "label");
		d.setObjectForKey(value, "value");
		return d;
	}

	@Test
	void autocompleteJson() {
		// Traced through the expected JSON: the quotes in the label become \", and the integer
		// 47121 becomes the string "47121". CRLF comes out as a single \n, and NullValue becomes
		// "".
		CityAC ac = new CityAC(new NSArray<>(row("Forlì \"centro\"", 47121), row("riga1\r\nriga2", NSKeyValueCoding.NullValue)));
		WOResponse r = ac.generateResponse();
		assertEquals("[ { \"label\": \"Forlì \\\"centro\\\"\", \"value\": \"47121\" }, { \"label\": \"riga1\\nriga2\", \"value\": \"\" } ]",
				r.contentString());
		assertEquals("text/plain; charset=utf-8", r.headerForKey("content-type"));
		assertTrue(ac.hasRecords());
		// An empty array gives "[ ]" and no records; a null array also reports no records.
		CityAC none = new CityAC(new NSArray<>());
		assertEquals("[ ]", none.generateResponse().contentString());
		assertFalse(none.hasRecords());
		assertFalse(new CityAC(null).hasRecords());
		assertEquals("[ ]", AjaxAutoCBase.emptyJson().generateResponse().contentString());
		assertEquals("[ { \"label\": \"Nessun risultato\", \"value\": \"\" } ]",
				AjaxAutoCBase.noSearchResultJson().generateResponse().contentString());
		assertEquals("[ { \"label\": \"Errore: nessuna sessione o sessione scaduta. Devi rifare il login.\", \"value\": \"\" } ]",
				AjaxAutoCBase.errNoSessionJson().generateResponse().contentString());
	}

	/**
	 * The "action" binding's keypath "refresh" resolves against this page once it is the current
	 * component.
	 */
	public static class Page extends WOComponent {
		final WOActionResults result = new XTWOStringResponse("ok");
		public Page(WOContext c) { super(c); }
		public WOActionResults refresh() { return result; }
	}

	@Test
	void actionUrl() {
		NSMutableDictionary<String, WOAssociation> a = new NSMutableDictionary<>();
		a.setObjectForKey(WOAssociation.associationWithKeyPath("refresh"), "action");
		XPAjaxActionUrl url = new XPAjaxActionUrl("XPAjaxActionUrl", a, null);
		WOContext ctx = new WOContext(new WORequest("GET", "/", "HTTP/1.1", null, null, null));
		Page page = new Page(ctx);
		// Without this the action association has no component to resolve "refresh" against.
		ctx._setCurrentComponent(page);
		WOResponse r = new WOResponse();
		url.appendToResponse(r, ctx);
		// appendToResponse writes only the URL text, nothing else.
		assertEquals(ctx.componentActionURL(), r.contentString());
		// handleRequest runs page.refresh and returns that same object, not a copy.
		assertSame(page.result, url.handleRequest(ctx.request(), ctx));
	}
}
