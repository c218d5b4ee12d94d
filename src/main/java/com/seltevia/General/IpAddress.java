package com.seltevia.General;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 * IP address. Contains one static member (BROADCAST) that can be used to refer to
 * a broadcast address. Conversion of IP addresses to/from host names is made via
 * standard InetAddress class.
 */

public class IpAddress
{
  /**
   * Allocate IP address by address or host name. Address can be either in
   * dotted notation (e.g., "10.0.0.0") or a host name (e.g.,
   * host-1.example), in which case name lookup is performed when resolve is
   * set.
   *        @param addrname IP address or host name to look up 
   *        @param resolve whether to resolve name
   *        @throws AppException on failure to look up host name
   */

  public IpAddress (String addrname, boolean resolve)
    throws AppException
  {
    setAddress (addrname, resolve);
  }

  /**
   * Allocate IP address by InetAddress object.
   *        @param address host address
   */

  public IpAddress (InetAddress address)
  {
    // Only the first four bytes are read, most significant first. Each is masked with 0xff because
    // Java bytes are signed, so byte -64 becomes 192.
    byte [] b = address.getAddress();
    StringBuffer sb = new StringBuffer (32);

    for (int i=0; i<4; i++) {
      int n = b [i] & 0xff;

      if (i > 0) 
        sb.append (new StringBuffer().append(".").append(n).toString());
      else
        sb.append (n);
    }

    // The string built above always has four numeric parts in 0..255, so setAddress cannot fail
    // here. The empty catch only satisfies the checked exception.
    try {
      setAddress (sb.toString(), false);
    } catch (AppException e) {}
  }

  /**
   * Allocate IP address by name. No name lookup is performed. Address must be
   * in dotted notation (e.g., "10.0.0.0"). To convert a host name to IP
   * address use one of the other constructors.
   *        @param address IP address 
   *        @throws AppException on failure
   */

  public IpAddress (String address)
    throws AppException
  {
    setAddress (address, false);
  }

  /**
   * Allocate IP address by array of integers.
   *        @param addr IP address array or 4 elements
   *        @throws AppException on failure
   */

  public IpAddress (int [] addr)
    throws AppException
  {
    if (addr.length != 4)
      throw new AppException 
        (new StringBuffer().append("Bad IP address ").append(addr).toString());

    StringBuffer sb = new StringBuffer(16);

    for (int i=0; i<4; i++) {
      int n = addr [i] & 0xff;
      m_address = (m_address << 8) | n;
      if (i > 0)
        sb.append ('.');
      sb.append (n);
    }

    m_addressString = sb.toString();
  }

  /**
   * Allocate IP address through its numeric value. 
   *        @param addr IP address 
   */

  public IpAddress (int addr)
  {
    m_address = addr;
    convertToString();
  }

  /**
   * Sets both the numeric value and the string form. Both branches shift m_address left by 8 four
   * times, which pushes any earlier value out completely, so no reset is needed when an instance
   * is reused.
   */
  public void setAddress (String address, boolean resolve)
    throws AppException 
  {
    if (resolve) {
      byte [] b = null;
      // DNS lookup
      try {
        b = InetAddress.getByName (address).getAddress();
      } catch (UnknownHostException e) {
        throw new AppException
          (new StringBuffer()
           .append ("Cannot resolve host name ")
           .append (address).toString());
      }
      // A lookup that yields anything other than a 4-byte address, such as a 16-byte IPv6 address,
      // is rejected.
      if (b.length != 4)
        throw new AppException
        (new StringBuffer()
         .append ("Cannot resolve host name ")
         .append (address).toString());

      StringBuffer sb = new StringBuffer(16);

      for (int i=0; i<4; i++) {
        int n = b [i] & 0xff;
        m_address = (m_address << 8) | n;
        if (i > 0)
          sb.append ('.');
        sb.append (n);
      }

      m_addressString = sb.toString();

    } else {

      // Without resolution the text must be exactly four dot-separated integers. Missing parts,
      // extra parts or a non-numeric part raise AppException.
      StringTokenizer tok = new StringTokenizer (address, ".");
      int n;
      
      try {
        for (int i=0; i<4; i++) {
          if (! tok.hasMoreTokens())
            throw new AppException 
              (new StringBuffer().append("Bad IP address ").append(address).toString());

          n = Integer.parseInt (tok.nextToken());
          if (n < 0 || n > 255)
            throw new AppException 
              (new StringBuffer().append("Bad IP address ").append(address).toString());
          m_address = (m_address << 8) | n;
        }
        if (tok.hasMoreTokens())
          throw new AppException
            (new StringBuffer ()
             .append ("Bad IP address ")
             .append (address).toString());
        // The caller's text is kept as given rather than rebuilt from the number.
        m_addressString = address;
      } catch (NumberFormatException e) {
        throw new AppException
          (new StringBuffer ()
           .append ("Bad IP address ")
           .append (address).toString());
      }
    }
  }

  /**
   * Store IP address in string form as follows, for quick lookups.
   */

  private String m_addressString = null;
  private void convertToString()
  {
    StringBuffer sb = new StringBuffer (16);
    for (int i=4; i--  >0; ) {
      // The right shift is signed, so the final & 0xff strips sign bits from the top octet.
      int n = (m_address & (0xff << (i*8))) >> (i*8) & 0xff;
      if (i < 3)
        sb.append ('.');
      sb.append (n);
    }
    m_addressString = sb.toString();
  }

  /*
   * Implement hashcode based on the IP address (ignoring class).
   */

  public int hashCode()
  {
    // This matches equals, which also compares only m_address.
    return m_address;
  }

  /*
   * Compare to any object. Two IPs are equal when they have the same value
   * regardless of their notation (dotted or host name).
   */

  public boolean equals (Object obj)
  {
    if (obj instanceof IpAddress)
      return m_address == ((IpAddress)obj).toInt();
    return false;
  }

  /**
   * Get numeric IP address.
   *        @return IP address as 32-bit number
   */

  public int toInt()
  {
    return m_address;
  }

  /**
   * Get numeric IP address. Address will not be negative due to conversion to
   * long.
   *        @return IP address as 32-bit number
   */

  public long toLong()
  {
    return ((long)m_address & 0x00000000ffffffFFL);
  }

  /**
   * Get IP address as InetAddress object.
   *        @return InetAddress object
   *        @exception UnknownHostException on failure
   */

  public InetAddress getInetAddress()
    throws UnknownHostException
  {
    return InetAddress.getByName (toString());
  }

  /**
   * IP address in dotted notation.
   *        @return IP address string (dotted)
   */

  public String toString()
  {
    return m_addressString;
  }

  /**
   * Get IP address as array of integers.
   *        @return IP address as array of 4 integers
   */

  public int [] toIntArray()
  {
    int [] addr = new int [4];
    int a = m_address;

    // Fills from the last index backwards, taking the low byte each time, so addr[0] is the first
    // octet.
    for (int i=4; i-- >0; a >>=8)
      addr [i] = a & 0xff;

    return addr;
  }

  /**
   * Get net id as an int.
   */

  public int getNetId()
  {
    // Returns the top octet as 0..255. The & 0xff undoes the sign extension from >>.
    return (m_address & 0xff000000) >> 24 & 0xff;
  }

  /**
   * Get number of bits in default net mask.
   */

  public int getDefaultMaskBits()
  {
    // Returns the classful count of host bits: 0-127 gives 24, 128-191 gives 16, and anything
    // higher gives 8. maskByDefaultMask uses the result as a shift count.
    int netId = getNetId();
    if (netId <= 127)
      return 24;
    else if (netId <= 191)
      return 16;
    else
      return 8;
  }

  /**
   * Get number of zero (host) bits when this address is used as a netmask.
   */

  public int getMaskBits()
  {
    int addr = toInt();
    int nb = 0;
    int bit = 0x0000001;
    
    for (int i=0;  i<32; i++, bit <<= 1) {
      if ((addr & bit) == 0)
        nb++;
    }

    return nb;
  }

  /**
   * Check if net mask is "continuous", i.e., contains no hole.
   */

  public boolean isMaskContinuous()
  {
    int addr = toInt();
    int bit = 0x0000001;
    int i=0;

    // Skips the low-order zero bits. An all-zero value counts as continuous.
    for ( ; i<32; bit <<= 1, i++) {
      if ((addr & bit) != 0)
        break;
    }

    if (i == 32) 
      return true;

    // Once the first one bit is found, every higher bit must also be one.
    for ( ; i<32; i++, bit <<= 1) {
      if ((addr & bit) == 0)
        return false;
    }

    return true;
  }

  /**
   * Mask current IP address by supplied net mask.
   *        @throws AppException on failure
   */

  public void maskAddress (IpAddress maskAddr)
    throws AppException
  {
    m_address &= maskAddr.toInt();
    convertToString();
  }

  /**
   * Mask current IP address by default net mask.
   *        @throws AppException on failure
   */

  public void maskByDefaultMask() 
    throws AppException
  {
    int mask = -1 << getDefaultMaskBits();
    m_address &= mask;
    convertToString();
  }

  /**
   * Return whether "addr" is part of the same network segment as this address
   * based on this address's netmask.
   *        @param addr address to check
   */

  public boolean isPartOfThisSegment (IpAddress addr)
  {
    // The mask width comes from this address's own trailing zero bits. The masked address must then equal
    // this address exactly.
    return (addr.toInt() & getThisSegmentMaskInt()) == m_address;
  }

  /**
   * Get mask for current segment as integer.
   */

  public int getThisSegmentMaskInt()
  {
    return -1 << Integer.numberOfTrailingZeros (m_address);
  }

  /**
   * Get mask for current segment as IP address.
   */

  public IpAddress getThisSegmentMaskAddress()
  {
    return new IpAddress (getThisSegmentMaskInt());
  }

  private int m_address = 0;

  /**
   * As an int this is -1, the numeric value of 255.255.255.255.
   */
  public static final int BROADCAST = 0xffffffff;

}
