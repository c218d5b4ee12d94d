/*
 * Writes prefixed debug lines to standard output only when javax.net.debug is "all" or "csssl",
 * ignoring case; the property is rechecked on every call.
 */
package com.seltevia.General.ssl;

import com.seltevia.General.AppException;

/* PACKAGE */ final class Debug {
	public static void println()				{ println(""); }
	public static void println(String s) {		if (enabled()) System.out.println("### DEBUG (SSLSocketConnectorFactory): " + s); }
    /**
     * Logs the message and then always throws it as an AppException.
     */
    public static void exception(String s) throws AppException { println(s);  throw new AppException(s); }
	private static boolean enabled() {
		String	debug = System.getProperty("javax.net.debug");
		if (debug == null)
			return false;
		return debug.equalsIgnoreCase("all") || debug.equalsIgnoreCase("csssl");
	}
}
