package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

/*
 * Contains the information for one MODULE clause of a MIB's MODULE-COMPLIANCE macro.
 */
public class MibComplianceModule
{
   /**
    * Name and identifier are null when absent; the identifier is only kept in the file and shown
    * in dumps when a name is also set.
    */
   private String  m_name;
   private String  m_identifier;
   /**
    * Both lists are allocated on first add and dropped by clear, so null and an empty vector must
    * be treated alike; the getters return null for both.
    */
   private Vector  m_mandatoryGroups;
   private Vector  m_compliances;


   /**
    * Create and return new empty MODULE clause
    */
   public MibComplianceModule ()
   {
   }


   /**
    * Set the module name, set to null if no name.
    * @param name        new name of module (no quotes)
    */
   public void setName (String name)
   {
      m_name = name;
   }


   /**
    * Get the module name, null if no name.
    * @return        module name string (no quotes) or null
    */
   public String getName ()
   {
      return m_name;
   }


   /**
    * Set the module identifier, set to null if no identifier.
    * @param identifier        new module identifier
    */
   public void setIdentifier (String identifier)
   {
      m_identifier = identifier;
   }


   /**
    * Get the module identifier, only valid if not null module name.
    * @return        module identifier, can be null if module name not
    * specified
    */
   public String getIdentifier ()
   {
      return m_identifier;
   }


   /**
    * Remove all the mandatory group elements.
    */
   public void clearMandatoryGroups ()
   {
      // Dropping the vector rather than emptying it means the next addMandatoryGroup allocates a
      // new one.
      m_mandatoryGroups = null;
   }


   /**
    * Add an name to the mandatory group list. The group name should
    * be the name of an OBJECT-GROUP or NOTIFICATION_GROUP
    * macro in the MIB tree.
    * @param name        name of an existing group or the MIB tree
    */
   public void addMandatoryGroup (String name)
   {
      if (m_mandatoryGroups == null) {
         m_mandatoryGroups = new Vector ();
      }

      m_mandatoryGroups.addElement (name);
   }


   /**
    * Get the list of mandatory groups.
    * @return        list of mandatory groups for this module clause,
    *                null if no mandatory group names have been added and
    *                no vector allocated or if vector allocated but
    *                zero length.
    */
   public String[] getMandatoryGroups ()
   {

      if (m_mandatoryGroups == null) {
         return null;
      }

      int size = m_mandatoryGroups.size ();

      //  if vector allocated but size is zero, return null

      if (size == 0) {
         // An empty list is reported as null so writeToFile writes a 0 flag and equals treats an
         // empty list and an unallocated one as equal.
         return null;
      }

      String[] groups = new String [size];

      // The caller gets a new array, so changing its slots leaves the stored list alone.
      m_mandatoryGroups.copyInto (groups);

      return groups;
   }


   /**
    * Add a COMPLIANCE or OBJECT-VARIATION clause item to the list of
    * compliacnes for this module. The extended compiance item type is
    * used, (using a null index part) for OBJECT-VARIATION clause
    * objects.
    * @param item        MibCompliance to add
    */
   public void addCompliance (MibCompliance item)
   {
      if (m_compliances == null) {
         m_compliances = new Vector ();
      }

      m_compliances.addElement (item);
   }


   /**
    * Get the array of all compliances for this module, null if none.
    * @return        array of compliances, null if none
    */
   public MibCompliance[] getCompliances ()
   {

      if (m_compliances == null) {
         return null;
      }

      int size = m_compliances.size ();

      //  if vector allocated but size is zero, return null

      if (size == 0) {
         return null;
      }

      MibCompliance[] items = new MibCompliance [size];

      m_compliances.copyInto (items);

      return items;
   }


   /**
    * Dump the contents of the module clause
    * @param dump        dump printer to use
    * @param indent      indentation level (spaces)
    */
   public void dump (Dump dump, int indent)
   {
      //  check if have a print stream

      if (!dump.hasStream ()) {
         return;
      }

      String name = getName ();
      String ident = getIdentifier ();
      StringBuffer buf = new StringBuffer ();

      // The identifier is shown only together with a name, e.g. name A with identifier B prints "A
      // (B)", and a lone identifier prints nothing.
      if (name != null) {
         buf.append (name);

   	 if (ident != null) {
            buf.append (" (" + ident + ")");
   	 }
      }

      MibNode.dumpName (dump, indent, "MODULE", buf.toString ());

      // Group names and compliance items print 4 spaces deeper than their headings, which are 4
      // deeper than MODULE.
      indent += 4;

      String[] groups = getMandatoryGroups ();

      if (groups != null) {
         MibNode.dumpName (dump, indent, "MANDATORY-GROUPS");

         for (int i = 0; i < groups.length; i++) {
            dump.spaces (indent + 4);
            dump.println (groups[i]);
         }
      }

      MibCompliance[] compliances = getCompliances ();

      if (compliances != null) {
         MibNode.dumpName (dump, indent, "COMPLIANCES");

         for (int i = 0; i < compliances.length; i++) {
            compliances[i].dump (dump, indent + 4);
         }
      }
   }


   /**
    * Read a module clause from the file.
    * @param in       data input object
    * @exception com.seltevia.General.AppException
    */
   public void readFromFile (DataInput in) throws AppException
   {
      try {
        //  read version number

        MibFile.readVersion (in, "MibComplianceModule", 1);

        //  read module name and identifier

        setName (null);
        // Reset first so fields whose flag byte is 0 read back as null.
        setIdentifier (null);

        // The identifier flag byte is only present after a name, matching writeToFile, which
        // writes it only inside the name branch.
        if (in.readByte () == 1) {
           setName (MibFile.readString (in));

   	   if (in.readByte () == 1) {
              setIdentifier (MibFile.readString (in));
   	   }
        }

        //  read mandatory groups vector

        clearMandatoryGroups ();

        // Layout is a flag byte, an int count, then that many strings; a count of zero or less
        // reads no strings.
        if (in.readByte () == 1) {
           int size = in.readInt ();

   	   while (size-- > 0) {
              addMandatoryGroup (MibFile.readString (in));
   	   }
        }

        //  read compliances

        if (in.readByte () == 1) {
           // Same layout as the groups: a flag byte, an int count, then each compliance item in
           // order.
           int size = in.readInt ();

   	   while (size-- > 0) {
              addCompliance (MibCompliance.read (in));
   	   }
        }
      }
      catch (IOException ex) {
         throw new AppException ("Cannot read from the MIB file, error: " + ex);
      }
   }


   /**
    * Write a MODULE clause to the MIB file.
    * @param out       data output object
    * @exception com.seltevia.General.AppException
    */
   public void writeToFile (DataOutput out) throws AppException
   {
      // The fields are written in the order version short 1, name, identifier, groups,
      // compliances, each optional part after a 1 or 0 flag byte; readFromFile expects exactly
      // this order.
      try {
         //  write current version number

         out.writeShort (1);

         //  write module name and identifier

         String name = getName ();

         // Without a name the identifier is not written at all, so it is lost on a write and read
         // round trip.
         if (name != null) {
            out.writeByte (1);
   	    MibFile.writeString (out, name);

   	    String ident = getIdentifier ();

   	    if (ident != null) {
               out.writeByte (1);
   	       MibFile.writeString (out, ident);
   	    }
   	    else {
               out.writeByte (0);
   	    }
   	 }
   	 else {
            out.writeByte (0);
   	 }

   	 //  write mandatory groups

   	 String[] mandatoryGroups = getMandatoryGroups ();

   	 // An empty group list comes back as null here and is stored as a 0 flag, not as a zero count.
   	 if (mandatoryGroups != null) {
            out.writeByte (1);
   	    out.writeInt (mandatoryGroups.length);

   	    for (int i = 0; i < mandatoryGroups.length; i++) {
               MibFile.writeString (out, mandatoryGroups[i]);
   	    }
   	 }
   	 else {
            out.writeByte (0);
   	 }

   	 //  write compliances for this module

   	 MibCompliance[] compliances = getCompliances ();

   	 if (compliances != null) {
            out.writeByte (1);
   	    out.writeInt (compliances.length);

   	    for (int i = 0; i < compliances.length; i++) {
               compliances[i].writeToFile (out);
   	    }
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
    * Compare determines if two Module objects are equal or not.
    * @param obj      object to check
    * @return         if compare is equal (true) or not
    */
   public boolean equals (Object obj)
   {
      //  check for null or if same class

      if (obj == null) {
         return false;
      }

      // Exact class match, so an instance of a subclass never equals a plain MibComplianceModule.
      if (getClass() != obj.getClass()) {
         return false;
      }

      MibComplianceModule m = (MibComplianceModule) obj;

      //  compare the simple items

      if (!MibNode.compareStrings (getName (), m.getName ())) {
         return false;
      }

      if (!MibNode.compareStrings (getIdentifier (), m.getIdentifier ())) {
         return false;
      }

      //  compare the mandatory groups

      String[] mg1 = getMandatoryGroups ();
      String[] mg2 = m.getMandatoryGroups ();

      // Groups must match in the same order; the same names in another order compare unequal.
      if (mg1 != null) {
         if (mg2 == null) {
            return false;
         }

         if (mg1.length != mg2.length) {
            return false;
         }

         for (int i = 0; i < mg1.length; i++) {
            if (!mg1[i].equals (mg2[i])) {
               return false;
            }
         }
      }
      else if (mg2 != null) {
         return false;
      }

      //  compare the compliances

      MibCompliance[] cp1 = getCompliances ();
      MibCompliance[] cp2 = m.getCompliances ();

      // Compliances are compared pairwise in order, each using MibCompliance.equals.
      if (cp1 != null) {
         if (cp2 == null) {
            return false;
         }

         if (cp1.length != cp2.length) {
            return false;
         }

         for (int i = 0; i < cp1.length; i++) {
            if (!cp1[i].equals (cp2[i])) {
               return false;
            }
         }
      }
      else if (cp2 != null) {
         return false;
      }

      return true;
   }
}
