package com.seltevia.Http2;

/**
 * Base interface used by VirtualHostActions defined
 * in the Virtual Host configuration file.
 */
interface VirtualHostAction
{
  /**
   * Returns true on successful action
   * @param req Request
   * @param host_log Log
   * @return Action result
   * @throws URLFilterException On result
   */
  boolean perform(HttpRequest req, HttpHeaderPrintStream host_log) throws URLFilterException;
}
