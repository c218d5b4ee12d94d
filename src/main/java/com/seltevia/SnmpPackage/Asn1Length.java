package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;
import com.seltevia.General.Buffer;

import java.io.PrintStream;

/**
*
* The class represents a 2-byte (max length 64 Kb) ASN1 length field for the 
* SNMP application.
*
*/
public class Asn1Length {

	/**
	 * Creates a newly initialized 2-byte Length object.
	 */
    public Asn1Length (int len) {
		setLength (len);
    }

	/**
	 * Sets the length of the object.
     *
     * @param len the length to store in the object.
     */
    public void setLength (int len) { length = len; }

	/**
	 * Returns the length.
     *
     * @return int contains the length of the object.
     */
    public int getLength () { return length; }
    
    public void printSelf (PrintStream ps) {
        if (ps == null) return;
        ps.print ("LEN( " + length + ")");
    }

    public int readObjectContents (Buffer buffer) throws AppException {
        // A first byte below 0x80 is the length itself, and only that byte is consumed.
        int s = buffer.readByte ();

        /// short length ?..
        if (s < 0x80) {
       		length = s;
          	return 1;
        }

        /// long length
        int numOctets = s & 0x7F;
        if (numOctets > 2) throw new AppException ("Asn1Length.readObjectContents: objects longer than 65535 not supported.");

        length = 0;
		// The return value is the number of bytes consumed. For example, 82 01 2C sets length 300
		// and returns 3. A first byte of 0x80 has no following octets and gives length 0.
		s = numOctets+1;
        while (numOctets-- > 0) {
          length <<= 8;
          length+= buffer.readByte ();
        }
        
        return s;
    }

	/**
	 * Writes the object into the buffer.
     *
     * @param buffer points to the buffer to write the object into.
	 */
    public void writeToBuffer (Buffer buffer) throws AppException {
      /// short length ?..
      if (length < 0x80) {
        // Lengths 0 to 127 fit in a single byte.
        buffer.writeByte (length);
      } else if (length <= 0xFF) { // 1-Octet value ...
				// Lengths 128 to 255 are written as 0x81 and then the length byte. For example,
				// 200 gives 81 C8.
				buffer.writeByte (0x81);
				buffer.writeByte (length);
      } else if (length <= 0xFFFF) { // 2-Octets value ..
				// Lengths 256 to 65535 are written as 0x82 and then two bytes, high byte first.
				// For example, 300 gives 82 01 2C.
				buffer.writeByte (0x82);
				buffer.writeByte ((byte) (length >>> 8));
				buffer.writeByte (length & 0x00FF);
      } else {
		throw new AppException ("Asn1Length.writeToBuffer: objects longer than 65535 not supported.");
	  }
    }

	/**
	 * Returns the number of bytes needed to encode the length.
     *
     * @return number of bytes the length will take when encoded.
	 */
	public int getEncodingLength () {
		// This must agree with the branches in writeToBuffer. Lengths above 65535 still report 3
		// here, but writing them throws.
		if (length < 0x80) return 1;
		else if (length <= 0xFF) return 2;
		return 3;
	}

	/**
	 * The length represented by this object.
	 */
    int length;

} // Asn1Length
