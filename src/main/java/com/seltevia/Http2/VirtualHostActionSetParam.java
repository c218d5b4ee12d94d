package com.seltevia.Http2;

import com.seltevia.General.Convert;

/**
 * Sets a http parameter to a given value
 */
class VirtualHostActionSetParam implements VirtualHostAction
{

  /**
   * Creates the on the fly action
   * @param param Name of the HttpParam
   * @param value Value of the HttpParam specified
   */
  public VirtualHostActionSetParam(String param, String value)
  {
    // The name is decoded, trimmed and lowercased. The value is only decoded, so its case and
    // spaces are kept.
    m_param = Convert.httpParam2String(param).trim().toLowerCase();
    m_value = Convert.httpParam2String(value);
  }
  
  private String m_param = null;
  private String m_value = null;
  
  
  public String toString()
  {
    return "setParam( \""+Convert.string2HttpParam(m_param)+"\", \""+Convert.string2HttpParam(m_value)+"\")";
  }
  
  public boolean perform(HttpRequest req, HttpHeaderPrintStream host_log)
  {
    // Replaces any existing value under the same name.
    req.getCommand().m_params.put(m_param, m_value);
    return true;
  }

}
