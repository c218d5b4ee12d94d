/*
 * Packs target/classes into a jar once per test class, copies it into a fresh working directory
 * for each test, and launches it as a separate JVM on a free port. Output is gathered by a daemon
 * reader thread into a shared StringBuffer. Tests then type console commands, fetch pages over
 * HTTP and inspect the files the program writes. The start, command and quit helpers depend on the
 * process, output, console and port fields set by the latest start, so a test must call start
 * before them. The After method force-kills every process still running.
 */
package BralaLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seltevia.General.Config;
import com.seltevia.General.EncryptedConfig;
import com.seltevia.SnmpPackage.SnmpdRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program as a user does: java -jar snmp-monitor.jar in a working directory that holds
 * the jar, on a free port, driven through its console and HTTP.
 */
public class MainTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder ();

	private static File jar;

	/**
	 * Every process launched through run, including short-lived -h and -stop runs, so kill can end
	 * any that outlive a failed assertion.
	 */
	private final List<Process> started = new ArrayList<> ();
	private Process process;
	private StringBuffer output;
	private PrintStream console;
	private int port;

	// The program's jar as the build packs it: target/classes with Main as its main class.
	@BeforeClass
	public static void packJar () throws IOException
	{
		// The relative path target/classes assumes the tests run from the project root.
		jar = File.createTempFile ("snmp-monitor", ".jar");
		jar.deleteOnExit ();
		Manifest mf = new Manifest ();
		mf.getMainAttributes ().putValue ("Manifest-Version", "1.0");
		mf.getMainAttributes ().putValue ("Main-Class", "BralaLio.Main");
		Path classes = Paths.get ("target/classes");
		try (JarOutputStream out = new JarOutputStream (new FileOutputStream (jar), mf);
			Stream<Path> files = Files.walk (classes))
		{
			// Files.walk visits a directory before its contents, so each directory entry is
			// written ahead of the files inside it.
			for (Path p : (Iterable<Path>)files::iterator)
			{
				if (p.equals (classes))
					continue;
				// Jar entry names always use '/', so the platform separator is replaced, and
				// directory entries get a trailing slash.
				String name = classes.relativize (p).toString ().replace (File.separatorChar, '/');
				out.putNextEntry (new JarEntry (Files.isDirectory (p) ? name + "/" : name));
				if (!Files.isDirectory (p))
					Files.copy (p, out);
				out.closeEntry ();
			}
		}
	}

	@After
	public void kill ()
	{
		for (Process p : started)
			p.destroyForcibly ();
	}

	// A working directory with the program's jar.
	private File workDir () throws IOException
	{
		File dir = tmp.newFolder ("work");
		Files.copy (jar.toPath (), new File (dir, "snmp-monitor.jar").toPath ());
		return dir;
	}

	@Test
	public void firstStartInstallsCompilesAndServesSecondInstallsNothing () throws Exception
	{
		File dir = workDir ();
		start (dir);
		assertTrue (output.indexOf ("Installing resources...") >= 0);
		assertTrue (new File (dir, "Templates/handler/Login.html").isFile ());
		assertTrue (new File (dir, "httpserver.cfg").isFile ());
		// The version string comes from the test package's Version class and must equal the one
		// the program stores in its preferences file on first start.
		assertEquals (Version.getVersion (), prefs (dir).getProperty ("/info/version//version"));
		assertTrue (new String (Files.readAllBytes (new File (dir, "mibs.txt").toPath ())).contains ("SYSTEM-GROUP-MIB"));
		assertTrue (output.indexOf ("Server listens on port " + port) >= 0);
		assertTrue (output.indexOf ("THIS IS EVALUATION-ONLY VERSION") >= 0);
		String[] page = get ("/");
		assertEquals ("200", page[0]);
		assertTrue (page[2].contains ("index.asp"));
		quit ();

		// The edited page must be served unchanged on the second start, which shows the resources
		// are not reinstalled over files already there.
		Files.write (new File (dir, "Templates/welcome.html").toPath (), "edited".getBytes ());
		start (dir);
		assertTrue (output.indexOf ("Installing resources...") < 0);
		assertTrue (output.indexOf ("Compiling all MIB files") < 0);
		assertEquals ("edited", get ("/welcome.html")[2]);
		quit ();
	}

	@Test
	public void consoleCommands () throws Exception
	{
		File dir = workDir ();
		start (dir);
		command ("v", "Main - build " + Version.getBuild ());
		command ("r", "Configuration has been reloaded.");
		command ("compile", "SYSTEM-GROUP-MIB compiled OK");
		// without mibs/ nothing is compiled, not even a MIB in the working directory
		File mib = new File (dir, "mibs/SYSTEM-GROUP-MIB.txt");
		// The MIB is moved rather than deleted so a MIB file still sits in the working directory;
		// the next compile must not pick it up.
		Files.move (mib.toPath (), new File (dir, "STRAY-MIB.txt").toPath ());
		for (File f : mib.getParentFile ().listFiles ())
			f.delete ();
		mib.getParentFile ().delete ();
		command ("compile", "is not a directory.");
		assertTrue (output.indexOf ("STRAY-MIB") < 0);
		command ("wcfg", "ApplicationName       = SNMP monitoring server");
		command ("wse", "Sessions:");
		// Works only because run passes the system property that enables console commands over
		// HTTP.
		assertTrue (get ("/com.seltevia.ConsoleApplication.Command.class?cmd=v")[2].contains ("Main - build " + Version.getBuild ()));
		quit ();
		assertTrue (output.indexOf ("Stopping...") >= 0);
		assertTrue (new String (Files.readAllBytes (new File (dir, "server.1.log").toPath ())).contains ("Log closed"));
	}

	@Test
	public void helpAndStop () throws Exception
	{
		File dir = workDir ();
		Process help = run (dir, "-h");
		StringBuffer usage = collect (help);
		assertTrue (help.waitFor (30, TimeUnit.SECONDS));
		assertTrue (usage.toString (), usage.indexOf ("-stop [<timeout-seconds>] ... stops a running instance") >= 0);
		// Printing usage must not install resources into the working directory.
		assertFalse (new File (dir, "Templates").exists ());

		start (dir);
		Process stop = run (dir, "-stop", "30");
		StringBuffer stopped = collect (stop);
		// Allows ten seconds beyond the 30-second timeout given to -stop, so a stop that uses the
		// full timeout still passes.
		assertTrue (stop.waitFor (40, TimeUnit.SECONDS));
		assertTrue (process.waitFor (10, TimeUnit.SECONDS));
		assertTrue (stopped.toString (), stopped.indexOf ("Stopped within timeout.") >= 0);
	}

	@Test
	public void unauthorizedGoesToLoginAndPagesShowExpiry () throws Exception
	{
		File dir = workDir ();
		start (dir);
		String[] page = get ("/BralaLio.handler.OptionsPerformance.class");
		assertEquals ("302", page[0]);
		assertTrue (page[1], page[1].startsWith ("/BralaLio.handler.Login.class?loginerror&reloadtree&reloadmenu&error="));
		// also from below a directory
		Files.write (new File (dir, "access.cfg").toPath (), "private=1\n".getBytes (), StandardOpenOption.APPEND);
		command ("winit", "Web server configuration reloaded");
		assertTrue (get ("/private/x.txt")[1].startsWith ("/BralaLio.handler.Login.class?loginerror"));
		page = get ("/BralaLio.handler.Login.class?loginerror&reloadtree&reloadmenu&error=denied");
		assertEquals ("200", page[0]);
		assertTrue (page[2], page[2].contains ("The evaluation period has expired"));
		assertTrue (get ("/BralaLio.handler.Menu.class")[2].contains ("The evaluation period has expired"));
		quit ();
	}

	// Files of an older version: users with encrypted passwords, their hosts, the old settings.
	@Test
	public void upgradeFromOldFiles () throws Exception
	{
		File dir = workDir ();
		// Writes the older file formats the program migrates: a users file, a passwords file, a
		// per-user host configuration and application settings.
		EncryptedConfig usr = new EncryptedConfig (new File (dir, "usr.ini"));
		usr.put ("alice", "1070000000000");
		usr.save ();
		EncryptedConfig pwd = new EncryptedConfig (new File (dir, "pwd.ini"));
		pwd.put ("alice", "secret");
		pwd.save ();
		Config cfg = new Config (new File (dir, "config4_alice.cfg"));
		cfg.put ("address0", "127.0.0.1");
		cfg.put ("readcommunity4address_127.0.0.1", "pub");
		cfg.put ("snmpversion4address_127.0.0.1", 2);
		cfg.put ("mibs4address_127.0.0.1", "SYSTEM-GROUP-MIB");
		cfg.put ("address", "127.0.0.1");
		cfg.save ();
		Config app = new Config (new File (dir, "application.cfg"));
		app.put ("SnmpThreads", 2);
		app.put ("AdministrativeContact", "<a href=\"mailto:admin@example.org\">admin</a>");
		app.save ();

		start (dir);
		quit ();
		Properties p = prefs (dir);
		// Only checks that some password was stored, because its stored form is not compared with
		// the plain text.
		assertTrue (p.getProperty ("/users/alice//password").length () > 0);
		assertEquals ("true", p.getProperty ("/users/alice//loggedInBefore"));
		assertEquals ("127.0.0.1", p.getProperty ("/users/alice//defaultHost"));
		assertEquals ("pub", p.getProperty ("/users/alice/hosts/127.0.0.1//readCommunity"));
		assertEquals ("2", p.getProperty ("/users/alice/hosts/127.0.0.1//snmpVersion"));
		assertEquals ("SYSTEM-GROUP-MIB", p.getProperty ("/users/alice/hosts/127.0.0.1//mibs"));
		assertEquals ("2", p.getProperty ("/options/performance//SnmpThreads"));
		// The old contact was an HTML mailto link; after migration only the address remains.
		assertEquals ("admin@example.org", p.getProperty ("/info//adminContact"));
		for (String old : new String[] { "usr.ini", "pwd.ini", "config4_alice.cfg", "application.cfg" })
			assertFalse (old, new File (dir, old).exists ());
	}

	@Test
	public void unreadableMenuDefinitionStopsTheStart () throws Exception
	{
		File dir = workDir ();
		start (dir);
		quit ();
		new File (dir, "menu.cfg").delete ();
		// With menu.cfg deleted, the program must end on its own within 30 seconds without
		// printing its browser hint, leaving the reason in its log.
		Process p = run (dir, "-p", "" + port, "-d", dir.getPath ());
		StringBuffer out = collect (p);
		assertTrue (p.waitFor (30, TimeUnit.SECONDS));
		assertTrue (out.toString (), out.indexOf ("In your browser") < 0);
		String log = new String (Files.readAllBytes (new File (dir, "application.1.log").toPath ()));
		assertTrue (log, log.contains ("Cannot read the menu definition"));
	}

	// A graph defined under Graphs/<user>/ before the start: its variable, the agent's sysUpTime,
	// is polled at v2c (the agent answers its community only at v2c), logged and drawn, and the
	// image is served by the graph image hook, also as RemoteImage.jpg. Guest graphs go at start.
	@Test
	public void graphsArePolledLoggedAndServed () throws Exception
	{
		// The agent answers only the v2only community at v2c and grants read access to the whole
		// tree from .1.
		SnmpdRunner agent = new SnmpdRunner ("com2sec v2user 127.0.0.1 v2only", "group v2group v2c v2user",
			"view all included .1", "access v2group \"\" any noauth exact all none none");
		try
		{
			File dir = workDir ();
			EncryptedConfig usr = new EncryptedConfig (new File (dir, "usr.ini"));
			usr.put ("alice", "1");
			usr.save ();
			new File (dir, "Graphs/alice").mkdirs ();
			// The value line names the agent's host and port, the variable's name and OID, and the
			// community, followed by further fields as the program's graph format expects.
			Files.write (new File (dir, "Graphs/alice/uptime.conf").toPath (), ("user=alice\ngraphid=uptime\n"
				+ "period=5000\nreadMode=1\nautoRefreshImages=1\nexpression0=uptime\nvalue_uptime=[127.0.0.1]:"
				+ agent.getPort () + ":sysUpTime:1.3.6.1.2.1.1.3.0:v2only:3:0:2\n").getBytes ());
			File guest = new File (dir, "Graphs/guest0a1b2c3d4");
			guest.mkdirs ();
			Files.write (new File (guest, "g.conf").toPath (), "user=guest0a1b2c3d4\n".getBytes ());
			File guestImage = new File (dir, "Templates/graphs/guest0a1b2c3d4_g_gh.gif");
			guestImage.getParentFile ().mkdirs ();
			Files.write (guestImage.toPath (), new byte[1]);

			start (dir);
			assertFalse (guest.exists ());
			assertFalse (guestImage.exists ());

			// the image shows the variable's colour once values are logged
			HttpURLConnection c = null;
			BufferedImage image = null;
			// Polls for up to 80 × 500 ms = 40 s until the served image holds pixels of the
			// variable's colour; a non-200 reply leaves image null so the loop goes on.
			for (int i = 0; i < 80 && green (image) == 0; i++)
			{
				Thread.sleep (500);
				c = (HttpURLConnection)new URL ("http://127.0.0.1:" + port + "/graphs/alice/uptime_gh.jpg").openConnection ();
				image = c.getResponseCode () == 200 ? ImageIO.read (c.getInputStream ()) : null;
			}
			assertTrue (green (image) > 0);
			assertTrue (new File (dir, "Templates/graphs/alice/uptime_gh.jpg").isFile ());
			assertEquals ("image/jpeg", c.getContentType ());
			assertTrue (c.getHeaderField ("Cache-Control").contains ("no-cache"));
			assertEquals ("no-cache", c.getHeaderField ("Pragma"));
			c = (HttpURLConnection)new URL ("http://127.0.0.1:" + port + "/RemoteImage.jpg?user=alice&graphid=uptime&type=day").openConnection ();
			// A day image requested through RemoteImage.jpg is expected to be 450 pixels wide; an
			// unknown user must get 404.
			assertEquals (450, ImageIO.read (c.getInputStream ()).getWidth ());
			assertEquals ("404", get ("/RemoteImage.jpg?user=nobody&graphid=uptime&type=day")[0]);
			assertTrue (get ("/BralaLio.handler.RemoteAccess.class?user=alice&folder=alice")[2].contains ("The evaluation period has expired"));

			// the scan log is written every 30 seconds
			File log = new File (dir, "Graphs/alice/uptime_var0.log");
			// Waits up to 90 × 500 ms = 45 s, more than the 30-second period at which the scan log
			// is written.
			for (int i = 0; i < 90 && !log.exists (); i++)
				Thread.sleep (500);
			// Drops lines that begin with '-' and splits at each comma up to the line end, so each
			// element is a line's first field; with "100,x\r\n200,y\r\n" this gives ["100",
			// "200"], and a rising sysUpTime makes the last one larger.
			String[] values = new String (Files.readAllBytes (log.toPath ())).replaceAll ("(?m)^-.*\r\n", "").split (",.*\r\n");
			assertTrue (values.length > 1);
			assertTrue (Long.parseLong (values[0]) < Long.parseLong (values[values.length - 1]));
			quit ();
		}
		finally
		{
			agent.stop ();
		}
	}

	// Pixels of the first graph variable's colour (green) in an image.
	private static int green (BufferedImage image)
	{
		int n = 0;
		for (int x = 0; image != null && x < image.getWidth (); x++)
			for (int y = 0; y < image.getHeight (); y++)
			{
				int rgb = image.getRGB (x, y);
				// Counts a pixel when green exceeds the larger of red and blue by more than 60;
				// for 0x20A030, green 160 minus max(32, 48) is 112, so it counts.
				if (((rgb >> 8) & 0xff) - Math.max ((rgb >> 16) & 0xff, rgb & 0xff) > 60)
					n++;
			}
		return n;
	}

	private Process run (File dir, String... args) throws IOException
	{
		// Four fixed parts come first (the java binary, the property, -jar and the jar name), and
		// the caller's arguments are copied in after them.
		String[] cmd = new String[4 + args.length];
		cmd[0] = System.getProperty ("java.home") + "/bin/java";
		cmd[1] = "-Dcom.seltevia.ConsoleApplication.CommandAllowed"; // console commands over HTTP
		cmd[2] = "-jar";
		cmd[3] = "snmp-monitor.jar";
		System.arraycopy (args, 0, cmd, 4, args.length);
		// Merging stderr into stdout lets one reader thread gather all of the program's text.
		Process p = new ProcessBuilder (cmd).directory (dir).redirectErrorStream (true).start ();
		started.add (p);
		return p;
	}

	// Starts the program on a free port and waits for its info text.
	private void start (File dir) throws Exception
	{
		// Binds port 0 to have the system pick a free port, then closes the socket so the program
		// can bind that port itself.
		try (ServerSocket s = new ServerSocket (0))
		{
			port = s.getLocalPort ();
		}
		process = run (dir, "-p", "" + port, "-d", dir.getPath ());
		output = collect (process);
		console = new PrintStream (process.getOutputStream (), true);
		waitFor ("In your browser, open");
	}

	private static StringBuffer collect (Process p)
	{
		StringBuffer out = new StringBuffer ();
		// The reader runs as a daemon so a process that never closes its output cannot keep the
		// test JVM alive; each byte is appended as one char.
		Thread t = new Thread (() -> {
			try (InputStream in = p.getInputStream ())
			{
				for (int c = in.read (); c >= 0; c = in.read ())
					out.append ((char)c);
			}
			catch (IOException e)
			{
			}
		});
		t.setDaemon (true);
		t.start ();
		return out;
	}

	private void waitFor (String text) throws InterruptedException
	{
		// Waits up to 600 × 50 ms = 30 s before the assertion reports the text collected so far.
		for (int i = 0; i < 600 && output.indexOf (text) < 0; i++)
			Thread.sleep (50);
		assertTrue ("no \"" + text + "\" in:\n" + output, output.indexOf (text) >= 0);
	}

	// Console command; it must print the expected text.
	private void command (String cmd, String expected) throws InterruptedException
	{
		// Only output printed after the command was sent can satisfy the check, so an earlier run
		// of the same command cannot give a false pass.
		int from = output.length ();
		console.println (cmd);
		for (int i = 0; i < 600 && output.indexOf (expected, from) < 0; i++)
			Thread.sleep (50);
		assertTrue (cmd + ": no \"" + expected + "\" in:\n" + output.substring (from), output.indexOf (expected, from) >= 0);
	}

	private void quit () throws InterruptedException
	{
		console.println ("q");
		assertTrue ("not stopped:\n" + output, process.waitFor (30, TimeUnit.SECONDS));
	}

	// GET without following redirects: the status, the Location header and the body.
	private String[] get (String path) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection)new URL ("http://127.0.0.1:" + port + path).openConnection ();
		c.setInstanceFollowRedirects (false);
		c.setConnectTimeout (5000);
		c.setReadTimeout (10000);
		int code = c.getResponseCode ();
		// For status 400 and above the body comes from the error stream, which can be null; the
		// body then becomes "".
		InputStream in = code < 400 ? c.getInputStream () : c.getErrorStream ();
		// ISO-8859-1 maps each byte to one char, so any byte sequence decodes without loss.
		String body = in == null ? "" : new String (in.readAllBytes (), "ISO-8859-1");
		// The Location slot is null when the reply has no such header.
		return new String[] { "" + code, c.getHeaderField ("Location"), body };
	}

	private static Properties prefs (File dir) throws IOException
	{
		Properties p = new Properties ();
		// The program keeps its preferences in this properties file in the working directory; keys
		// take the form of a path, a double slash, then the name.
		try (InputStream in = new FileInputStream (new File (dir, "com.seltevia.AppPrefs.Storage.properties")))
		{
			p.load (in);
		}
		return p;
	}
}
