package com.seltevia.Http2;

import java.util.Vector;

public class Param
{

  /**
   * Define the scope of this object. In our case it must be recreated every
   * time
   */
  public int getObjectScope()
  {
    // PAGE_SCOPE per the note above, so no state should be kept in fields between calls.
    return PageMacro.PAGE_SCOPE;
  }

  /**
   * Return the value of the parameter. If not defined, return second
   * parameter.
   */
  public void get(Vector params, HttpParams httpParams)
  {
    // With no parameter name there is nothing to look up, so nothing is printed.
    if (params.size() == 0)
    {
      return;
    }
    String parValue = httpParams.get((String )params.elementAt(0));
    if (parValue != null)
    {
      // The request value is HTML-encoded; the fallback below comes from the template arguments
      // and is printed as is.
      httpParams.ps().print(htmlEncode(parValue));
    }
    else if (params.size() >= 2)
    {
      httpParams.ps().print((String )params.elementAt(1));
    }
  }

  /**
   * Escapes the five HTML-special characters one by one, quotes included, so the value can sit
   * inside a quoted attribute. Example: a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
   */
  private static String htmlEncode(String value)
  {
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Output the first parameter if another parameter is defined. Otherwise
   * print the second parameter.
   */
  public void ifHas(Vector params, HttpParams httpParams)
  {
    // Needs the parameter name and the text for the present case; the third argument is optional
    // and defaults to empty output.
    if (params.size() < 2)
    {
      return;
    }
    String par = (String )params.elementAt(0);
    String val1 = (String )params.elementAt(1);
    String val2 = "";
    if (params.size() > 2)
    {
      val2 = (String )params.elementAt(2);
    }
    if (httpParams.has(par))
    {
      httpParams.ps().print(val1);
    }
    else
    {
      httpParams.ps().print(val2);
    }
  }

  /**
   * Output the first parameter if another parameter is equals a given string.
   * Otherwise print the second parameter.
   */
  public void ifEquals(Vector params, HttpParams httpParams)
  {
    if (params.size() < 3)
    {
      return;
    }
    String par = (String )params.elementAt(0);
    String targetValue = (String )params.elementAt(1);
    String val1 = (String )params.elementAt(2);
    String val2 = "";
    if (params.size() > 3)
    {
      val2 = (String )params.elementAt(3);
    }
    // A missing parameter compares as "", so an empty target value matches an absent parameter.
    if (httpParams.get(par, "").equals(targetValue))
    {
      httpParams.ps().print(val1);
    }
    else
    {
      httpParams.ps().print(val2);
    }
  }

  /**
   * Dump all parameters to the output PrintStream
   * 
   */
  public void dump(Vector params, HttpParams httpParams)
  {
    httpParams.dump(httpParams.ps());
  }

  /**
   * Return the session ID
   * 
   */
  public void sid(Vector params, HttpParams httpParams)
  {
    // Without a session nothing is printed.
    if (httpParams.session() != null)
    {
      httpParams.ps().print(httpParams.session().getSID());
    }
  }
}
