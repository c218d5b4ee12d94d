package com.seltevia.Http2;

import com.seltevia.General.Convert;

/**
 * Removes a http parameter if exists
 */
class VirtualHostActionRemoveParam implements VirtualHostAction
{

  /**
   * Creates the on the fly action
   * @param param HttpParam encoded param to remove
   */
  public VirtualHostActionRemoveParam(String param)
  {
    // The name is decoded, trimmed and lowercased, so only the lowercased form is removed.
    m_param = Convert.httpParam2String(param).trim().toLowerCase();
  }
  
  private String m_param = null;
  
  public String toString()
  {
    return "removeParam( \""+Convert.string2HttpParam(m_param)+"\")";
  }
  
  public boolean perform(HttpRequest req, HttpHeaderPrintStream host_log)
  {
    // Returns true whether or not the parameter was present.
    req.getCommand().m_params.remove(m_param);
    return true;
  }

}
