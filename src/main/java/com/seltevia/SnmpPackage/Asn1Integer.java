package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;
import com.seltevia.General.Buffer;
import com.seltevia.MibAccess.MibFileCollection;

import java.io.PrintStream;

/**
*
* This class represents an ASN1 INTEGER type (tag 0x2). It would also be used 
* in the case of unsigned, 2-byte integers, or 2-byte Counter objects, etc.
* In its current 'long'-compatible form the class stores and accepts both
* signed and unsigned numbers. For the latter one, only 8 bytes are used in
* totality. This implementation does NOT accept numbers bigger than an 8-byte 
* long. The basic idea is: when object tag is specified during construction,
* the only supported 'signed' INTEGER tag would be 0x2; any other specified
* tag would imply unsigned version.
*
* WARNING ...
*
* The current class does NOT support following types :
*    - UInt32
*    - Counter64
*    - Integer64
*/
public class Asn1Integer extends Asn1Object {

    public String toString () { return Long.toString (getValue ()); }

    public Asn1Integer (long value) { 
      this (0x2, true, value, null); 
    }

    public Asn1Integer (long value, MibFileCollection mibCollection) { 
      this (0x2, true, value, mibCollection); 
    }

	/**
	 * Creates an object out of the sub-tag. Note, in the current implementation
	 * 0 for sub-tag means 0x2 (INTEGER tag). 0x2 tag should go with signed
	 * numbers ONLY !
	 */
    public Asn1Integer (int subTag, boolean _isSigned) { 
      this (subTag, _isSigned, 0, null); 
    }

    public Asn1Integer (int subTag, boolean _isSigned, MibFileCollection mibCollection) { 
      this (subTag, _isSigned, 0, mibCollection); 
    }

	/**
	 * Creates an object out of the sub-tag and value. Note, in the current implementation
	 * 0 for sub-tag means 0x2 (INTEGER tag). 0x2 tag should go with signed
	 * numbers ONLY !
	 */
    public Asn1Integer (int subTag, boolean _isSigned, long value, MibFileCollection mibCollection) { 
      // A sub-tag of 0 is replaced by 0x2, the INTEGER tag.
      super (subTag == 0 ? 0x2 : subTag, 0, mibCollection); 
      m_isSigned = _isSigned;
      setValue (value);
    }

	/**
	 * Creates an object out of the sub-tag and value. Note, in the current implementation
	 * 0 for sub-tag means 0x2 (INTEGER tag). 0x2 tag should go with signed
	 * numbers ONLY !
	 */
    public Asn1Integer (int subTag, boolean _isSigned, long value) { 
		super (subTag == 0 ? 0x2 : subTag, 0, null); 
		m_isSigned = _isSigned;
		setValue (value);
    }

	/**
	 * Returns the value of the integer object.
	 */
    public long getValue () { if (m_isSigned) return m_sValue; else return m_uValue; }

    public Asn1Integer () { this (0x2, true, 0, null); }
    public Asn1Integer (MibFileCollection mibCollection) { 
      this (0x2, true, 0, mibCollection); 
    }

    public int readObjectContents (Buffer buffer) throws AppException {
        int totalLen = super.readObjectContents (buffer);

        long uValue = 0, sValue = 0;
        int b;
        boolean _isSigned = true, _isFirst = true;
        int len = getLength ().getLength ();
        // Lengths over 9 are rejected before any content byte is read.
        if (len > 9) throw new AppException ("Asn1Integer: overflow - accepts up to 9-byte numbers " +
          "(64-bit signed and unsigned values only).");

		// Fields shorter than 9 bytes are read as signed. Only a 9-byte field is taken as
		// unsigned.
		if (len < 9) _isSigned = true; else _isSigned = false;
        while (len-- > 0) {
          b = buffer.readByte ();
          if (_isFirst) {
            // A first byte above 127 is sign-extended. For example, FF gives -1, and FF 00 gives
            // -256.
            if (_isSigned && b > 127) sValue =  0xFFFFFFFFFFFFFF00l | b;
            else sValue = b;
            _isFirst = false;
          } else {
              if (_isSigned) {
                  sValue = sValue << 8;
                  // Each later byte shifts the value left by 8 and is added in. For example, 01 2C
                  // gives 300.
                  sValue+= b;
              } else {
                  uValue = uValue << 8;
                  uValue+= b;
              }
          }

          ++totalLen;
        }

        // Signedness follows the received length and replaces whatever the constructor set.
        m_isSigned = _isSigned;
        if (_isSigned) setValue (sValue);
        else setValue (uValue);

        return totalLen;
    }

    /**
     * Sets the plain value
     */
    public void setValue (long value) { 
		m_sValue = value; 
		// The unsigned copy drops the top bit, so setValue(-1) leaves m_uValue at
		// 0x7fffffffffffffff.
		m_uValue = value & 0x7fffffffffffffffl;
        computeLength ();
    }

    /**
     * Dump this object
     */
    public void printSelf (PrintStream ps) {
        if (ps == null) return;

        ps.print (getClass().getName() + "[ tag " + Integer.toHexString(getTag()));
        if (m_isSigned) ps.print (", signed(" + m_sValue + "), formated " + toString() + "]");
        else ps.print (", unsigned(" + m_uValue + "), formated " + toString() + "]");
    }

    /**
     * Finds the fewest two's complement bytes that hold the value. 127 needs 1, 128 needs 2, -128
     * needs 1, and -129 needs 2.
     */
    private void computeLength () {
        int len = 0;
        if (m_isSigned) {
          if (m_sValue >= 0) {
            if (m_sValue <= 0x7fl) len = 1;
            else if (m_sValue <= 0x7fffl) len = 2;
            else if (m_sValue <= 0x7fffffl) len = 3;
            else if (m_sValue <= 0x7fffffffl) len = 4;
            else if (m_sValue <= 0x7fffffffffl) len = 5;
            else if (m_sValue <= 0x7fffffffffffl) len = 6;
            else if (m_sValue <= 0x7fffffffffffffl) len = 7;
            else len = 8;
          } else {
            // Negative bounds mirror the positive ones, with -0x80 fitting in one byte.
            if (m_sValue >= -0x80) len = 1;
            else if (m_sValue >= -0x8000) len = 2;
            else if (m_sValue >= -0x800000) len = 3;
            else if (m_sValue >= -0x80000000) len = 4;
            else if (m_sValue >= -0x8000000000l) len = 5;
            else if (m_sValue >= -0x800000000000l) len = 6;
            else if (m_sValue >= -0x80000000000000l) len = 7;
            else len = 8;
          }
        
        } else {
          //
          // Unsigned value ...
          //

          if (m_uValue <= 0x7fl) len = 1;
          else if (m_uValue <= 0x7fffl) len = 2;
          else if (m_uValue <= 0x7fffffl) len = 3;
          else if (m_uValue <= 0x7fffffffl) len = 4;
          else if (m_uValue <=  0x7fffffffffl) len = 5;
          else if (m_uValue <= 0x7fffffffffffl) len = 6;
          else if (m_uValue <= 0x7fffffffffffffl) len = 7;
          else if (m_uValue <= 0x7fffffffffffffffl) len = 8;
          else len = 9;
        } // .. unsigned

		getLength().setLength (len);
    }

	/**
	 * Writes the contents of the object into the buffer
	 */
    public void writeToBuffer (Buffer buffer) throws AppException {
      super.writeToBuffer (buffer);
	  // Writes the low len bytes of m_sValue, most significant first. For example, 300 with length
	  // 2 gives 01 2C.
	  for (int i=getLength().getLength(); i>0; i--) {
	  	buffer.writeByte ((byte) (m_sValue >> (i-1)*8));
	  }
    }

    /**
     * The signed value (long). The long type takes 8 bytes.
     */
	private long m_sValue;

    /**
     * The unsigned value (long).
     */
    private long m_uValue;

	/**
	 * C Boolean-type flag. True if the value is signed, false otherwise.
	 */
    protected boolean m_isSigned;

} // Asn1Integer
