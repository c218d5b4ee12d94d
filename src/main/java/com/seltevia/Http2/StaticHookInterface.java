package com.seltevia.Http2;

import java.io.PrintStream;

/**
 * Static hook interface class.
 */
public interface StaticHookInterface
{

  /**
   * After the static hook is called, ResponseCode, ResponseMessage, ContentSize
   * and Content are queried in sequence. 
   * @return This function defines the value of the hook status, which is passed to all subsequent methods.
   */
  public int hookQuery(HttpServer server, HttpCommand hcmd, HttpSession ss);

  /**
   * Get HTTP response code passed to the HTTP browser.
   * 
   * @param hookStatus
   *          The status from the hookQuery function
   */
  public int hookGetResponseCode(int hookStatus, HttpServer server, HttpCommand hcmd, HttpSession ss);

  /**
   * Get HTTP response message passed to the HTTP browser.
   * 
   * @param hookStatus
   *          The status from the hookQuery function
   */
  public String hookGetResponseMessage(int hookStatus, HttpServer server, HttpCommand hcmd, HttpSession ss);

  /**
   * Get HTTP response content size passed as Content-Length http header.
   * 
   * @param hookStatus
   *          The status from the hookQuery function
   */
  public long hookGetContentSize(int hookStatus, HttpServer server, HttpCommand hcmd, HttpSession ss);

  /**
   * Put response contents into the PrintStream.
   * 
   * @param hookStatus
   *          The status from the hookQuery function
   */
  public void hookPrintContents(int hookStatus, HttpServer server, HttpCommand hcmd, HttpSession ss, PrintStream ps);

  /**
   * Cleanup.
   * 
   * @param hookStatus
   *          The status from the hookQuery function
   */
  public void hookCleanup(int hookStatus, HttpServer server, HttpCommand hcmd, HttpSession ss);
}
