/*
 * Runs the program's Login and Menu handlers on a private HttpServer bound to the loopback
 * address, with the working directory moved to a temporary folder. That folder holds copies of the
 * menu definition and the two templates. User data lives in an in-memory preferences tree
 * installed as Main.prefs, and user bob exists before any test. Each test sends raw HTTP/1.0
 * requests over a socket and checks the returned text. stop() closes the server, clears Main.prefs
 * and restores the previous working directory.
 */
package BralaLio.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import BralaLio.Main;
import BralaLio.UserManager;

import com.seltevia.General.CSMessageDigest;
import com.seltevia.General.Cwd;
import com.seltevia.Http2.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.AbstractPreferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program's Login and Menu pages with their shipped templates and menu definition, on a web
 * server of their own (no Main, so no expiry), with a user in the preferences.
 */
public class HandlerTest
{
	/**
	 * Shared by all tests, because the copied templates and the server live for the whole class.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder ();

	private static HttpServer server;
	/**
	 * The working directory as it was before start(), restored in stop() so later test classes see
	 * it unchanged.
	 */
	private static String cwd;

	@BeforeClass
	public static void start () throws Exception
	{
		cwd = Cwd.get ();
		Cwd.set (tmp.getRoot ().getPath ());
		// Each resource is copied under the same relative path inside the temporary folder, which
		// is now the working directory.
		for (String name : new String[] { "menu.cfg", "Templates/handler/Login.html", "Templates/handler/Menu.html" })
		{
			File f = new File (tmp.getRoot (), name);
			f.getParentFile ().mkdirs ();
			try (InputStream in = HandlerTest.class.getResourceAsStream ("/" + name))
			{
				Files.copy (in, f.toPath ());
			}
		}
		// Called only after menu.cfg has been copied into place.
		Menu.initialize ();
		// The in-memory tree must be installed before createUser, so the user is written there.
		Main.prefs = new MemoryPreferences (null, "");
		UserManager.get ().createUser ("bob", "pw", false);
		// Port 0 makes the system choose a free port. The socket is closed again so the server can
		// bind that port.
		int port;
		try (ServerSocket s = new ServerSocket (0))
		{
			port = s.getLocalPort ();
		}
		server = new HttpServer (null, port, null, InetAddress.getByName ("127.0.0.1"));
		// The test class cannot run without the server, so a failed start stops it here.
		assertTrue (server.start ());
	}

	@AfterClass
	public static void stop () throws Exception
	{
		// Null when start() failed before the server was created.
		if (server != null)
			server.close (0);
		Main.prefs = null;
		Cwd.set (cwd);
	}

	// Preferences in memory (the program's store is one file per process, which other tests use).
	private static class MemoryPreferences extends AbstractPreferences
	{
		/**
		 * Holds this node's keys and values, with no backing file.
		 */
		private final Map<String, String> values = new HashMap<> ();

		MemoryPreferences (AbstractPreferences parent, String name)
		{ super (parent, name); }

		protected void putSpi (String key, String value) { values.put (key, value); }
		protected String getSpi (String key) { return values.get (key); }
		protected void removeSpi (String key) { values.remove (key); }
		protected void removeNodeSpi () { }
		protected String[] keysSpi () { return values.keySet ().toArray (new String[0]); }
		protected String[] childrenNamesSpi () { return new String[0]; }
		/**
		 * Each child is a new, empty in-memory node. Persistence hooks such as flush and sync have
		 * nothing to write.
		 */
		protected AbstractPreferences childSpi (String name) { return new MemoryPreferences (this, name); }
		protected void syncSpi () { }
		protected void flushSpi () { }
	}

	private static String request (String head, String body) throws Exception
	{
		// HTTP/1.0 lets the reader run until the server closes the connection. The 20-second
		// timeout turns a hung server into a failed test instead of a blocked one.
		try (Socket s = new Socket ("127.0.0.1", server.getPort ()))
		{
			s.setSoTimeout (20000);
			OutputStream out = s.getOutputStream ();
			// The blank line ends the headers. ISO-8859-1 maps one character to one byte, so
			// form.length() in login() equals the body's byte count.
			out.write ((head + "\r\n\r\n" + body).getBytes ("ISO-8859-1"));
			ByteArrayOutputStream b = new ByteArrayOutputStream ();
			InputStream in = s.getInputStream ();
			for (int c = in.read (); c >= 0; c = in.read ())
				b.write (c);
			return b.toString ("ISO-8859-1");
		}
	}

	private static String login (String form) throws Exception
	{
		return request ("POST /BralaLio.handler.Login.class HTTP/1.0\r\nContent-Type: application/x-www-form-urlencoded\r\n"
			+ "Content-Length: " + form.length (), form);
	}

	@Test
	public void loginShowsTheErrorAndLogsInAcceptedUsers () throws Exception
	{
		// The error text contains '<' and '>', and the page must show them escaped.
		String r = request ("GET /BralaLio.handler.Login.class?loginerror&reloadtree&reloadmenu&error=Not%20<allowed> HTTP/1.0", "");
		assertTrue (r, r.contains ("Not &lt;allowed&gt;") && r.contains ("name=\"password\""));
		r = login ("user=bob&password=wrong");
		assertTrue (r, r.contains ("Wrong user name or password"));
		assertTrue (r, login ("user=carol&password=pw").contains ("Wrong user name or password"));
		r = login ("user=bob&password=pw");
		assertTrue (r, r.startsWith ("HTTP/1.0 302"));
		// Extracts the session id from the Location header of the 302 reply, then checks that this
		// session is logged in as bob.
		String sid = r.replaceAll ("(?s).*Location: index.asp\\?sid=([^\r\n]*).*", "$1");
		assertTrue (r, server.getSession (sid).isLoggedIn ());
		assertEquals ("bob", server.getSession (sid).get ("user"));
	}

	// The same password is stored differently for each user; a plain digest stored before salting
	// still logs in.
	@Test
	public void passwordsAreStoredSalted () throws Exception
	{
		UserManager.get ().createUser ("ann", "pw", false);
		String stored = Main.prefs.node ("users/ann").get ("password", "");
		// bob and ann have the same password, yet their stored values must differ.
		assertTrue (stored, !stored.equals (Main.prefs.node ("users/bob").get ("password", "")));
		assertTrue (login ("user=ann&password=pw").startsWith ("HTTP/1.0 302"));
		// Stores an unsalted SHA-256 digest directly, the form the comment above calls a plain
		// digest stored before salting.
		Main.prefs.node ("users/dan").put ("password", CSMessageDigest.getPwdDigest ("SHA-256", "pw"));
		assertTrue (login ("user=dan&password=pw").startsWith ("HTTP/1.0 302"));
		assertTrue (login ("user=dan&password=wrong").contains ("Wrong user name or password"));
	}

	// A page of the user's own with the handlers' macros: they output nothing while expired.
	@Test
	public void handlerMacrosOutputNothingWhileExpired () throws Exception
	{
		// The template calls three handler macros in brackets: the menu tree, the SnmpThreads
		// setting and the login error.
		Files.write (new File (tmp.getRoot (), "Templates/own.asp").toPath (), ("[<% BralaLio.handler.Menu.tree() %>]"
			+ "[<% BralaLio.handler.OptionsPerformance.setting(SnmpThreads) %>][<% BralaLio.handler.Login.error() %>]").getBytes ());
		String r = request ("GET /own.asp?error=denied HTTP/1.0", "");
		// Not expired: the tree contains the Home link, the setting prints 4, and the error comes
		// from the query string.
		assertTrue (r, r.contains (">Home</a>") && r.contains ("][4][denied]"));
		HtmlHandler.setExpiration (true);
		try
		{
			r = request ("GET /own.asp?error=denied HTTP/1.0", "");
			assertTrue (r, r.contains ("[][][]"));
		}
		finally
		{
			// Expiration is static state, so it is reset even when the assertion fails, to keep
			// the other tests unaffected.
			HtmlHandler.setExpiration (false);
		}
	}

	@Test
	public void menuRendersTheDefinedTree () throws Exception
	{
		String r = request ("GET /BralaLio.handler.Menu.class HTTP/1.0", "");
		assertTrue (r, r.contains ("href=\"welcome.html\" target=\"main\">Home</a>"));
		// Options is collapsed at first, so its child Performance is absent.
		assertTrue (r, r.contains ("nowrap>Options</td>") && !r.contains ("Performance"));
		// opening "Options" (its id is the hex code of its name) shows its child
		r = request ("GET /BralaLio.handler.Menu.class?tree_ac=o&tree_id=4f7074696f6e73 HTTP/1.0", "");
		assertTrue (r, r.contains ("href=\"BralaLio.handler.OptionsPerformance.class\" target=\"main\">Performance</a>"));
	}
}
