package com.seltevia.General;

/**
 * IP address range consisting of start and end addresses.
 */

public class IpAddressRange
{
  /**
   * Allocate range by setting start and end addresses.
   *        @param start start address
   *        @param end end address
   */

  public IpAddressRange (IpAddress start, IpAddress end)
  {
    setAddresses (start, end);
  }

  /**
   * Set start and end addresses for current object.
   *        @param start start address
   *        @param end end address
   */

  public void setAddresses (IpAddress start, IpAddress end)
  {
    // Set range. Ensure start is before end. If that's not the case,
    // reverse range.

    if (start.toLong() < end.toLong()) {
      m_from = start;
      m_to = end;
    } else {
      m_from = end;
      m_to = start;
    }
  }

  private IpAddress m_from = null;
  public IpAddress from()
  {
    return m_from;
  }

  private IpAddress m_to = null ;
  public IpAddress to()
  {
    return m_to;
  }
    

  /**
   * Return whether supplied address is within this range.
   *        @param address IP address to test for
   */

  public boolean isWithinRange (IpAddress address)
  {
    // Both ends of the range are inclusive.
    return from().toLong() <= address.toLong() &&
      address.toLong() <= to().toLong();
  }

  /**
   * Convert range to string as "from..to".
   */

  public String toString()
  {
    return new StringBuffer().append(from ()).append("..").append(to()).toString();
  }
}
