package com.seltevia.SmtpSender;

import com.seltevia.General.AppConfig;
import com.seltevia.General.SmtpStoringGate;

/**
 * This class extends the SmtpStoringGate and forces it to use properties
 * for smtp spool directory provided for SmtpSender.<p>
 * 
 */
public class SmtpSenderStoringGate extends SmtpStoringGate
{
	/** default constructor (uses property) */
	public SmtpSenderStoringGate()
	{
		super();
		// Runs after the superclass constructor. It sets the class-wide spool directory from
		// smtp.spool (default "spool").
		setDir();
	}
	/** constructor with a spool directory argument */
	public SmtpSenderStoringGate(String spooldir)
	{
		super(spooldir);
	}
	private void setDir()
	{
		SmtpStoringGate.setDir(
			AppConfig.get().get(
				"smtp.spool", "spool"));
	}
}
