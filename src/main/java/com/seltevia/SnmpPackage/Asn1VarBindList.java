package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;
import com.seltevia.General.Buffer;
import com.seltevia.MibAccess.MibFileCollection;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Wrapper for a VarBind List (Variable Binding List).
 * A VarBind List is structured as follows:
 *    VarBindList ::= SEQUENCE OF VarBind
 * @see Asn1Object
 */
public class Asn1VarBindList extends Asn1Object
{
   /**
    * Construct an empty Variable Binding ASN.1 object.
    */
   public Asn1VarBindList()
   {
      this((MibFileCollection) null);
   }

   /**
    * Construct an empty Variable Binding ASN.1 object.
    * @param mibs MIB object collection context.
    */
   public Asn1VarBindList(MibFileCollection mibs)
   {
      // With no varbinds yet, computeLength sets the length to 0.
      super(48, 0, mibs);	// VBL is a sequence (0x30) of VariableBinding objects.
      m_varBinds = new Vector();
      computeLength();
   }

   /**
    * Read the object using the specified buffer.
    * @param buffer source buffer.
    * @return number of bytes used in the buffer.
    * @exception com.seltevia.General.AppException unexpected record format or object bounds exceeded.
    */
   public int readObjectContents(Buffer buffer)
      throws AppException
   {
      int   objectLength = 0;

      // Start off by reading the object length.
      objectLength = super.readObjectContents(buffer);

      // Each varbind is really a SEQUENCE (tag 0x30)
      int   varBindsSize = 0;
      // Each count below includes the varbind's tag byte, so the sum is compared with this list's
      // content length; a declared length of 0 reads no varbinds.
      while (varBindsSize != getLength().getLength())
      {
         int tag = buffer.readByte();
         if (tag != 48)
            throw new AppException("Asn1VarBindList.readObjectContents: tag 0x30" +
               " expected (VARBIND), got " + tag + ").");

         // Each varbind shares this list's MIB context.
         Asn1VarBind vb = new Asn1VarBind(getMibs());
         varBindsSize += 1 + vb.readObjectContents(buffer);
         m_varBinds.addElement(vb);
      }

      // Header bytes read by the superclass plus all varbind bytes.
      return objectLength + varBindsSize;
   }

   /**
    * Add another Variable Binding object to list.
    * @param vb variable binding to add to list.
    */
   public void addVarBind(Asn1VarBind vb)
   {
      m_varBinds.addElement(vb);
      // Keeps the length in step with the list. Read varbinds skip this because the length already
      // comes from the buffer.
      computeLength();
   }

   /**
    * Get an enumeration of the variable bindings in this list.
    * @return enumeration of Asn1VarBind objects.
    */
   public Enumeration getVarBinds()
   {
      return m_varBinds.elements();
   }

   /**
    * Get vector with the variable bindings instead of Enumeration.
    * @return Vector with all the Asn1VarBind elements.
    */
   public Vector getVarBindsVector()
   {
      // This is the live internal vector; adding to it directly does not update the length.
      return m_varBinds;
   }

   /**
    * Write the ASN.1 object to the specified buffer.
    * @param buffer destination buffer.
    * @exception com.seltevia.General.AppException object bounds exceeded when attempting to write object.
    */
   public void writeToBuffer(Buffer buffer)
      throws AppException
   {
      super.writeToBuffer(buffer);

      Enumeration e = getVarBinds();
      while (e.hasMoreElements())
      {
         Asn1VarBind vb = (Asn1VarBind) e.nextElement();
         vb.writeToBuffer(buffer);
      }
   }

   /**
    * Print object contents.
    * @param stream output stream.
    */
   public void printSelf(PrintStream stream)
   {
      if (stream == null) return;

      // Print information associated with this list.
      stream.println("VARBINDLIST");
      stream.println("[");
      Enumeration e = getVarBinds();
      while (e.hasMoreElements())
      {
         Asn1VarBind vb = (Asn1VarBind) e.nextElement();
         vb.printSelf(stream);
      }
      stream.print("]");
   }

   private Vector m_varBinds = null;

   /**
    * Compute the length of this object based on each inner varbind's length.
    */
   private void computeLength()
   {
      Enumeration e = getVarBinds();
      int         length = 0;
      while (e.hasMoreElements())
      {
         Asn1VarBind vb = (Asn1VarBind) e.nextElement();
         // Sums full child encodings, e.g. varbinds of 14 and 20 bytes give a length of 34.
         length += vb.getEncodingLength();
      }
      getLength().setLength(length);
   }
}
