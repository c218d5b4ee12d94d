package com.seltevia.SmtpSender;

import com.seltevia.General.AppConfig;
import com.seltevia.General.CSSocketConnector;
import com.seltevia.General.CSThread;
import com.seltevia.General.DateTime;
import com.seltevia.General.FileName;
import com.seltevia.General.Tools;
import com.seltevia.General.WildcardFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class represents thread specific for SmtpSender; it is here in order to
 * provide different properties for smtpsender.log and perhaps specialied
 * logging functionality....
 */
public class SmtpSenderThread extends CSThread
{
	/** returns current version */
	public static int getVersion() { return(Version.getBuild()); }

	private static String m_localHost = null;
	/**
	 * returns local host name or "localhost" if not able to
	 * determined host name for the running environment.
	 */
	public static String getLocalHost()
	{
		// The host name is looked up once and cached for all threads. "localhost" is used when the
		// lookup fails, and the result goes into HELO.
		if(m_localHost == null) {
			try {
				m_localHost = InetAddress.getLocalHost().getHostName();
			} catch(UnknownHostException uhe)	{
				m_localHost = "localhost";
			}
		}
		return(m_localHost);
	}

	private void logln(String s, int level)
	{
		// Every line is prefixed with the thread name so output from several threads can be told
		// apart in the shared log.
		SmtpLog.logln(getName() + ": " + s, level);
	}

	/**
	 * This is where thread main method is implemented
	 */
	public void run()
	{
		// hashCode keeps the names of concurrent sender threads distinct.
		setName("SmtpSenderThread (" + this.hashCode() + ")"); 
		logln(getName() + " started...", 2);
		String sysprop;
		while(!m_closed) {
			try {
				sysprop = "com.seltevia.SmtpSender.disable";
				// Setting this system property to "true" pauses sending, while the loop keeps
				// sleeping and polling.
				if(Boolean.getBoolean(sysprop)) {
					logln("Sending from spool disabled by " +
						"system property: " + sysprop, 1);
				} else
					perform();
				// The interval is read on every cycle from smtp.timeout (default 10000 ms), so a
				// change applies at the next sleep.
				setTimeout(AppConfig.get().getInt(
					"smtp.timeout",
					10000));
				logln("Going to sleep for " + getTimeout() +
					"ms...", 3);
				waitForTimeout();
			} catch(Exception e) {
				// Exceptions and Errors are logged and the loop goes on; only m_closed ends it.
				logln(e.toString(), 1);
			} catch(Error err)	{
				logln(err.toString(), 1);
			}
		} // while
		logln(getName() + " stopped.", 2);
		SmtpLog.flushLog();
	}

	private void updateLogSettings()
	{
	}

	/**
	 * performs one progress indication instance that includes
	 * one directory sweep
	 */
	protected void perform()
	{
		SmtpLog.updateSettings();
		logln("Starting next cycle...", 3);
		File dir = FileName.getAbsoluteFile(
			AppConfig.get().get(
				"smtp.spool", "spool"));
		logln("Spool directory: " + dir.getAbsolutePath(), 3);
		// Creates the spool directory if it is missing. list can still return null, which is
		// handled below.
		dir.mkdirs();
		logln("Listing files in the spool directory...", 3);
		String [] aPaths = dir.list(new WildcardFilter(null, "msg"));
		if(aPaths == null || aPaths.length == 0) {
			logln("Spool empty", 3);
			return;
		}
		logln(aPaths.length + " file(s) listed", 3);
		Vector vec = new Vector(aPaths.length);
		for(int i = 0; i < aPaths.length; i++)
			vec.addElement(aPaths[i]);
		vec = Tools.sortStrings(vec);
		for(Enumeration en = vec.elements();
			!m_closed && en.hasMoreElements();) {
			String path = (String)en.nextElement();
			logln("Processing file " + path, 3);
			// try to lock the file
			if(!SmtpSenderLock.get().lock(path)) {
				logln("Cannot get lock on file " + path, 3);
				continue;
			}
			try {
				sendMessage(dir, path);
			} catch(Exception e) {
				// Any failure drops the connection so that the next file reconnects. The file is
				// not deleted and stays in the spool.
				logln(e.toString(), 1);
				// lets close the stream just in case
				closeSmtpStream();
			}
			// The lock is released whether sending succeeded or an exception was caught.
			SmtpSenderLock.get().release(path);
			Thread.yield();
		}
		// close our stream to smtp server
		closeSmtpStream();
		logln("Directory sweep finished.", 3);
	}
	private CSSocketConnector m_s = null;

	protected void getSmtpStream() throws IOException
	{
		// An open connection is reused; a new one is made only after closeSmtpStream has cleared
		// m_s.
		if(m_s != null)
			return;
		// hostnames and ports are now loaded in this map
		getSmtpServers();
		String host;
		int port;
		
		// smtp.sotimeout defaults to 300000 ms, which is 5 minutes.
		int sotimeout = AppConfig.get().getInt(
			"smtp.sotimeout", 300000);
		logln("SO_TIMEOUT= " + sotimeout, 3);
		// Servers are tried in the configured order. The first one that greets with 220 and
		// accepts HELO is used.
		for(int i = 0; i < m_smtpServers.size() && !m_closed; i++)
		{
			host = (String)m_smtpServers.elementAt(i);
			port = ((Integer)m_smtpPorts.elementAt(i)).intValue();
			logln("Conecting to SMTP server at " + host + ":" + port +
				"...", 2);
			try {
				m_s = new CSSocketConnector(host, port, sotimeout);
				logln("Connected.", 3);
				String str;
				while(!m_closed) {
					str = m_s.readLine();
					logln(str, 3);
					// "220-" marks a continuation line of a multi-line greeting. A "220" line
					// without the hyphen ends the greeting, and any other reply rejects this
					// server.
					if(str.startsWith("220-"))
						continue;
					if(str.startsWith("220"))
						break;
					throw(new IOException("220 expected, got: " + str));
				}
				if(m_closed)
					break;
				// issueCommand calls getSmtpStream, which returns at once here because m_s is
				// already set.
				issueCommand("HELO " + getLocalHost(), 250);
			} catch(Exception e) {
				// cannot connect to this SMTP
				logln("Cannot connect to " + host + ":" + port +
					", error: " + e.toString(), 2);
				closeSmtpStream();
				continue;
			}
			// smtp stream setup OK, can return now
			return;
		}
		// Reached when every server failed or the thread was closed before any connection was
		// made.
		if(m_s == null)
			throw(new IOException(
				"Not able to connect to any SMTP server provided."));
	}
	/** list of SMTP servers (String objects) read from config file */
	private Vector m_smtpServers = null;
	/**
	 * list of SMTP ports (Integer objects) read from config file
	 * (correspond to the m_smtpServers).
	 */
	private Vector m_smtpPorts = null;

	protected void getSmtpServers()
	{
		// The lists are rebuilt on every connect so that smtp.server edits take effect. Entry i of
		// m_smtpServers always pairs with entry i of m_smtpPorts.
		if(m_smtpServers == null)
			m_smtpServers = new Vector();
		else
			m_smtpServers.removeAllElements();
		if(m_smtpPorts == null)
			m_smtpPorts = new Vector();
		else
			m_smtpPorts.removeAllElements();
		String smtp = AppConfig.get().get(
			"smtp.server",
			"127.0.0.1");
		logln("Parsing SMTP servers: " + smtp, 3);
		// Entries are separated by commas or semicolons, each "host" or "host:port". For example,
		// "mail1:2525;mail2" gives mail1 on port 2525 and mail2 on port 25.
		StringTokenizer st = new StringTokenizer(smtp, ",;");
		String server;
		int colonInx, port;
		while(st.hasMoreTokens()) {
			server = st.nextToken().trim();
			logln("SMTP server: " + server, 3);
			port = 25;
			colonInx = server.indexOf(":");
			if(colonInx != -1) {
				try {
					port = Integer.parseInt(
						server.substring(colonInx + 1).trim());
				} catch(NumberFormatException nfe) {
					logln("Wrong SMTP server address format: " +
						server, 2);
					continue;
				}
				// Zero is rejected too. Entries with an unusable port are skipped rather than
				// given port 25.
				if(port <= 0) {
					logln("Negative SMTP ports not allowed: " +
						server, 2);
					continue;
				}
				// leave only the server, and discard the port part
				server = server.substring(0, colonInx).trim();
			}
			// save the server in the list
			m_smtpServers.addElement(server);
			// save the port in the list
			m_smtpPorts.addElement(new Integer(port));
		}
		// Happens when the property is empty or every entry was malformed.
		if(m_smtpServers.size() == 0) {
			logln("No SMTP server defined, using default (" +
				"127.0.0.1" + ":25)", 2);
			m_smtpServers.addElement("127.0.0.1");
			m_smtpPorts.addElement(new Integer(25));
		}
	}

	protected void closeSmtpStream()
	{
		if(m_s == null)
			return;
		logln("Closing connection to the SMTP server...", 2);
		// QUIT is sent without waiting for a reply. I/O errors are ignored, because the socket is
		// closed in any case.
		try {
			// send quit and then close the stream
			m_s.println("quit");
			// will close stream in finally
		} catch(IOException ioe) {
		} finally {
			m_s.close();
			m_s = null;
		}
		logln("Closed.", 3);
	}
	
	protected void issueCommand(String command, int expResult)
		throws IOException
	{
		getSmtpStream();
		logln(command, 3);
		m_s.issueCommand(command, expResult, true);
	}
	/**
	 * Results of sendMessageFile: REMOVE deletes the file, NOTREADY checks its age, and CLOSED
	 * leaves it for a later run.
	 */
	private static final int REMOVE = 1;
	private static final int NOTREADY = 2;
	private static final int CLOSED = 3;
	protected void sendMessage(File dir, String fpath) throws IOException
	{
		SmtpLog.updateSettings();
		File file = new File(dir, fpath);
		String lpath = file.toString();
		logln("Processing message file " + lpath, 3);
		// Directories that match the filter are skipped. A file that vanished after listing is
		// only logged.
		if(file.isDirectory()) {
			logln(lpath + " is directory.", 3);
			return;
		}
		if(!file.exists()) {
			logln("Cannot find file " + lpath, 2);
			return;
		}
		// CLOSED matches no case and leaves the file untouched.
		switch(sendMessageFile(file))
		{
		case REMOVE:
			remove(file);
			break;
		case NOTREADY:
			handleNotReadyFile(file);
			break;
		} // switch
	}

	private int sendMessageFile(File file) throws IOException
	{
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			// "" + readLine turns EOF into "null", so an empty file fails the READY check instead
			// of throwing.
			String line = "" + reader.readLine();
			if(m_closed)
				return(CLOSED);
			// Expected layout: "READY.....", "VERSION 1", an empty line, the MAIL FROM command, an
			// empty line, RCPT TO commands ending with an empty line, then the body ending with
			// ".".
			if(!line.equals("READY....."))
				return(NOTREADY);
			line = "" + reader.readLine();
			if(m_closed)
				return(CLOSED);
			if(!line.equals("VERSION 1"))	{
				logln(file + ": version not supported (" + line +
					")", 2);
				// Files with an unsupported version or a bad format are removed, not retried.
				return(REMOVE);
			}
			line = "" + reader.readLine();
			if(m_closed)
				return(CLOSED);
			if(line.length() != 0) {
				logln(file + ": wrong format. Empty line " +
					"expected, got: " + line, 2);
				return(REMOVE);
			}
			// at this point we can freely talk to our SMTP server;
			// reset the session first
			issueCommand("RSET", 250);
			issueCommand("RSET", 250);
			StringBuffer sb = new StringBuffer("Message from ");
			// This line must begin with the 10-character "MAIL FROM:", which is cut off for the
			// log summary.
			line = "" + reader.readLine();
			if(m_closed)
				return(CLOSED);
			// this will be "MAIL FROM:" line
			try {
				issueCommand(line, 250);
			} catch(IOException ioe) {
				logln(file + ": wrong format. SMTP rejected: " +
					line, 2);
				return(REMOVE);
			}
			// add the sender to the dump string...
			sb.append(line.substring(10).trim() + " to ");
			line = reader.readLine();
			if(m_closed)
				return(CLOSED);
			if(line == null) {
				logln(file + ": unexpected EOF encountered", 2);
				return(REMOVE);
			}
			if(line.length() != 0) {
				logln(file + ": wrong format. Empty line " +
					"expected, got: " + line, 2);
				return(REMOVE);
			}
			// continue reading from the file, and write to
			// the remote MTA a successive RCPT TO:
			while(true) {
				// read from the file
				line = reader.readLine();
				if(m_closed)
					return(CLOSED);
				if(line == null) {
					logln(file + ": unexpected EOF encountered", 2);
					return(REMOVE);
				}
				// An empty line ends the recipient list.
				if(line.length() == 0)
					break;
				// issue the command
				try {
					issueCommand(line, 250);
				} catch(IOException ioe) {
					logln(file + ": wrong format. SMTP rejected: " +
						line, 2);
					return(REMOVE);
				}
				// substring(8) drops the 8-character "RCPT TO:" for the summary, so recipient
				// lines need at least that length.
				sb.append(line.substring(8) + " ");
			}
			// write DATA
			issueCommand("DATA", 354);
			// Returning here, after DATA was accepted, leaves the file in the spool.
			if(m_closed)
				return(CLOSED);
			while(true) {
				line = reader.readLine();
				if(m_closed)
					return(CLOSED);
				// A body without the terminating "." causes the file to be removed.
				if(line == null) {
					logln(file + ": unexpected EOF encountered", 2);
					return(REMOVE);
				}
				// check if we should finish writing data to SMTP
				// and get result
				if(line.equals("."))
				break;
				// send our line to SMTP server
				m_s.println(line);
				m_s.flush();
			}
			// we got the final dot "." in the line, just wait for
			// SMTP message sending status (250 or other)
			issueCommand(".", 250);
			// The size logged is the whole spool file, header lines included, with US digit
			// grouping, for example "12,345 bytes".
			logln(sb.toString() + "was sent OK - " + 
				NumberFormat.getNumberInstance(Locale.US).format(file.length()) + " bytes", 2);
			return(REMOVE);
		} finally {
			// The reader is closed on every path, including CLOSED returns and exceptions.
			Tools.closeStream(reader);
		}
	}

	private void remove(File file) throws IOException
	{
		logln("Deleting message file...", 3);
		// A failed delete surfaces as an IOException, which perform logs.
		if(!file.delete())
			throw(new IOException("Cannot delete file " + file.getPath()));
	}

	/**
	 * Returns true when the file is kept for another try; sendMessage ignores the result.
	 */
	private boolean handleNotReadyFile(File file) throws IOException
	{
		// the file name starts with its creation time in milliseconds,
		// followed by a dot; files not ready for too long are removed
		String str = file.getName();
		logln(str + ": not READY.", 2);
		// For example, the name "12345.msg" gives t = 12345. A name without a dot or with a
		// non-numeric prefix is removed.
		int dotInx = str.indexOf(".");
		if(dotInx == -1) {
			logln("Corrupted file " + str, 2);
			remove(file);
			return(false);
		}
		long t = 0L;
		try {
			t = Long.parseLong(str.substring(0, dotInx));
		} catch(NumberFormatException nfe) {
			logln("Corrupted file " + str + ", long number " +
				"expected first", 2);
			remove(file);
			return(false);
		}
		// Files that are not ready and older than MAXDELTA, measured from the time in their name,
		// are removed.
		if(DateTime.getTimeLong() - t > MAXDELTA) {
			logln("File " + str + " was NOT-READY for more " +
				"than 24 hours. Further delivery attempts " +
				"cancelled.", 1);
			remove(file);
			return(false);
		}
		return(true);
	}

	/**
	 * 1000*60*60*24 = 86,400,000 ms, one day. The product fits in an int before it is widened to
	 * long.
	 */
	private static final long MAXDELTA = 1000*60*60*24;
}
