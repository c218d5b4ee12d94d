package com.seltevia.General;

import java.util.StringTokenizer;

/**
 * The class that helps to create a string from parameter array,
 * and later parse it, even if some parameters had spaces.
 */
public class ParamParser {

/**
 * Create string from parameter array. If any parameter contains
 * a space character, then it will be wrapped in quotes.
 * @param params parameter array
 */
  public
  ParamParser(String[] params) {

    if (params == null) {

      initialize("");

      return;
    }

    StringBuffer sb = new StringBuffer("");

    for (int i = 0; i < params.length; i++) {

      if (i > 0) { // put a space between

        sb.append(" ");
      } //?

      String param = params[i];

      // Only a space triggers quoting, and elements must be non-null. Example: {"a", "b c"}
      // becomes a "b c". An empty element leaves no token to parse back.
      if (param.indexOf(' ') != -1) {

        sb.append("\"" + param + "\"");
      }
      else {

        sb.append(param);
      }
    } //params

    initialize(sb.toString());
  } //ParamParser<init> (String[])

/**
 * Initialize parser from existing parameter string.
 * @param allParams parameter string to parse 
 */
  public
  ParamParser(String allParams) {

    if (allParams == null) {

      this.initialize("");
    }
    else {

      initialize(allParams);
    }
  } //ParamParser<init> (String)

/**
 * Check if there are any parameters left.
 * @return <code>true</code> if there are more parameters
 */
  public boolean
  hasMoreParams() {

    // A pushed-back parameter counts even when the tokenizer is exhausted.
    return m_st.hasMoreTokens() || m_unget != null;
  } //hasMoreParams

/**
 * Get next parameter from parameter string.
 * @return next parameter
 * @exception AppException if quote in the string is not closed
 */
  public String
  nextParam() throws AppException {

    if (m_unget != null) {

      String param = m_unget;

      m_unget = null;

      return param;
    }

    if (!m_st.hasMoreTokens()) {

      // Returns null once exhausted, rather than throwing.
      return null; // no more parameters
    }

    // start parsing parameters

    String p = m_st.nextToken();

    // does not start with quotes, return as is
    if (!p.startsWith("\"")) {

      return p;
    }

    // starts with quotes, maybe need to collect more

    if (p.length() > 1 && p.endsWith("\"")) {

      // A token quoted on both ends is unwrapped, for example "b" gives b.
      return p.substring(1, p.length()-1);
    }

    // put it into sb, need to parse more parameters
    StringBuffer sb = new StringBuffer(p.substring(1));

    // Collects tokens until one ends with a quote. Runs of spaces inside quotes collapse to one,
    // because the tokenizer drops empty tokens: "b  c" gives b c.
    do { // more parameters

      if (!m_st.hasMoreTokens()) {

        throw new AppException("Parameter string not terminated");
      }

      p = m_st.nextToken();


      if (p.endsWith("\"")) {

        sb.append(" " + p.substring(0, p.length() - 1));

        return sb.toString();
      }

      sb.append(" " + p);

    } while (true); // parameter has had spaces
  } //nextParam

  /**
   * Push one parameter back into the parameter iterator
   * to be read on the next call.
   * @param p parameter to push back to the stack.
   * @see #nextParam nextParam
   */
  public boolean
  ungetParam(String p) {

    // One slot only: a second push is refused and the first value is kept.
    if (m_unget == null) {

      m_unget = p;

      return true; // ok
    }

    return false; // could not append one more
  } //ungetParam

/**
 * Initialize internals.
 * @param p parameter string to parse
 */
  private void
  initialize(String p) {

    // Only the space character separates parameters; tabs stay inside tokens.
    m_st = new StringTokenizer(p.toString(), " ");

    return;
  } //initialize

  private StringTokenizer m_st = null;
  private String m_unget = null;
} //ParamParser
