/*
 * Wraps a CalDAV HTTP client around one user's area on a server: each constructor stores
 * credentials, host, optional port and protocol, builds webDavRoot as the given root plus the user
 * name and a slash, then calls init, which registers preemptive credentials, timeouts and the host
 * configuration every request uses. Relative names become full paths through fullPathFor.
 * Calendars, events, to-dos and vCards are serialized into an in-memory buffer and sent by the
 * shared stream put, which picks the content type. GET helpers turn bad statuses into CalDAV4J
 * exceptions before reading the body, while del and mkdir wrap failures in RuntimeException.
 */
package it.belmedor.xpc.caldav;

import com.Ostermiller.util.CircularByteBuffer;

import it.belmedor.xpc.props.XPM_PrefValues;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.validate.ValidationException;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.component.VToDo;
import net.fortuna.ical4j.vcard.VCard;
import net.fortuna.ical4j.vcard.VCardBuilder;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.osaf.caldav4j.exceptions.CalDAV4JException;
import org.osaf.caldav4j.exceptions.CalDAV4JProtocolException;
import org.osaf.caldav4j.methods.CalDAV4JMethodFactory;
import org.osaf.caldav4j.methods.GetMethod;
import org.osaf.caldav4j.methods.HttpClient;
import org.osaf.caldav4j.methods.MkCalendarMethod;
import org.osaf.caldav4j.methods.PropFindMethod;
import org.osaf.caldav4j.methods.PutMethod;
import org.osaf.caldav4j.model.request.CalDAVProp;
import org.osaf.caldav4j.util.MethodUtil;

@Deprecated
public class  XPCaldavClient extends HttpClient
{
	/**
	 * Type codes for put(InputStream, int, String); any value other than _PUT_TYPE_VCARD is sent
	 * as a calendar.
	 */
	public static final int		_PUT_TYPE_VCARD = 0;
	public static final int		_PUT_TYPE_CALENDAR = 1;
	
	/**
	 * Used only by the three-argument constructor, which appends the user name to it.
	 */
	protected static final String	defaultWebDavBasePath = "/caldav.php/";
	
	protected String host;
	/**
	 * Kept by the constructors without a port; only the protocol constructor changes it, to 443
	 * for https.
	 */
	protected int port = 80;
	protected String protocol;
	protected String webDavRoot;

	protected String userName;
	protected String password;
	
	/**
	 * Filled in by init and passed to every executeMethod call here, so each request object needs
	 * only a path.
	 */
	protected HostConfiguration hostConfig = new HostConfiguration();
	
	public CalDAV4JMethodFactory methodFactory = new CalDAV4JMethodFactory();
	
	/**
	 * E.g. user "bob" gives "/caldav.php/bob/"; protocol stays null here, so init picks http on
	 * port 80.
	 */
	public XPCaldavClient (String serverUserName, String serverPassword,
			String serverHost)
	{
		userName = serverUserName;
		password = serverPassword;
		host = serverHost;
		webDavRoot = defaultWebDavBasePath + serverUserName + "/";
		init();
	}
	
	public XPCaldavClient (String serverUserName, String serverPassword,
			String serverHost, String serverWebDavRoot)
	{
		userName = serverUserName;
		password = serverPassword;
		host = serverHost;
		// A slash is added only when missing, so "/dav" and "/dav/" both give "/dav/bob/".
		if (serverWebDavRoot.endsWith("/")) {
			webDavRoot = serverWebDavRoot + serverUserName + "/";
		} else {
			webDavRoot = serverWebDavRoot + "/" + serverUserName + "/";
		}
		init();
	}

	public XPCaldavClient (String serverHost, // e.g. "dav.yourdomain.com"
			String serverProtocol, // e.g. "http"
			String serverWebDavRoot, // e.g. "/caldav.php/"
			String serverUserName,
			String serverPassword)
	{
		userName = serverUserName;
		password = serverPassword;
		host = serverHost;
		protocol = serverProtocol;
		// Only https changes the port, and any other protocol keeps 80; serverProtocol must be
		// non-null here, unlike the other constructors.
		if (protocol.equalsIgnoreCase("https")) port = 443;
		if (serverWebDavRoot.endsWith("/")) {
			webDavRoot = serverWebDavRoot + serverUserName + "/";
		} else {
			webDavRoot = serverWebDavRoot + "/" + serverUserName + "/";
		}
		init();
	}
	
	public XPCaldavClient (String serverHost, // e.g. "dav.yourdomain.com"
			int serverPort, // e.g. "80"
			String serverProtocol, // e.g. "http"
			String serverWebDavRoot, // e.g. "/caldav.php/"
			String serverUserName,
			String serverPassword)
	{
		userName = serverUserName;
		password = serverPassword;
		host = serverHost;
		// The port is used as given, even for https.
		port = serverPort;
		protocol = serverProtocol;
		if (serverWebDavRoot.endsWith("/")) {
			webDavRoot = serverWebDavRoot + serverUserName + "/";
		} else {
			webDavRoot = serverWebDavRoot + "/" + serverUserName + "/";
		}
		
		init();
	}
	
	/**
	 * Must run after the fields are set, since it reads userName, password, host, port and
	 * protocol; a null protocol becomes http before the host configuration is built.
	 */
	protected void init() {
		setCredentials(userName, password);
		HttpConnectionManagerParams parms = getHttpConnectionManager().getParams();
		parms.setSoTimeout(XPM_PrefValues.dfltCaldavClientSocketTimeout());
		parms.setConnectionTimeout(XPM_PrefValues.dfltCaldavClientConnectionTimeout());
		if (protocol == null) protocol = "http";
		hostConfig.setHost(host, port, protocol);
	}
	
	// Getters 

	public String getCalDavServerHost() {
		return host;
	}
	
	public int getCalDavServerPort() {
		return port;
	}
	
	public String getCalDavSeverProtocol() {
		return protocol;
	}
	
	public String getCalDavSeverWebDAVRoot() {
		return webDavRoot;
	}
	
	public void setCalDavSeverWebDAVRoot(String serverWebDavRoot) {
		// Unlike the constructors, no user name is appended: the value is used as is with a
		// trailing slash ensured, e.g. "/dav" gives "/dav/".
		if (serverWebDavRoot.endsWith("/")) {
			webDavRoot = serverWebDavRoot;
		} else {
			webDavRoot = serverWebDavRoot + "/";
		}
	}

	public String getCalDavSeverUsername() {
		return userName;
	}
	
	public String getCalDavSeverPassword() {
		return password;
	}
	
	// Setters
	
	protected void setCredentials(String user, String pass) {
		Credentials credentials = new UsernamePasswordCredentials(user, pass);
		// Preemptive mode sends the credentials with the first request; AuthScope.ANY applies them
		// to any host and realm.
		this.getParams().setAuthenticationPreemptive(true);
		this.getState().setCredentials(AuthScope.ANY, credentials);
	}

	protected Calendar getCalendarResource(String resourceName) {
		CalendarBuilder cb = new CalendarBuilder();
		// Any exception while building, including from an unreadable or absent resource, yields
		// null instead of propagating; the stream is closed either way.
		try (InputStream stream = this.getClass().getClassLoader().getResourceAsStream(resourceName)) {
			return cb.build(stream);
		} catch (Exception e) {
			return null;
		}
	}
	
		
	public int put(VEvent event, String collectionName)
	throws ValidationException, IOException
	{
		Calendar cal = XPCaldavHelper.createCalendar();
		cal.getComponents().add(event);
		// The event must carry a UID property; e.g. collection "home" and UID "abc" give
		// webDavRoot + "home/abc.ics".
		String path = collectionName + "/" + event.getProperty("UID").getValue() + ".ics";
		return put(cal, fullPathFor(path));
	}
	
	public int put(VToDo todo, String collectionName)
	throws ValidationException, IOException
	{
		Calendar cal = XPCaldavHelper.createCalendar();
		cal.getComponents().add(todo);
		String path = collectionName + "/" + todo.getProperty("UID").getValue() + ".ics";
		return put(cal, fullPathFor(path));
	}
	
	public int put(VCard vCard, String path)
	throws ValidationException, IOException
	{
		CircularByteBuffer cbb = new CircularByteBuffer(CircularByteBuffer.INFINITE_SIZE);
		OutputStreamWriter osw = new OutputStreamWriter(cbb.getOutputStream(), "UTF-8");
		try {
			// Validation runs first, so an invalid vCard throws ValidationException before any
			// request; path is used as given, not passed through fullPathFor.
			vCard.validate();
			osw.write(vCard.toString());
			osw.close();
			return put(cbb.getInputStream(), _PUT_TYPE_VCARD, path);
		} finally {
			// The writer and both ends of the buffer are closed in finally, whether the request
			// succeeded or threw.
			osw.close();
			cbb.getOutputStream().close();
			cbb.getInputStream().close();
		}
	}
	
	
	public int put(Calendar calendar, String path)
	throws ValidationException, IOException
	{
		CircularByteBuffer cbb = new CircularByteBuffer(CircularByteBuffer.INFINITE_SIZE);
		try {
			CalendarOutputter calendarOutputter = new CalendarOutputter();
			calendarOutputter.output(calendar, cbb.getOutputStream());
			// path is used as given; the VEvent and VToDo overloads resolve theirs through
			// fullPathFor before calling here.
			return put(cbb.getInputStream(), _PUT_TYPE_CALENDAR, path);
		} finally {
			cbb.getOutputStream().close();
			cbb.getInputStream().close();
		}
	}

	public int put(InputStream is, int type, String path)
	throws FileNotFoundException
	{
		String mime;
		PutMethod	put = methodFactory.createPutMethod();
		put.setRequestEntity(new InputStreamRequestEntity(is));
		// Unknown type codes fall through to the calendar MIME type.
		switch (type) {
		case _PUT_TYPE_VCARD:
			mime = "text/vcard; charset=UTF-8";
			break;
		case _PUT_TYPE_CALENDAR:
		default:
			mime = "text/calendar; charset=UTF-8";
			break;
		}
		put.addRequestHeader("Content-Type", mime);
		put.setPath(path);
		try {
			// The HTTP status is returned rather than checked, so a rejected upload shows only in
			// the code; transport errors become RuntimeException.
			return executeMethod(hostConfig, put);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public Calendar getCalendar(String path) 
	throws HttpException, IOException, CalDAV4JException, ParserException
	{
		GetMethod	get = methodFactory.createGetMethod();
		get.setPath(path);
		this.executeMethod(hostConfig, get);
		// Non-success statuses raise CalDAV4J exceptions here, so the body is parsed only for a
		// successful response.
		MethodUtil.StatusToExceptions(get);
		return get.getResponseBodyAsCalendar();
	}

	public VCard getVCard(String path) 
	throws HttpException, IOException, CalDAV4JException, ParserException
	{
		GetMethod	get = methodFactory.createGetMethod();
		get.setPath(path);
		this.executeMethod(hostConfig, get);
		MethodUtil.StatusToExceptions(get);
		
		InputStream stream = null;
		String contentType = null;
		try {
			Header header = get.getResponseHeader("Content-Type");
			contentType = header.getValue();
			// Only text/vcard or text/x-vcard bodies are parsed; any other type falls through to
			// the protocol exception below.
			if (   contentType.startsWith("text/vcard") 
				|| contentType.startsWith("text/x-vcard"))
			{
				stream = get.getResponseBodyAsStream();
				VCardBuilder vcb = new VCardBuilder(stream);
				return vcb.build();
			}
		} catch (IOException e) {
			// An IOException after the body stream was opened becomes a CalDAV4JException; one
			// before that ends in the content-type exception.
			if (stream != null) {
				throw new CalDAV4JException(
					"Error retrieving and parsing server response at " + path , e);
			}
		}
		throw new CalDAV4JProtocolException(
				"Expected content-type text/[x-]vcard. Was: " + contentType);
	}

	public String getString(String path) 
	throws HttpException, IOException, CalDAV4JException, ParserException
	{
		GetMethod	get = methodFactory.createGetMethod();
		get.setPath(path);
		this.executeMethod(hostConfig, get);
		MethodUtil.StatusToExceptions(get);
		return get.getResponseBodyAsString();
	}
	
	public PropFindMethod propfindMethodForPath(String path) {
		PropFindMethod pfm = methodFactory.createPropFindMethod();
		pfm.setPath(path);
		return pfm;
	}
	
	public InputStream getInputStream(String path) 
	throws HttpException, IOException, CalDAV4JException, ParserException
	{
		GetMethod	get = methodFactory.createGetMethod();
		get.setPath(path);
		this.executeMethod(hostConfig, get);
		MethodUtil.StatusToExceptions(get);
		return get.getResponseBodyAsStream();
	}
	
	public void del(String path) {
		// Built directly rather than through methodFactory; the status code is ignored, so only
		// thrown errors surface, wrapped in RuntimeException.
		DeleteMethod delete = new DeleteMethod();
		delete.setPath(path);
		try {
			this.executeMethod(hostConfig, delete);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public void mkdir(String path) {
		// As with del, only thrown errors surface; the response status is not examined.
		MkCalendarMethod mk = new MkCalendarMethod();
		mk.setPath(path);
		try {
			this.executeMethod(hostConfig, mk);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public void testCollectionExists(String collectionName)
	throws CalDAV4JException, HttpException, IOException
	{
		PropFindMethod method = new PropFindMethod();
		// Depth 0 queries only the collection itself, and a null name checks webDavRoot; absence
		// shows up as an exception from StatusToExceptions, not a return value.
		method.setDepth(0);
		method.setPropFindRequest(new CalDAVProp("D",""));
		if (collectionName == null)
			method.setPath(webDavRoot);
		else method.setPath(webDavRoot + collectionName + "/");
		this.executeMethod(hostConfig, method);
		MethodUtil.StatusToExceptions(method);		
	}
	
	/**
	 * Updates the socket timeouts.
	 * @param socketTimeoutMillis The timeout is in milliseconds. Set <0 to leave the value unchanged.
	 * @param connectionTimeoutMillis The timeout is in milliseconds. Set <0 to leave the value unchanged.
	 */
	public void setTimeouts(int socketTimeoutMillis, int connectionTimeoutMillis) {
		HttpConnectionManagerParams parms = this.getHttpConnectionManager().getParams();
		// Zero counts as a value and is applied; only negatives leave a setting unchanged.
		if (socketTimeoutMillis >= 0) parms.setSoTimeout(socketTimeoutMillis);
		if (connectionTimeoutMillis >= 0) parms.setConnectionTimeout(connectionTimeoutMillis);
	}

	
	/**
	 * Reports only whether del threw, so a non-success status still returns true.
	 */
	public boolean delete(String path) {
		try {
			del(path);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	protected String fullPathFor(String relativePath) {
		// A leading slash is dropped so it does not double the root's trailing one: "/home" and
		// "home" both give webDavRoot + "home"; null or "/" give webDavRoot itself.
		if (relativePath != null && !relativePath.equals("/")) {
			if (relativePath.startsWith("/")) {
				return webDavRoot + relativePath.substring(1);
			} else {
				return webDavRoot + relativePath;
			}
		}
		return webDavRoot;
	}
	
	public String collectionsPath() {
		return webDavRoot;
	}
	
	public VEvent getEvent(String collectionName, String uid)
	throws HttpException, IOException, CalDAV4JException, ParserException
	{
		// The whole collection path is fetched as one calendar and the component picked by UID;
		// null when absent or of another type.
		Calendar cal = getCalendar(fullPathFor(collectionName));
		return XPCaldavHelper.getEvent(cal, uid);
	}
	
	public VToDo getToDo(String collectionName, String uid)
	throws HttpException, IOException, CalDAV4JException, ParserException
	{
		Calendar cal = getCalendar(fullPathFor(collectionName));
		return XPCaldavHelper.getToDo(cal, uid);
	}

}
