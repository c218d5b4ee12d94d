/*
 * Declares a static hook variant whose query, response-code and content-printing methods also
 * receive the response header stream. The int that hookQuery returns comes back as hookStatus in
 * each of the other five methods.
 */
package com.seltevia.Http2;

public interface StaticHookInterfaceEx
{

  public int hookQuery(HttpServer server, HttpCommand hcmd, HttpSession ss, HttpHeaderPrintStream hps);

  public int hookGetResponseCode(int hookStatus, HttpServer server, HttpCommand hcmd, HttpSession ss, HttpHeaderPrintStream hps);

  public String hookGetResponseMessage(int hookStatus, HttpServer server, HttpCommand hcmd, HttpSession ss);

  public long hookGetContentSize(int hookStatus, HttpServer server, HttpCommand hcmd, HttpSession ss);

  public void hookPrintContents(int hookStatus, HttpServer server, HttpCommand hcmd, HttpSession ss, HttpHeaderPrintStream hps);

  public void hookCleanup(int hookStatus, HttpServer server, HttpCommand hcmd, HttpSession ss);
}
