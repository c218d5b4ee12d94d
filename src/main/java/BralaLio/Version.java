package BralaLio;

public class Version
{
	public static int getBuild ()
	{
		return 1;
	}

	// Stored in the preferences; a different stored version runs the upgrade steps once.
	public static String getVersion ()
	{
		return "1.0";
	}

	public static String getInfo ()
	{
		return "SNMP monitoring server " + getVersion () + " (build " + getBuild () + ")";
	}
}
