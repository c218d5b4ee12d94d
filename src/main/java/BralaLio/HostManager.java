package BralaLio;

import com.seltevia.General.AppException;
import com.seltevia.MibAccess.CompiledMibs;

import java.util.StringTokenizer;
import java.util.prefs.Preferences;

/**
 * The SNMP hosts of each user, kept in the preferences below the user's node (UserManager):
 * hosts/ADDRESS holds the host's name, communities, timeout, retries, SNMP version and the
 * names of the MIBs assigned to it; the user's node holds the default host's address.
 */
public class HostManager
{
	private static final String HOSTS = "hosts";
	
	public static synchronized void putHost (String user, String name, String address, String readCommunity,
		String writeCommunity, int timeout, int retries, int snmpVersion) throws AppException
	{
		Preferences host = UserManager.get ().getUserNode (user).node (HOSTS).node (address);
		host.put ("name", name);
		host.put ("readCommunity", readCommunity);
		host.put ("writeCommunity", writeCommunity);
		host.putInt ("timeout", timeout);
		host.putInt ("retries", retries);
		host.putInt ("snmpVersion", snmpVersion);
	}
	
	public static synchronized void setDefaultHost (String user, String address) throws AppException
	{
		UserManager.get ().getUserNode (user).put ("defaultHost", address);
	}
	
	public static synchronized void removeAllAssignment (String user, String address) throws AppException
	{
		getHost (user, address).remove ("mibs");
	}
	
	// Assigns a compiled MIB to the host.
	public static synchronized void assignMIB (String user, String address, String mib) throws AppException
	{
		Preferences host = getHost (user, address);
		if (CompiledMibs.mibFileFromName (mib) == null)
			throw new AppException ("MIB " + mib + " is not compiled");
		
		String mibs = host.get ("mibs", "");
		for (StringTokenizer t = new StringTokenizer (mibs, " "); t.hasMoreTokens (); )
			if (t.nextToken ().equals (mib))
				return;
		host.put ("mibs", mibs.length () == 0 ? mib : mibs + " " + mib);
	}
	
	// Writes the hosts out.
	public static synchronized void close ()
	{
		if (Main.prefs != null)
			Main.flushPrefs ();
	}
	
	private static Preferences getHost (String user, String address) throws AppException
	{
		Preferences hosts = UserManager.get ().getUserNode (user).node (HOSTS);
		try
		{
			if (address.length () > 0 && address.indexOf ('/') < 0 && hosts.nodeExists (address))
				return hosts.node (address);
		}
		catch (Exception e)
		{
			throw new AppException (e.toString ());
		}
		throw new AppException ("Unknown host " + address + " of user " + user);
	}
}
