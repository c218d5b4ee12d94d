/*
 * Represents an SNMP IpAddress (tag 0x40) as an octet string of the address bytes. It prints them
 * in dotted form, and its constructors either leave it empty or take the bytes from an
 * InetAddress.
 */
package com.seltevia.SnmpPackage;

import com.seltevia.MibAccess.MibFileCollection;

import java.net.InetAddress;

/**
 * This class represents an ASN1 IpAddress type, stored as an octet string.
 *
 */
public class Asn1IPAddress extends Asn1OctetString {

    public String toString () {
      StringBuffer sb = new StringBuffer (16);
      // Joins the stored bytes with dots, so four bytes print as a.b.c.d.
      for (int i=0; i<m_array.length; i++) {
      	if (i>0) sb.append (".");
        sb.append (m_array[i]);
      }
      return sb.toString();
    }

	/**
	 * Null constructor
	 */
    public Asn1IPAddress () {
		super (0x40);
        // With no address given, the length is zero, so the object encodes with empty content
        // until one is read in.
        getLength().setLength (0);
    }

    public Asn1IPAddress (MibFileCollection mibCollection) {
      super (0x40, mibCollection);
      getLength().setLength (0);
    }

    public Asn1IPAddress (InetAddress addr) {
      // getAddress returns four bytes for IPv4 and sixteen for IPv6, and those bytes become the
      // content as they are.
      super (0x40, addr.getAddress ());
    }

    public Asn1IPAddress (InetAddress addr, MibFileCollection mibCollection) {
      super (0x40, addr.getAddress (), mibCollection);
    }

} // Asn1IPAddress class
