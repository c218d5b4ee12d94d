/*
 * Encodes and decodes a GetBulkRequest PDU under tag 0xA5 as three integers (request id,
 * non-repeaters, max-repetitions) followed by the varbind list inherited from Asn1GeneralPdu.
 * computeLength sums the encoded sizes of those four parts to set the PDU length. writeToBuffer
 * emits the parent's output and then the parts in that order, and readObjectContents parses them
 * back in the same order. When decoding, the list's MIBs are looked up from the request id just
 * read, so the id must be parsed before the list.
 */
package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;
import com.seltevia.General.Buffer;
import com.seltevia.MibAccess.MibFileCollection;

import java.io.PrintStream;

/**
*
* The class represents the GetBulkRequest-PDU class (implicit, tag 0xA5). SNMPv2.
*
*/
public class Asn1BulkRequestPdu extends Asn1GeneralPdu {

    public Asn1BulkRequestPdu () {
      this (null);
    }

    /**
     * The three integers start at zero; readObjectContents overwrites them when a PDU is parsed
     * into this object.
     */
    public Asn1BulkRequestPdu (MibFileCollection mibCollection) {
	  super (0xA5, mibCollection);
      m_requestId = new Asn1Integer (mibCollection);
      m_non_repeaters = new Asn1Integer (mibCollection);
      m_max_repetitions = new Asn1Integer (mibCollection);
    }

    public Asn1BulkRequestPdu (int requestId, int nonRepeaters, int maxRepetitions) {
      this (requestId, nonRepeaters, maxRepetitions, null);
    }

    /**
     * No length is computed here; the PDU length is set once addVarBind or setVarBindList runs
     * computeLength, so a varbind should be added or a list set before writing.
     */
    public Asn1BulkRequestPdu (int requestId, int nonRepeaters, int maxRepetitions, MibFileCollection mibCollection) {
	  super (0xA5, mibCollection);
      m_requestId = new Asn1Integer (requestId, mibCollection);
      m_non_repeaters = new Asn1Integer (nonRepeaters, mibCollection);
      m_max_repetitions = new Asn1Integer (maxRepetitions, mibCollection);
    }

    protected Asn1Integer m_requestId = null;
    public long getRequestId () { return m_requestId.getValue(); }

    protected Asn1Integer m_non_repeaters = null;
    public long getNonRepeaters () { return m_non_repeaters.getValue(); }

    protected Asn1Integer m_max_repetitions = null;
    public long getMaxRepetitions () { return m_max_repetitions.getValue(); }

    public void printSelf (PrintStream ps) {
      if (ps == null) return;
      ps.println ("BULK-REQUEST-PDU");
      ps.println ("[");
      ps.print  ("  REQUEST-ID      [ "); m_requestId.printSelf(ps); ps.println ("]");
      ps.print  ("  NON-REPEATERS   [ "); m_non_repeaters.printSelf(ps); ps.println ("]");
      ps.print  ("  MAX_REPETITIONS [ "); m_max_repetitions.printSelf(ps); ps.println ("]");
      ps.println("  [");
      super.printSelf (ps);
      ps.println("  ]");
      ps.println ("]");
    }

    /**
     * Must be rerun whenever any part changes size, as addVarBind and setVarBindList do, because
     * the value feeds the length that writeToBuffer emits.
     */
    protected void computeLength () {
	int len = m_requestId.getEncodingLength() + m_non_repeaters.getEncodingLength() + m_max_repetitions.getEncodingLength() + m_vbList.getEncodingLength();
	getLength().setLength (len);
    }

    public void writeToBuffer (Buffer buffer) throws AppException {
      // The parts follow in exactly the order computeLength counts them and readObjectContents
      // expects them.
      super.writeToBuffer (buffer);
      m_requestId.writeToBuffer(buffer);
      m_non_repeaters.writeToBuffer(buffer);
      m_max_repetitions.writeToBuffer(buffer);
      m_vbList.writeToBuffer (buffer);
    }

    public int readObjectContents (Buffer buffer) throws AppException {
      // Reads what writeToBuffer writes, after the tag: the length, the three integers (tag 2)
      // and the varbind list (tag 0x30), whose MIBs are those of the request.
      int pos = super.readObjectContents (buffer);
      // The array holds the existing field objects, so the loop fills the fields in place, in wire
      // order; each pass adds one for the tag byte read here plus what the integer reports
      // reading.
      Asn1Integer[] fields = { m_requestId, m_non_repeaters, m_max_repetitions };
      for (int i = 0; i < fields.length; i++) {
        int tag = buffer.readByte ();
        if (tag != 2)
          throw new AppException ("Asn1BulkRequestPdu.readObjectContents: tag 0x2 expected, got " + tag + ".");
        pos += 1 + fields[i].readObjectContents (buffer);
      }
      // This has to follow the integer loop, because the MIBs are chosen by the request id just
      // decoded; the long is cast to int for the lookup.
      m_vbList.setMibs (SnmpParser.getMibsFromRequestId ((int)m_requestId.getValue ()));
      int tag = buffer.readByte ();
      if (tag != 48)
        throw new AppException ("Asn1BulkRequestPdu.readObjectContents: tag 0x30 expected (VARBIND list), got " + tag + ".");
      return pos + 1 + m_vbList.readObjectContents (buffer);
    }

} // Asn1BulkRequestPdu
