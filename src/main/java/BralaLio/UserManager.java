package BralaLio;

import com.seltevia.General.AppException;
import com.seltevia.General.AppLog;
import com.seltevia.General.CSMessageDigest;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The program's users, kept in the preferences (Main.prefs): node users/NAME holds the salted
 * digest of the user's password and whether the user has logged in before; the user's hosts
 * lie below it (HostManager).
 */
public class UserManager
{
	private static final String USERS = "users";
	
	private static UserManager m_this = new UserManager ();
	
	public static UserManager get ()
	{ return m_this; }
	
	// Removes the user and everything stored below it; an unknown user is no error.
	public synchronized void removeUser (String name) throws AppException
	{
		try
		{
			if (users ().nodeExists (checkName (name)))
				users ().node (name).removeNode ();
		}
		catch (BackingStoreException e)
		{
			throw new AppException (e.getMessage ());
		}
	}
	
	public synchronized void createUser (String name, String password, boolean loggedInBefore) throws AppException
	{
		try
		{
			if (users ().nodeExists (checkName (name)))
				throw new AppException ("User " + name + " already exists");
		}
		catch (BackingStoreException e)
		{
			throw new AppException (e.getMessage ());
		}
		Preferences user = users ().node (name);
		// an old user without a stored password has an empty one
		user.put ("password", digest (password == null ? "" : password, CSMessageDigest.newPwdSalt ()));
		user.putBoolean ("loggedInBefore", loggedInBefore);
	}
	
	public synchronized String[] getAllUsers ()
	{
		try
		{
			return users ().childrenNames ();
		}
		catch (BackingStoreException e)
		{
			AppLog.logln (e.getMessage ());
			return new String[0];
		}
	}
	
	// true when the user exists and the password is the user's
	public synchronized boolean checkPassword (String name, String password) throws AppException
	{
		try
		{
			if (!users ().nodeExists (checkName (name)))
				return false;
		}
		catch (BackingStoreException e)
		{
			throw new AppException (e.getMessage ());
		}
		String stored = users ().node (name).get ("password", "");
		int colon = stored.indexOf (':');
		return digest (password, colon < 0 ? null : stored.substring (0, colon)).equals (stored);
	}
	
	// The preferences node of an existing user.
	synchronized Preferences getUserNode (String name) throws AppException
	{
		try
		{
			if (users ().nodeExists (checkName (name)))
				return users ().node (name);
		}
		catch (BackingStoreException e)
		{
			throw new AppException (e.getMessage ());
		}
		throw new AppException ("Unknown user " + name);
	}
	
	private static Preferences users ()
	{ return Main.prefs.node (USERS); }
	
	// A name must be a single preferences node name.
	private static String checkName (String name) throws AppException
	{
		if (name.length () == 0 || name.indexOf ('/') >= 0)
			throw new AppException ("Invalid user name: " + name);
		return name;
	}
	
	// "salt:digest" of the password, or with no salt the plain digest stored before salting
	private static String digest (String password, String salt) throws AppException
	{
		try
		{
			if (salt == null)
				return CSMessageDigest.getPwdDigest ("SHA-256", password);
			return salt + ":" + CSMessageDigest.getPwdDigest ("SHA256", password, salt);
		}
		catch (Exception e)
		{
			throw new AppException (e.toString ());
		}
	}
}
