package com.seltevia.Http2;

import static org.junit.Assert.*;

import com.seltevia.General.Cwd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Base64;

import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An HttpServer on 127.0.0.1 and a free port, with its settings files in a temporary directory,
 * asked through plain HTTP requests. Page objects are in com.seltevia.Http2.pages.
 */
public class HttpServerTest {
	@ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
	static HttpServer server;
	static int port;

	/**
	 * Writes the text as ISO-8859-1 under the temporary root, creating parent directories and
	 * overwriting any earlier file of that name.
	 */
	static File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
		return f;
	}

	public static int freePort() throws Exception {
		// Binding port 0 lets the system pick a free port, which is released again when the socket
		// closes so the server can bind it.
		try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
	}

	/** Sends the request head (and body); returns the whole response, "" if the server just closed. */
	public static String request(Socket socket, String head, String body) throws Exception {
		// Reads to end of stream, so the result is whole only once the server closes the
		// connection; the 20 s read timeout throws rather than waiting forever.
		try (Socket s = socket) {
			s.setSoTimeout(20000);
			OutputStream out = s.getOutputStream();
			// The blank line ends the header block and the body follows as given; the caller must
			// supply any Content-Length header.
			out.write((head + "\r\n\r\n" + body).getBytes("ISO-8859-1"));
			out.flush();
			InputStream in = s.getInputStream();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) b.write(buf, 0, n);
			return b.toString("ISO-8859-1");
		}
	}

	static String get(String path, String... headers) throws Exception {
		StringBuilder head = new StringBuilder("GET " + path + " HTTP/1.0");
		for (String h : headers) head.append("\r\n").append(h);
		return request(new Socket("127.0.0.1", port), head.toString(), "");
	}

	static void assertStatus(int status, String response) {
		// Compares the protocol and status code at the start of the status line and ignores the
		// reason phrase.
		assertTrue(response, response.startsWith("HTTP/1.0 " + status));
	}

	@BeforeClass public static void start() throws Exception {
		Cwd.set(tmp.getRoot().getPath());
		// Backslashes become slashes so a Windows path keeps its form in the settings text;
		// classes compiled later into this folder are served as pages.
		write("httpserver.cfg", "PageObjectPackageName=com.seltevia.Http2.pages\nJVMReporting=1\nObjectQueueReporting=1\n"
			+ "XMLDebugging=1\nSessionTimeout=1\nApplicationName=TestApp\n"
			+ "ClassRepository=" + tmp.newFolder("classes").getPath().replace('\\', '/') + "\n");
		write("access.cfg", "secret=1\n");
		// Maps /old.txt onto /docs/a.txt; settingsFiles expects the a.txt text back from it.
		write("virtualhosts.cfg", "* /old.txt replaceURI(/docs/a.txt)\n");
		// A request for /forbidden.txt is closed without any response, which request returns as an
		// empty string.
		write("blockurls.cfg", "close /forbidden.txt\n");
		// Serves /virt from a folder outside Templates; with contenttypes.cfg, the .dat file there
		// is sent as application/x-test.
		write("directory.cfg", "/virt=" + tmp.newFolder("elsewhere").getPath().replace('\\', '/') + "\n");
		write("contenttypes.cfg", "dat=application/x-test\n");
		write("logging.cfg", "w3c.logging=1\n");
		write("elsewhere/b.dat", "data");
		write("Templates/index.html", "<html>start page</html>");
		write("Templates/docs/a.txt", "plain text");
		write("Templates/secret/doc.txt", "secret text");
		// Each Param.get falls back to its default when the parameter is absent, and ifEquals
		// picks one or other from the value of x.
		write("Templates/Hello.html", "<p><% Param.get(name, \"nobody\") %>|<% Param.get(none, \"fallback\") %>|"
			+ "<% Param.ifEquals(x, 1, one, other) %>|<%applicationName%></p>");
		write("XSLTemplates/Report.xml", "<report><item>alpha</item><item>beta</item></report>");
		write("XSLTemplates/Report.xslt", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
			+ "<xsl:output method=\"html\"/><xsl:template match=\"/\"><ul><xsl:for-each select=\"report/item\">"
			+ "<li><xsl:value-of select=\".\"/></li></xsl:for-each></ul></xsl:template></xsl:stylesheet>");
		port = freePort();
		server = new HttpServer(null, port, null, InetAddress.getByName("127.0.0.1"));
		assertTrue(server.start());
	}

	@AfterClass public static void stop() {
		// server is still null if setup failed before building it, and close is skipped then.
		if (server != null) server.close(0);
	}

	@Test public void staticPages() throws Exception {
		String r = get("/");
		assertStatus(200, r);
		assertTrue(r, r.endsWith("<html>start page</html>"));
		r = get("/docs/a.txt");
		assertTrue(r, r.contains("Content-Type: text/plain"));
		assertTrue(r, r.endsWith("plain text"));
		// Copies the Last-Modified value from the first response and sends it back as
		// If-Modified-Since, which must give 304.
		String lm = r.replaceAll("(?s).*Last-Modified: ([^\r\n]*).*", "$1");
		assertStatus(304, get("/docs/a.txt", "If-Modified-Since: " + lm));
		assertStatus(404, get("/docs/none.txt"));
		// A path that climbs out of Templates with .. is refused with 403 rather than served.
		assertStatus(403, get("/docs/../../httpserver.cfg"));
	}

	@Test public void pageObjects() throws Exception {
		String r = get("/Hello.class?name=a%3Cb&x=1");
		assertStatus(200, r);
		// The name a%3Cb arrives URL-encoded and must come out HTML-escaped as a&lt;b.
		assertTrue(r, r.contains("\r\n\r\n<p>a&lt;b|fallback|one|TestApp</p>"));
		assertTrue(get("/Hello.class?x=2").contains("<p>nobody|fallback|other|TestApp</p>"));
		String form = "name=posted&x=1";
		r = request(new Socket("127.0.0.1", port), "POST /Hello.class HTTP/1.0\r\n"
			+ "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: " + form.length(), form);
		assertTrue(r, r.contains("<p>posted|fallback|one|TestApp</p>"));
		assertStatus(404, get("/NoSuchPage.class"));
		// a page class only in the server's class repository
		File source = write("src/com/seltevia/Http2/pages/Extra.java", "package com.seltevia.Http2.pages;\n"
			+ "public class Extra extends com.seltevia.Http2.PageObject {\n"
			+ "  public void processTemplate(com.seltevia.Http2.HttpParams p) throws java.io.IOException {\n"
			+ "    p.request().writeOKResponse(); p.ps().print(\"from repository\"); } }\n");
		// Compiles Extra.java into the ClassRepository folder after the server has started, so the
		// page must be found there at request time.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", new File(tmp.getRoot(), "classes").getPath(),
			"-cp", System.getProperty("java.class.path"), source.getPath()));
		assertTrue(get("/Extra.class").contains("\r\n\r\nfrom repository"));
		r = get("/com.seltevia.Http2.JVMReport.class");
		assertTrue(r, r.contains("Content-Type: text/xml"));
		assertTrue(r, r.matches("(?s).*<JVMReport version=\"1\">.*<Processors >\\d+</Processors>.*"));
		for (String report : new String[] {"/com.seltevia.Http2.ObjectQueueReport.class", "/com.seltevia.Http2.xml.ObjectQueueReport.class"}) {
			r = get(report);
			assertStatus(200, r);
			assertTrue(r, r.contains("Content-Type: text/xml"));
		}
	}

	@Test public void jspPageIsCompiledAndRecompiledWhenChanged() throws Exception {
		File jsp = write("Templates/dir/page.jsp", "<html><%= 6 * 7 %></html>\n");
		String r = get("/dir/page.jsp");
		assertStatus(200, r);
		assertTrue(r, r.contains("<html>42</html>"));
		// The class name joins the path parts with underscores, so dir/page.jsp becomes
		// _dir_page.class under jsp/.
		assertTrue(new File(tmp.getRoot(), "jsp/_dir_page.class").isFile());
		write("Templates/dir/page.jsp", "<html><%= \"changed\" %></html>\n");
		// Moves the modification time 5 s ahead, so the JSP is newer than the class compiled for
		// the first request even when both writes fall in the same second.
		jsp.setLastModified(System.currentTimeMillis() + 5000);
		r = get("/dir/page.jsp");
		assertTrue(r, r.contains("<html>changed</html>"));
	}

	@Test public void xmlPageThroughTransformationQueue() throws Exception {
		String r = get("/Report.class");
		assertStatus(200, r);
		// Whitespace is removed before matching, so indentation in the transformed HTML does not
		// matter.
		assertTrue(r, r.replaceAll("\\s", "").contains("<ul><li>alpha</li><li>beta</li></ul>"));
		// The xml and xslt query flags return the untransformed source document and the
		// stylesheet.
		r = get("/Report.class?xml");
		assertTrue(r, r.contains("Content-Type: text/xml"));
		assertTrue(r, r.contains("<report><item>alpha</item>"));
		assertTrue(get("/Report.class?xslt").contains("<xsl:for-each select=\"report/item\">"));
	}

	@Test public void accessLevelNeedsLoginErrorHookOrBasicAuthentication() throws Exception {
		assertStatus(200, get("/docs/a.txt"));
		// access.cfg gives /secret a level that an anonymous request lacks, so the answer is 401.
		assertStatus(401, get("/secret/doc.txt"));

		// While this hook is registered, the query it returns turns the 401 into a 302 redirect to
		// that location.
		server.registerErrorHook(new ErrorHookInterface() {
			public String errorHookQuery(int status, HttpRequest request, HttpHeader header, String query) {
				return "/Login.class?error=" + status;
			}
		});
		try {
			String r = get("/secret/doc.txt");
			assertStatus(302, r);
			assertTrue(r, r.contains("Location: /Login.class?error=401"));
		}
		finally {
			server.unregisterErrorHook();
		}

		server.registerBasicAuthenticationHandler(new BasicAuthenticationInterface() {
			public String getRealm(HttpRequest request) { return "test"; }
			public boolean checkCredentials(HttpRequest request, String user, String password) {
				return user.equals("admin") && password.equals("pa:ss");
			}
			public HttpSession checkSession(HttpRequest request, String user) { return null; }
		});
		try {
			// The password holds a colon, so success shows that only the first colon separates
			// user from password.
			String good = "Authorization: Basic " + Base64.getEncoder().encodeToString("admin:pa:ss".getBytes());
			String bad = "Authorization: Basic " + Base64.getEncoder().encodeToString("admin:wrong".getBytes());
			assertTrue(get("/secret/doc.txt", good).endsWith("secret text"));
			String r = get("/secret/doc.txt", bad);
			assertStatus(401, r);
			assertTrue(r, r.contains("WWW-Authenticate: Basic realm=\"test\""));
			// A header that is not valid base64 is also answered with 401.
			assertStatus(401, get("/secret/doc.txt", "Authorization: Basic %%%"));
		}
		finally {
			server.registerBasicAuthenticationHandler(null);
		}
	}

	@Test public void sessionOpensAccessUntilItTimesOut() throws Exception {
		// The greedy pattern keeps whatever follows the last sid= in the Login response, trimmed,
		// as the session id.
		String sid = get("/Login.class").replaceAll("(?s).*sid=", "").trim();
		assertNotNull(server.getSession(sid));
		assertTrue(get("/secret/doc.txt?sid=" + sid).endsWith("secret text"));
		// Polls up to 50 × 100 ms for the session to expire under SessionTimeout=1.
		for (int i = 0; i < 50 && server.getSession(sid) != null; i++) Thread.sleep(100);
		assertNull(server.getSession(sid));
		assertStatus(401, get("/secret/doc.txt?sid=" + sid));
	}

	@Test public void settingsFiles() throws Exception {
		String r = get("/virt/b.dat");
		assertTrue(r, r.contains("Content-Type: application/x-test"));
		assertTrue(r, r.endsWith("data"));
		String w3c = "";	// the W3C log (exYYMMDD.log) is written by its own thread
		for (int i = 0; i < 50 && !w3c.contains(" GET /virt/b.dat 200"); i++) {
			Thread.sleep(100);
			// Reads each file in W3CLogFiles, keeping the content of the last one listed, until
			// the entry appears or the loop ends.
			for (File f : new File(tmp.getRoot(), "W3CLogFiles").listFiles()) w3c = new String(Files.readAllBytes(f.toPath()));
		}
		assertTrue(w3c, w3c.contains(" GET /virt/b.dat 200"));
		assertTrue(get("/old.txt").endsWith("plain text"));
		// A closed URL gets no status line at all, so the response text is empty.
		assertEquals("", get("/forbidden.txt"));
		write("blockurls.cfg", "close *.exe\n");	// extension entries alone
		server.reloadURLFilter();
		try {
			assertEquals("", get("/tool.exe"));
		}
		finally {
			write("blockurls.cfg", "close /forbidden.txt\n");
			server.reloadURLFilter();
		}
		write("address.cfg", "deny = 127.0.0.1\nallow *\n");
		server.loadAddressRestrictions();
		try {
			assertStatus(403, get("/docs/a.txt"));
		}
		finally {
			write("address.cfg", "allow *\n");
			server.loadAddressRestrictions();
		}
		assertStatus(200, get("/docs/a.txt"));
	}

	@Test public void multipartUpload() throws Exception {
		String body = "--XyZ\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nhello\r\n"
			+ "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
			+ "Content-Type: text/plain\r\n\r\nline1\r\nline2\r\n--XyZ--\r\n";
		String r = request(new Socket("127.0.0.1", port), "POST /Upload.class HTTP/1.0\r\nContent-Type: multipart/form-data; boundary=XyZ\r\n"
			+ "Content-Length: " + body.length(), body);
		assertStatus(200, r);
		// The page echoes the note field, the uploaded file name and the file content, keeping the
		// CRLF between the two lines.
		assertTrue(r, r.contains("\r\n\r\nhello|a.txt|line1\r\nline2\r\n"));
	}

	@Test public void putWithoutContentLengthKeepsTheExistingFile() throws Exception {
		File f = write("Templates/docs/put.txt", "old text");
		// A listener is registered so that PUT is permitted at all; even then, a request without
		// Content-Length must get 411.
		VetoableHttpMethodListener allow = new VetoableHttpMethodListenerSupport(server, null);
		server.addVetoableHttpMethodListener(HttpRequest.Method_PUT, allow);
		try {
			assertStatus(411, request(new Socket("127.0.0.1", port), "PUT /docs/put.txt HTTP/1.0", ""));
		}
		finally {
			server.removeVetoableHttpMethodListener(HttpRequest.Method_PUT, allow);
		}
		// The file still holds its old text, so the refused PUT did not touch it.
		assertEquals("old text", new String(Files.readAllBytes(f.toPath())));
	}
}
