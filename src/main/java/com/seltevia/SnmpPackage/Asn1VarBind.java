package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;
import com.seltevia.General.Buffer;
import com.seltevia.MibAccess.MibFileCollection;
import com.seltevia.MibAccess.ObjectId;
import com.seltevia.MibAccess.Restriction;
import com.seltevia.MibAccess.RestrictionEnum;
import com.seltevia.MibAccess.Syntax;
import com.seltevia.MibAccess.SyntaxRestricted;

import java.io.PrintStream;

/**
 * Wrapper for a VarBind (Variable Binding).
 * A VarBind is structured as follows:
 *    VarBind ::= SEQUENCE {
 *       name  ObjectName,
 *       value ObjectSyntax
 *     }
 * @see Asn1Object
 */
public class Asn1VarBind extends Asn1Object
{

   /**
    * Construct a Variable Binding ASN.1 object with null object id and null value.
    */
   public Asn1VarBind()
   {
      this(null, null, null);
   }

   /**
    * Construct a Variable Binding ASN.1 object with null object id and null value.
    * @param mibs MIB object collection context.
    */
   public Asn1VarBind(MibFileCollection mibs)
   {
      this(null, null, mibs);
   }

   /**
    * Construct a Variable Binding ASN.1 object given an ASN.1 object Id and no value.
    * @param id object Id for this VBL element.
    */
   public Asn1VarBind(Asn1ObjectId id)
   {
      this(id, null, null);
   }

   /**
    * Construct a Variable Binding ASN.1 object given an ASN.1 object Id and no value.
    * @param id object Id for this VBL element.
    * @param mibs MIB object collection context.
    */
   public Asn1VarBind(Asn1ObjectId id, MibFileCollection mibs)
   {
      this(id, null, mibs);
   }

   /**
    * Construct a Variable Binding ASN.1 object given an ASN.1 object Id and a value object.
    * @param id object Id for this VBL element.
    * @param value ASN.1 object for the value in this binding.
    */
   public Asn1VarBind(Asn1ObjectId id, Asn1Object value)
   {
      this(id, value, null);
   }

   /**
    * Construct a Variable Binding ASN.1 object given an ASN.1 object Id and a value object.
    * @param id object Id for this VBL element.
    * @param value ASN.1 object for the value in this binding.
    * @param mibs MIB object collection context.
    */
   public Asn1VarBind(Asn1ObjectId id, Asn1Object value, MibFileCollection mibs)
   {
      // Length starts at 0 and is set by computeLength, which must run after both fields below are
      // assigned.
      super(48, 0, mibs);	// 0x30: SEQUENCE
      // A null id or value is replaced by an empty object id or Asn1Null, so both fields are never
      // null after construction; computeLength, writeToBuffer and printSelf use them without
      // checks.
      m_objectId = (id == null) ? new Asn1ObjectId(mibs) : id;
      m_value = (value == null) ? new Asn1Null(mibs) : value;
      // The length is computed once here from the two children; nothing else in this class
      // recomputes it.
      computeLength();
   }

   /**
    * Format the object value into either a string or object Id dot notation.
    * The goal of this method is to display integers using enumeration labels
    * and print object id values using textual names instead of the number
    * equivalent. The actual labels need to be in the MIB files.
    * @return String representation of the objects value.
    * @exception AppException invalid context.
    */
   public String formatValue()
      throws AppException
   {
      return formatValue(getMibs());
   }
   
   /**
    * Format the object value into either a string or object Id dot notation.
    * The goal of this method is to display integers using enumeration labels
    * and print object id values using textual names instead of the number
    * equivalent. The actual labels need to be in the MIB files.
    * @param mibs MIB file directory.
    * @return String representation of the objects value.
    * @exception AppException invalid context.
    */
   public String formatValue(MibFileCollection mibs)
      throws AppException
   {
      // Stays null when there is no MIB collection, the value is neither an object id nor an
      // integer, or no enumeration applies; the plain toString form is then used.
      String       value = null;
      if (mibs != null)
      {
         // We have a MIB file collection, so let's see if we can format 
         // this line item into something user friendly.
         if (m_value instanceof Asn1ObjectId)
         {
            // This is an object id so translate it to a name.
            value = mibs.objectId2String(((Asn1ObjectId) m_value).getObjectId());
         }
         else if (m_value instanceof Asn1Integer)
         {
            // Integer. Let's see if the dictionary value was defined using Syntax
            // and has an enumeration attached to it.
            Syntax syntax = mibs.getObjectSyntax(m_objectId.getObjectId());
            // instanceof is false for a null syntax, so an object id unknown to the MIBs falls
            // through to the plain value.
            if (syntax instanceof SyntaxRestricted)
            {
               // Check if there is an enumeration linked to this object.
               Restriction restriction = ((SyntaxRestricted) syntax).getRestriction();
               if (restriction != null && restriction instanceof RestrictionEnum)
               {
                  // Get label associated with this value.
                  long      l = ((Asn1Integer) m_value).getValue();
                  // For a value of 1 whose enumeration label is "up", the result is "up(1)".
                  String    s = ((RestrictionEnum) restriction).getLabelForCode(l);
                  value = s + "(" + m_value.toString() + ")";
               }
            }
         }
      }
   
      return (value != null) ? value : m_value.toString();
   }

   /**
    * Get the associated object value.
    * @return the associated ASN.1 object value.
    */
   public Asn1Object getValue()
   {
      return m_value;
   }

   /**
    * Get ASN.1 Object Id associated with this binding.
    * @return the Object Id bound to this descriptor.
    */
   public ObjectId getObjectId()
   {
      // The constructors never leave m_objectId null; this guard only protects against that.
      if (m_objectId == null)
         return null;
      return m_objectId.getObjectId();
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

      // VarBind is really a SEQUENCE
      objectLength = super.readObjectContents(buffer);

      // The SEQUENCE begins with a Object Id (tag 0x06)
      int tag = buffer.readByte();
      // The tag byte read here is counted by the 1 added below.
      if (tag != 6)
         throw new AppException("Asn1VarBind.readObjectContents: tag 0x6" +
            " expected (OBJECT ID), got " + tag + ").");
      // Reads into the object id created by the constructor, so it keeps that MIB context.
      objectLength += 1 + m_objectId.readObjectContents(buffer);
      
      // SEQUENCE then follows with ASN.1 object value.
      Asn1ObjectRef oRef = new Asn1ObjectRef();
      // No tag byte is read here first; the value's tag is left to readSimpleObject.
      objectLength += Asn1Object.readSimpleObject(buffer, oRef, getMibs());
      // Replaces the Asn1Null placed by the constructor.
      m_value = oRef.getObject();

      return objectLength;
   }

   /**
    * Write the ASN.1 object to the specified buffer.
    * @param buffer destination buffer.
    * @exception com.seltevia.General.AppException object bounds exceeded when attempting to write object.
    */
   public void writeToBuffer(Buffer buffer)
      throws AppException
   {
      // Order is tag and length, then object id, then value; readObjectContents expects exactly
      // this order.
      super.writeToBuffer(buffer);
      m_objectId.writeToBuffer(buffer);
      m_value.writeToBuffer(buffer);
   }

   /**
    * Print object contents.
    * @param stream output stream.
    */
   public void printSelf(PrintStream stream)
   {
      if (stream == null) return;

      stream.println("  VARBIND");
      stream.println("  [");
      stream.print("    ");
      m_objectId.printSelf(stream);
      stream.println();
      stream.print("    ");
      m_value.printSelf(stream);
      stream.println();
      stream.println("  ]");
   }

   private Asn1ObjectId m_objectId = null;
   private Asn1Object   m_value    = null;

   /**
    * Compute the length of this object based on object Id and value lengths.
    */
   private void computeLength()
   {
      // Content length is the sum of both child encodings, e.g. 12 bytes for the id and 3 for the
      // value give 15.
      int objSize = m_objectId.getEncodingLength();
      int valSize = m_value.getEncodingLength();
      getLength().setLength(objSize + valSize);
   }
}
