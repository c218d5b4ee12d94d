package com.seltevia.Http2;

/**
 * Thrown when checking the URL filter fails.
 *
 */
class URLFilterException extends Exception
{
  /**
   * @param url URL causing the exception
   * @param block True if URL needs to be blocked, false if connection closed
   */
  public URLFilterException(String url, boolean block)
  {
    // block true means answer with an error page; false means close the connection with no
    // response.
    m_url = url;
    m_block = block;
  }

  /**
   * Url causing the exception
   */
  private String m_url;

  /**
   * @return URL causing the exception
   */
  public String getURL() { return m_url; }
  
  /**
   * If true block the url formatting an error, if false close the connection immediately
   */
  private boolean m_block = true;

  /**
   * @return True when url has to be blocked, false if connection has to be closed.
   */
  public boolean getBlock() { return m_block; }
}
