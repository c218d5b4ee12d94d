package com.seltevia.General;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Enumeration;

/**
 * IP address restriction rules. Rules are kept in a simple "allow/deny" style.
 * When a connection from a specific IP address is requested (typically by a
 * network server), address restriction rules can be evaluated and a decision
 * is returned whether to allow the connection or not. The following steps are
 * taken:
 * <p>
 * <p><li>If there are no rules at all, the connection is allowed.
 * <p><li>Rules are matched starting from the first rules. Matching stops as
 * soon as the first rule that matches the supplied IP is found. If a rule
 * matches, it is decided whether to allow connection or deny it by the action
 * associated with the rule.
 * <p><li>If a rule is reached that matches all addresses the decision is made
 * whether to allow/deny connection based on the decision associated with that
 * rule, and the matching stops.
 * <p><li>If no match is found, the connection is denied.
 * <p>
 * Restriction rules are loaded from a file that has the following format:
 * <p>
 * <pre>
 * &lt;rule&gt; [ = rule specification ]
 * </pre>
 * For example:
 * <pre>
 * allow = 1.2.3.1
 * deny = 1.3.2.1..1.4.5.3
 * allow *
 * </pre>
 */

public class IpAddressRestriction
{
  /**
   * Allocate using the default rules file "address.cfg". The rules specified
   * within that file are loaded.
   *        @throws AppException on failure
   */

  public IpAddressRestriction() 
    throws AppException
  {
    this ("address.cfg");
  }

  /**
   * Allocate IP address restriction, optionally logging errmessages to log
   * file.
   *        @param log log file (can be <CODE>null</CODE>)
   *        @throws AppException on failure
   */

  public IpAddressRestriction (LogFile log)
    throws AppException
  {
    this ("address.cfg", log);
  }

  /**
   * Allocate using address restriction file.
   *        @param filename name of file to load rules from (default is
   *        address.cfg)
   *        @throws AppException on failure
   */

  public IpAddressRestriction (String filename)
    throws AppException
  {
    this (filename, null);
  }

  /**
   * Allocate IP address restriction from address restriction file. Log errors
   * to optionally-specified log file.
   *        @param filename name of file to load rules from (default is
   *        address.cfg)
   *        @throws AppException on failure
   */

  public IpAddressRestriction (String filename, LogFile log)
    throws AppException
  {
    m_fileName = filename;
    m_log = log;
    loadAddressRulesFromFile();
  }

  /**
   * File to load rules from. Default is "address.cfg".
   */

  private String m_fileName = "address.cfg";
  

  /**
   * Log file to log messages to. Can be null, in which case messages are
   * written to <CODE>System.err</CODE>.
   */

  private LogFile m_log = null;

  /**
   * Report string to log.
   *        @param string main message
   */

  private void report (String string)
  {
    if (m_log != null)
      m_log.println (string, 1);
    else
      System.err.println (string);
  }

  /**
   * Internal class that keeps track of one access control rule.
   */

  class AddressRule
  {
    /**
     * Allocate with target descriptor and actual value.
     *        @param target object describing address match, which can be
     *        <CODE>IpAddress</CODE> or <CODE>IpAddressRange</CODE>
     *        @param allow action to take when target matches given address
     */

    public AddressRule (Object target, boolean allow)
    {
      // A null target means the rule matches every address, as written with "*".
      if (target == null)
        m_targetType = ALL;
      else if (target instanceof IpAddress)
        m_targetType = ADDRESS;
      else if (target instanceof IpAddressRange)
        m_targetType = RANGE;
      else
        m_targetType = UNKNOWN;

      m_target = target;
      m_allow = allow;
    }

    public static final int UNKNOWN = 0;
    public static final int ALL = 1;
    public static final int RANGE = 2;
    public static final int ADDRESS = 3;

    private int m_targetType = UNKNOWN;
    public int getType()
    { return m_targetType; }

    /**
     * Target to use when matching addresses.
     */

    private Object m_target = null;

    /**
     * Action to take when rule matches.
     */

    private boolean m_allow = true;
    public boolean getAllow()
    { return m_allow; }

    /**
     * Return whether specified address matches the rule.
     *        @param address address to match
     */

    public boolean matches (IpAddress address)
    {
      switch (m_targetType) {
      case ALL:
        return true;
      case ADDRESS:
        // Addresses are compared numerically, so a rule loaded from a host name matches its
        // resolved address.
        return address.equals ((IpAddress)m_target);
      case RANGE:
        return ((IpAddressRange)m_target).isWithinRange (address);
      // UNKNOWN targets never match, so such a rule is passed over during checks.
      default:
        return false;
      }
    }

    /**
     * Convert rule to string.
     */

    public String toString()
    {
      StringBuffer sb = new StringBuffer();

      if (m_allow)
        sb.append ("allow ");
      else
        sb.append ("deny ");

      switch (m_targetType) {
      case ALL:
        sb.append ("all addresses");
        break;
      case ADDRESS:
      case RANGE:
        sb.append (m_target.toString());
        break;
      default:
        sb.append (new StringBuffer().append ("<unknown type ").append(m_targetType).append(">").toString());
      }

      return sb.toString();
    }

    /**
     * Return action to take when rule matches.
     */

    public boolean allow()
    { return m_allow; }
  }

  /**
   * List of address rules (instances of AddressRule).
   */

  private CSLinkedList m_rules = new CSLinkedList();
  
  /**
   * Perform IP address check for InetAddress.
   *        @param address address to check
   *        @return true to allow datagram to be processed, false otherwise
   */

  public boolean checkAddress (InetAddress address)
  {
    return checkAddress (new IpAddress (address));
  }

  /**
   * Perform IP address check.
   *        @param address address to check
   *        @return true to allow datagram to be processed, false otherwise
   */

  public boolean checkAddress (IpAddress address)
  {
    // If there are no rules allow by default

    if (m_rules.size() == 0)
      return true;

    // Match until first rule is found

    Enumeration e = m_rules.elements();
    // Rules are tried in file order and the first match decides. A leading "allow *" therefore
    // makes all later rules unreachable.
    for (AddressRule rule; e.hasMoreElements(); ) {
      rule = (AddressRule)e.nextElement();
      if (rule.matches (address))
        return rule.allow();
    }

    // If a rule did not match "deny" by default

    return false;
  }

  /**
   * Reloads rules from m_fileName. Bad lines are reported and skipped. A missing file leaves no
   * rules, which checkAddress treats as allow-all. If lines were present but every one was bad, a
   * single deny-all rule is installed.
   */
  public void loadAddressRulesFromFile()
    throws AppException
  {
    BufferedReader reader = null;
    boolean malformed = false;

    try {
      reader = new BufferedReader (new FileReader (FileName.getAbsoluteFile (m_fileName)));
      // Rules are gathered in a separate list and assigned to m_rules only after the whole file
      // has been read.
      CSLinkedList rules = new CSLinkedList();

      for (; true; ) {
        String line = reader.readLine();
        if (line == null)
          break;

        // Trim line, ignore blank or commented lines

        line = line.trim().toLowerCase();
        // Lines are lower-cased, so keywords are case-insensitive.
        if (line.length() == 0 || line.startsWith ("#"))
          continue;

        // Determine if it's an allow or deny rule

        boolean allow = true;
        IpAddress address = null;

        // Check for format of for "allow/deny = address | range"

        int equalsIndex = line.indexOf ("=");
        if (equalsIndex != -1) {
          // With "=", any keyword other than "deny" yields an allow rule.
          if (line.substring (0, equalsIndex).trim().equals ("deny"))
            allow = false;
          line = line.substring (equalsIndex +1).trim();
        }
        else {

          // Other Check for rule without an equal sign. In this case, accept
          // "allow/deny"

          if (line.startsWith ("allow"))
            line = line.substring(5).trim();
          else if (line.startsWith ("deny")) {
            allow = false;
            line = line.substring(4).trim();
          }

          // Check for single "*" following deny/allow keyword

          if (line.equals ("*")) {
            // "*" is recognised only in the form without "=". "allow = *" goes on to be parsed as
            // a host name.
            rules.add (new AddressRule (null, allow));
            continue;
          }
        }

        // Skip empty line

        if (line.length() == 0)
          continue;

        // Check for range

        IpAddressRange range = null;
        // "a..b" forms a range. The order of the two ends does not matter, because IpAddressRange
        // swaps them.
        int range2Index = line.indexOf("..");

        try {
          if (range2Index == -1) {
            // Names are resolved through DNS once, at load time, not when addresses are checked.
            address = new IpAddress (line, true);
            rules.add (new AddressRule (address, allow));
          } else {

            IpAddress addr1 = new IpAddress (line.substring(0, range2Index).trim(), true);
            IpAddress addr2 = new IpAddress (line.substring(range2Index+2).trim(), true);
            range = new IpAddressRange (addr1, addr2);

            rules.add (new AddressRule (range, allow));
          }

        } catch (Exception e) {

          // Report error but continue with next rule

          malformed = true;

          report (new StringBuffer()
                       .append ("IpAddressRestriciton.loadAddressRulesFromFile: ")
                       .append ("error: ")
                       .append (e)
                       .append (", line: ")
                       .append (line)
                       .append (", line was ignored.").toString());
        }
      }

      // Reached only when the whole file was read without an I/O error.
      m_rules = rules;

    } catch (FileNotFoundException e) {
      // No error if rules file not found

      m_rules.clear();
      // This catch must come before the IOException one, since FileNotFoundException is a
      // subclass. With an empty list, checkAddress allows every address.
      return;

    } catch (IOException e) {
      // File exists but cannot be read: deny all addresses and report failure

      m_rules = new CSLinkedList();
      m_rules.add (new AddressRule (null, false));
      throw new AppException 
        (new StringBuffer()
                  .append ("IpAddressRestriciton.loadAddressRulesFromFile: ")
                  .append ("cannot read address rules from file ")
                  .append (m_fileName)
                  .append (", error: ")
                  .append (e.toString())
                  .append (". ATTENTION: connections from any IP addresses are blocked.").toString());
    } finally {
      Tools.closeStream (reader);
    }

    // If address rules file is malformed deny all addresses

    if (m_rules.size() == 0 && malformed) {
      // Added only when no line parsed at all. If some lines were valid, they are kept and
      // unmatched addresses still fall to the default deny in checkAddress.
      m_rules.add (new AddressRule (null, false));
      report 
        (new StringBuffer()
          .append ("IpAddressRestriciton.loadAddressRulesFromFile: ")
          .append ("as all address rules (lines) contained errors, ")
          .append ("an implied \"deny *\" rule was added. ")
          .append ("Connections from all addresses are blocked.").toString());
    }
  }

  /**
   * Dump all rules to supplied stream.
   */

  public void dump (PrintStream out)
  {
    if (out == null)
      return;

    if (m_rules.size() == 0) {
      // Mirrors checkAddress, which allows everything when no rules exist.
      out.println ("all addresses allowed");
      return;
    }

    boolean hasDefaultRule = false;
    Enumeration e = m_rules.elements();
    for (AddressRule rule; e.hasMoreElements(); ) {
      rule = (AddressRule) e.nextElement();
      // Without an ALL rule, checkAddress denies unmatched addresses, which the final line
      // reports.
      if (rule.getType() == AddressRule.ALL)
        hasDefaultRule = true;
      out.println (rule.toString());
    }

    if (! hasDefaultRule)
      out.println ("all other addresses denied");
  }

}
