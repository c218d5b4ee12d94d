package com.seltevia.Http2;

import com.seltevia.General.AppException;
import com.seltevia.General.CSLinkedList;
import com.seltevia.General.FileName;
import com.seltevia.General.Tools;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Filters incoming URLs to block or close
 */
public class URLFilter
{
  
  /**
   * Results of block(). ACCEPT is also returned for null, blank or unmatched URLs and while the
   * filter is inactive.
   */
  public static final int ACCEPT = 0, // accept URLs
                          CLOSE = 1, // close connection
                          BLOCK = 2; // block URL
  
  /**
   * Loads the configuration file immediately; a missing file leaves the filter inactive.
   */
  public URLFilter(HttpServer server, String confFile)
  {
    initialize(server, confFile);
  }

  /**
   * @param url URL to check for blocking
   * @return ACCEPT, CLOSE, BLOCK, depending on the result
   */
  public synchronized int block(String url)
  {
    if (!isActive()) return ACCEPT;
    if (url == null) return ACCEPT;
    url = url.trim();
    if (url.length() == 0) return ACCEPT;
    
    // Config entries are lowercased when parsed, so lowercasing here makes all matching
    // case-insensitive.
    url = url.toLowerCase();
    // To keep it simple first try quick hashtable lookup
    if (m_match != null)
    {
      // Exact match only, e.g. "/a/b.html" matches the entry "/a/b.html" but not "/a/b.html?x=1".
      URLDetail detail = (URLDetail) m_match.get(url);
      if (detail != null)
      {
        return detail.getBlock();
      }
    }
    // If no result and extChecks exist, try them
    if (m_ext != null)
    {
      // Extension checks run before prefix checks. Within each kind the first entry in file order
      // wins.
      for (int i=0; i < m_ext.length; i++)
      {
         if (m_ext[i].extMatch(url)) return m_ext[i].getBlock();
      } 
    }
    // If still no result, try StartChecks
    if (m_start != null)
    {
      for (int i=0; i < m_start.length; i++)
        if (m_start[i].startsWith(url)) return m_start[i].getBlock();
      return ACCEPT;
    }
    return ACCEPT;
  }
  
  /**
   * @return true if filter is active
   */
  public synchronized boolean isActive()
  {
    return m_start != null || m_match != null || m_ext != null;
  }
  
  
  /**
   * Contains a set of checks which look for startsWith matches
   */
  private URLDetail[] m_start = null;
  
  /**
   * Contains URL exact matches checks
   */
  private Hashtable m_match = null;
  
  /**
   * Conntains ext checks
   */
  private URLDetail[] m_ext = null;
  
  /**
   * Loads the configuration from a given config file and sets up the filter
   * to start blocking when necessary
   * @param server Server applying filter
   * @param confFile Configuration file with url filter configuration
   */
  public synchronized void initialize(HttpServer server, String confFile)
  {
    // New checks are built in local lists and assigned only after the whole file is read. A read
    // error therefore logs and keeps the previous prefix and exact checks.
    BufferedReader in = null;
    try
    {
      in = new BufferedReader(new FileReader(FileName.getAbsoluteFile(confFile)));
      Hashtable tmpMatch = new Hashtable();
      // List of start checks
      CSLinkedList tmpStart = new CSLinkedList();
      // List of ext types to be used with extChecks()
      CSLinkedList tmpExt = new CSLinkedList();

      String line = null;
      // Read through the complete contents
      while ((line = in.readLine()) != null)
      {
        // for each line
        // ignore empty lines
        if (line.trim().length() == 0) continue;
        // ignore comment lines
        line = line.trim().toLowerCase();
        // Lines are trimmed and lowercased first, so indented "#" lines are comments too.
        if (line.startsWith("#")) continue;
        // ignore lines consisting of a single *
        if (line.equals("*")) continue;
        URLDetail det = null;
        // try to parse the detail and test result

        try { det = new URLDetail(line); } 
          catch (AppException e) { 
            // A malformed line is logged and skipped; the rest of the file still loads.
            server.error(server.s().getString("log.urlfilter.config.file.line.error", line, e.toString()));
            continue; 
          }
        // add the detail to respective class of checks
        switch (det.getMatch())
        {
          // exact matches added to Hashtable
          case URLDetail.MATCH_EXACT:
            // Duplicate exact URLs: the later line replaces the earlier one.
            tmpMatch.put(det.getURL(), det);
            break;
          // startswith ones added to the start list
          case URLDetail.MATCH_START:
            tmpStart.add(det);
            break;
          // and finally ext checks
          case URLDetail.MATCH_EXTENSION:
            tmpExt.add(det);
            break;
        }
      }
      // all lines parsed
      // copy parsed start checks into separate array
      if (tmpStart.size() > 0)
      {
        // Arrays keep file order, which decides which entry wins in block().
        m_start = new URLDetail[tmpStart.size()];
        int index = 0;
        Enumeration en = tmpStart.elements();
        while (en.hasMoreElements()) m_start[index++] = (URLDetail) en.nextElement();
      } else m_start = null;
      // copy parsed ext into separate array
      if (tmpExt.size() > 0)
      {
        m_ext = new URLDetail[tmpExt.size()];
        int index = 0;
        Enumeration en = tmpExt.elements();
        while (en.hasMoreElements()) m_ext[index++] = (URLDetail) en.nextElement();
      } else m_ext = null;
      // copy hashtable into an instance variable
      if (tmpMatch.size() > 0) m_match = tmpMatch;
      else m_match = null;
    } catch (FileNotFoundException fnf) 
    { 
      // A missing file clears every check without logging, which turns filtering off.
      m_start = null; m_ext = null; m_match = null; 
      return; 
    }
    catch (Exception e) { server.error(server.s().getString("log.urlfilter.config.file.read.error", confFile, e.getMessage())); } 
    finally
    {
      // Runs on every path, including the early return for a missing file.
      Tools.closeStream(in);
    }
  }
  
  /**
   * Prints the internal state of the filter to given stream.
   * @param out Stream to dump filter state to
   */
  public synchronized void dump(PrintStream out)
  {
    // Lists only exact and prefix entries; exact entries come out in hashtable order.
    if (out == null) return;
    if (m_match != null)
    {
      out.println("URLs to block by exact match:");
      Enumeration en = m_match.elements();
      while (en.hasMoreElements())
        out.println("  "+en.nextElement().toString());
    } else out.println("No urls to be blocked by exact match");
    
    if (m_start != null)
    {
      out.println("Block urls starting with:");
      for (int i=0; i < m_start.length; i++)
        out.println("  "+m_start[i].toString());
    } else out.println("No urls to be blocked by startsWith");
  }
  
  
  
  
  
  
  
  
  
  
  
  /**
   * Carries the information for any filter entry, both start checks and .ext checks
   */
  private class URLDetail
  {
    /**
     * Flag for checks performed by exact URL match
     */
    public static final int MATCH_EXACT = 1;
    
    /**
     * Flag for checks performed using startsWith on an URL
     */
    public static final int MATCH_START = 2;
    
    /**
     * Flag for checks looking for URL extensions
     */
    public static final int MATCH_EXTENSION = 3;
    
    /**
     * Url to be used at the check. Can be either a URL or a extension
     */
    private String m_url = null;

    /**
     * @return url, lowercase
     */
    public String getURL() { return m_url; }
    
    /**
     * Type of a check done against this detail.
     * See {@link #MATCH_EXACT}, {@link #MATCH_EXTENSION}, {@link #MATCH_START}
     */
    private int m_match = MATCH_EXACT;

    /**
     * @return type of match for this detail
     * @see #MATCH_EXACT
     * @see #MATCH_EXTENSION
     * @see #MATCH_START
     */
    public int getMatch() { return m_match; }
    
    /**
     * How to deal with the detail - block the request, or close the incoming
     * connection without formatting an error page?
     */
    private int m_block = BLOCK;

    /**
     * @return how is the url blocked (BLOCK or CLOSE)
     */
    public int getBlock() { return m_block; }
    
    /**
     * Calls parseLine
     * @param line Line to be parsed
     * @throw AppException Parsing error
     * @see #parseLine
     */
    public URLDetail(String line) throws AppException
    {
      parseLine(line);
    }
    
    /**
     * Compares the url with a given object.
     * @param given Compared object
     * @return true if the url equals the given object
     */
    public boolean equals(Object given)
    {
      // Compares the stored URL with the object itself, so an entry equals a String holding the
      // same URL; hashCode() agrees.
      return m_url.equals(given);
    }
    
    /**
     * Checks whether the given string starts with the url
     * @param given Given string
     * @return true if given string starts with the url to block
     */
    public boolean startsWith(String given)
    {
      return given.startsWith(m_url);
    }

    /**
     * @param given Given string
     * @return true if given string ends with m_url, but wihout any params and anchors (everything till ? & or # is removed)
     */
    public boolean extMatch(String given)
    {
      // Cuts at each of the characters in turn, e.g. "/a/b.gif?x=1#t" becomes "/a/b.gif" before
      // the suffix test.
      char[] chars = { '?', '&', '#' };
      for (int i=0; i < chars.length; i++)
      {
        int index = given.indexOf(chars[i]);
        if (index != -1) given = given.substring(0, index);
      }
      return given.endsWith(m_url);
    }
    
    /**
     * @return m_url hash code
     */
    public int hashCode()
    {
      return m_url.hashCode();
    }
    
    /**
     * Parses the given line storing the info in this detail
     * @param line Line to be parsed
     * @throws AppException when syntax error found
     */
    private void parseLine(String line) throws AppException
    {
      if (line == null || line.length() == 0) throw new AppException("Cannot parse empty line");
      line = line.trim().toLowerCase();
      // a single * is not allowed
      if (line.equals("*")) throw new AppException("Cannot block all urls (single * on the line)");
      
      // A bare keyword has no URL. The "*" test is repeated after the keyword is stripped, so
      // "close *" is rejected as well.
      if (line.equals("block") || line.equals("close")) throw new AppException("Missing url on line :"+line);
      
      // by default to be blocked
      m_block = BLOCK;
      if (line.startsWith("block") && Character.isWhitespace(line.charAt(5)))
      {
        line = line.substring(5).trim();
      } else if (line.startsWith("close") && Character.isWhitespace(line.charAt(5)))
      {
        m_block = CLOSE;
        line = line.substring(5).trim();
      }

      // a single * is not allowed
      if (line.equals("*")) throw new AppException("Cannot block all urls (single * on the line)");
      // Spaces are rejected after the keyword is stripped, so only the keyword may be followed by
      // a space.
      if (line.indexOf(" ") != -1) throw new AppException("URL syntax error - cannot contain spaces. URL: "+line);
      // Parse URL info
      if (line.startsWith("*."))
      {
        // .ext specification
        m_match = MATCH_EXTENSION;
        // The dot is kept, so "*.gif" matches "/x.gif" but not "/xgif".
        m_url = line.substring(1);
        return;
      }

      if (!line.startsWith("/")) line = "/"+line;
      
      // Parse the wildcard
      if (line.endsWith("*"))
      {
        m_match = MATCH_START;
        m_url = line.substring(0, line.length()-1);
      } else // exact macth
      {
        m_match = MATCH_EXACT;
        m_url = line;
      }
    }
    
    /**
     * Used by dump() to print each entry.
     */
    public String toString()
    {
      StringBuffer buff = new StringBuffer();
      if (getBlock() == BLOCK) buff.append("block ");
      else buff.append("close ");
      // add as url matches
      switch (getMatch())
      {
        case URLDetail.MATCH_EXACT : buff.append(m_url); break;
        case URLDetail.MATCH_EXTENSION :
          buff.append("*.");
          buff.append(m_url);
          break;
        case URLDetail.MATCH_START : 
          buff.append(" "+m_url);
          buff.append("*");
          break;
      }
      return buff.toString();
    }
  } // URLDetail
} // URLFilter
