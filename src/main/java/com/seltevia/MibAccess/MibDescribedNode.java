package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/*
 * Represents a base class for all those element types (MibNode Types)
 * that have a status, description string and reference string. An
 * abstract class.
 */
public abstract class MibDescribedNode extends MibNode
{
   /**
    * Each field is null when the clause is absent; dump and write skip null fields.
    */
   private Status  m_status;
   private String  m_description;
   private String  m_reference;

   public void setStatus (Status status)
   {
      m_status = status;
   }


   public Status getStatus ()
   {
      return m_status;
   }


   public void setDescription (String description)
   {
      m_description = description;
   }


   public String getDescription ()
   {
      return m_description;
   }


   public void setReference (String reference)
   {
      m_reference = reference;
   }


   public String getReference ()
   {
      return m_reference;
   }


   /**
    * Dump the status, description and reference string to the
    * specified print stream.
    * @param dump        dump printer to use
    * @param indent      indentation level (spaces)
    */
   protected void dumpStatusDescRef (Dump dump, int indent)
   {
      Status status = getStatus ();

      if (status != null) {
         MibNode.dumpName (dump, indent, "STATUS", status.toString ());
      }

      String description = getDescription ();

      if (description != null) {
         MibNode.dumpString2 (dump, indent, "DESCRIPTION", description);
      }

      String reference = getReference ();

      if (reference != null) {
         MibNode.dumpString2 (dump, indent, "REFERENCE", reference);
      }
   }


   /**
    * Read the status, description and reference string from the MIB
    * file containing the MIB nodes.
    * @param in       data input object
    * @exception com.seltevia.General.AppException
    */
   public void readStatusDescRef (DataInput in) throws AppException
   {
      // Fields are read in the order version, status, description, reference, each after a flag
      // byte, mirroring writeStatusDescRef.
      try {
        //  read version number

        MibFile.readVersion (in, "MibDescribedNode", 1);

        //  read the MibNode status

        if (in.readByte () == 1) {
           // A flag byte of 1 means a Status record follows; any other value leaves the status
           // null.
           setStatus (Status.read (in));
        }
        else {
           setStatus (null);
        }

        // read the MibNode description

        if (in.readByte () == 1) {
           setDescription (MibFile.readStringRaw (in));
        }
        else {
           setDescription (null);
        }

        // read the MibNode reference

        if (in.readByte () == 1) {
           setReference (MibFile.readString (in));
        }
        else {
           setReference (null);
        }
      }
      catch (IOException ex) {
         throw new AppException ("Cannot read from the MIB file, error: " + ex);
      }
   }


   /**
    * Write the status string, description string and reference string
    * to the MIB files.
    * @param out       data output object
    * @exception com.seltevia.General.AppException
    */
   public void writeStatusDescRef (DataOutput out) throws AppException
   {
      try {
        //  write current version number

        out.writeShort (1);

        //  write status

        Status s = getStatus ();

        // The 1 or 0 flag before each field is what readStatusDescRef tests to decide whether a
        // value follows.
        if (s != null) {
           out.writeByte (1);
           s.writeToFile (out);
        }
        else {
           out.writeByte (0);
        }

   	//  write description

        String desc = getDescription ();

        if (desc != null) {
           out.writeByte (1);
   	   MibFile.writeString (out, desc);
   	}
        else {
           out.writeByte (0);
   	}

   	//  write reference

   	String ref = getReference ();

        if (ref != null) {
           out.writeByte (1);
   	   MibFile.writeString (out, ref);
   	}
        else {
           out.writeByte (0);
        }
      }
      catch (IOException ex) {
         throw new AppException ("Cannot write to the file, error: " + ex);
      }
   }


   /**
    * Compare determines if two MibDescribedNode objects are equal or
    * not. They are equal if the base MibNode objects are equal, their
    * status are the same, their descriptions are the same and their
    * reference strings are the same.
    * @param obj      object to check
    * @return         if compare is equal (true) or not
    */
   public boolean equals (Object obj)
   {
      // The cast below is only reached after super.equals accepted obj, so super.equals must
      // reject objects that are not MibDescribedNode, or the cast throws.
      if (!super.equals (obj)) {
         return false;
      }

      MibDescribedNode dn = (MibDescribedNode) obj;

      // Statuses are compared by reference, so two nodes match only when both hold the same Status
      // instance or both hold null.
      if (getStatus() != dn.getStatus()) {
         return false;
      }

      if (!MibNode.compareStrings (getDescription(), dn.getDescription ())) {
         return false;
      }

      if (!MibNode.compareStrings (getReference(), dn.getReference ())) {
         return false;
      }

      return true;
   }
}
