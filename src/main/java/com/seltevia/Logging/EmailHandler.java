package com.seltevia.Logging;

import com.seltevia.SmtpSender.SmtpSenderStoringGate;

public class EmailHandler extends Handler
{
	/**
	 ** The system property key naming the sender address.
	 **/
	public static final String PROPERTY_FROM = "com.seltevia.Logging.EmailHandler.from";

	/**
	 ** The system property key naming the recipient address.
	 **/
	public static final String PROPERTY_TO = "com.seltevia.Logging.EmailHandler.to";

	/**
	 ** The default sender address used when none is configured.
	 **/
	private static final String DEFAULT_FROM = "log-handler@mailer.example";

	public EmailHandler()
	{
		super.setFormatter (EmailFormatter.FORMATTER);
	}
	public void close()
	{}
	public void flush()
	{}
	/**
	 * Sends one mail per record. Nothing is sent unless the recipient property holds non-blank
	 * text.
	 */
	public void publish (LogRecord record)
	{
		String to = System.getProperty (PROPERTY_TO);

		if (to == null || to.trim().length() == 0) {
			return;
		}

		SmtpSenderStoringGate smtp = new SmtpSenderStoringGate();
		// The built-in sender applies only when the property is absent.
		String from = System.getProperty (PROPERTY_FROM, DEFAULT_FROM);

		smtp.from (from);
		smtp.to (to);
		// The subject uses the raw message, without parameter substitution.
		smtp.subject (record.getLevel() + " " + record.getLoggerName() + " " + record.getMessage());
		smtp.addLine (super.getFormatter().format (record));
		smtp.send();
	}
}
