/*
 * Holds an SNMP Counter64 value (tag 0x46) as a BigInteger limited to the range 0 to 2^64−1. Every
 * setValue overload ends in the BigInteger one, which checks the range and recomputes the content
 * length from the value's two's-complement bytes. writeToBuffer writes those same bytes, and
 * readObjectContents rebuilds the value from the content bytes and sends it back through the same
 * range check.
 */
package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;
import com.seltevia.General.Buffer;
import com.seltevia.MibAccess.MibFileCollection;

import java.io.PrintStream;
import java.math.BigInteger;

public class Asn1Counter64 extends Asn1Object {
  /**
   * 2^64 − 1, the largest unsigned 64-bit value.
   */
  private static final BigInteger MAX_Counter64 = new BigInteger ("18446744073709551615");

  private BigInteger m_value = null;
  public String toString () { return m_value.toString(); }

  public Asn1Counter64 () throws AppException { this (0L); }
  public Asn1Counter64 (MibFileCollection mibCollection) throws AppException { this (0L, mibCollection); }
  public Asn1Counter64 (long value) throws AppException { this (value, null); }
  public Asn1Counter64 (String value) throws AppException { this (value, null); }

  public Asn1Counter64 (long value, MibFileCollection mibCollection) throws AppException {
    super (0x46, 0, mibCollection);
    setValue (value);
  }

  public Asn1Counter64 (String value, MibFileCollection mibCollection) throws AppException {
    super (0x46, 0, mibCollection);
    setValue (value);
  }

  public BigInteger getValue () { return m_value; }
  public void setValue (String value) throws AppException {
	try {
      setValue (new BigInteger (value));
	} catch (NumberFormatException e) {
      throw new AppException ("Asn1Counter64.setValue: wrong BigInteger format of " + value);
	}
  }
  public void setValue (BigInteger value) throws AppException {
    // A value out of range throws before assignment, so the previous value and length stay as they
    // were.
    if (value.compareTo(BigInteger.ZERO) == -1) throw new AppException ("Asn1Counter64.setValue: cannot assign negative value to Counter64");
    if (value.compareTo(MAX_Counter64) == 1) throw new AppException ("Asn1Counter64.setValue: cannot assign value bigger than " + MAX_Counter64 + " to Counter64");
	m_value = value;
	computeLength ();
  }
  /**
   * The long goes through its decimal string, so a negative long is rejected by the range check
   * rather than reinterpreted as unsigned.
   */
  public void setValue (long value) throws AppException {
	setValue (Long.toString(value));
  }

  /**
   * Reads the contents of the object assuming the tag and length fields 
   * have already been read.
   *
   * @param buffer service points to the buffer to read this object from.
   * @return total number of bytes read.
   */
  public int readObjectContents (Buffer buffer) throws AppException {
    int totalLen = super.readObjectContents (buffer);
    int len = getLength().getLength();

    // Up to nine bytes are allowed because a value of 2^63 or more needs a leading zero byte in
    // two's complement; 2^64−1 arrives as 00 followed by eight FF bytes.
    byte[] _biBuffer = new byte[len];
    if (len > 9) throw new AppException ("Asn1Integer: overflow - accepts up to 9-byte numbers " + 
      "(64-bit signed and unsigned values only).");

    int b, i = 0;
    while (i < len) {
      b = buffer.readByte ();
      // These two steps keep only the low eight bits of what readByte returns.
      _biBuffer[i] = (byte) 0xFF;
      _biBuffer[i] = (byte) (_biBuffer[i] & b);
      ++i;
      ++totalLen;
    }

    // BigInteger reads the bytes as big-endian two's complement, so content whose first byte has
    // its top bit set becomes negative and setValue throws.
    setValue (new BigInteger (_biBuffer));
	return totalLen;
  }

  public void printSelf (PrintStream ps) {
    if (ps == null) return;
    ps.print (this.getClass().getName() + "[ tag " + Integer.toHexString(getTag()));
    ps.print (", " + this.toString() + "]");
  }

  private void computeLength () {
    // toByteArray is minimal two's complement with a sign byte: 255 gives 00 FF (length 2), 127
    // gives 7F (length 1), 0 gives one byte.
    int len = m_value.toByteArray().length;
    getLength().setLength (len);
  }

  /**
   * Writes the contents of the object into the buffer
   */
  public void writeToBuffer (Buffer buffer) throws AppException {
    super.writeToBuffer (buffer);

    byte[] baBuffer = m_value.toByteArray ();
    for (int i=0; i<baBuffer.length; i++) buffer.writeByte (baBuffer[i]);
  }

} // class Asn1Counter64
