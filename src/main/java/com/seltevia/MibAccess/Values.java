/*
 * Keeps a list of allowed values, each either a single number or a min..max range, which can be
 * filled by the add methods or from a MIB data stream. getMinimum and getMaximum reduce the list
 * to its overall bounds, and dump prints it for humans. On the stream, the list is a leading
 * version short, a short entry count, then for each entry a short type tag followed by one long
 * for a number or two for a range. writeToFile emits the leading short 1, and readFromFile passes
 * the stream to MibFile.readVersion with 1 before reading the count.
 */
package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class Values {
   /**
    * Holds only ValueNumber and ValueRange entries in insertion order; other methods cast every
    * entry that is not a ValueNumber to ValueRange.
    */
   private Vector m_values = null;

   long abs(long a) {
      return a < 0 ? -a : a;
   }

   public Values() {
      m_values = new Vector(1);
   }

   public void add(long value) {
      m_values.addElement(new ValueNumber(value));
   }

   public void add(long min, long max) {
      m_values.addElement(new ValueRange(min, max));
   }

   public long getMinimum() {
      // On an empty list the result stays 0, because the loop never runs.
      long min = 0L;
      // The first entry seeds the minimum, so a list holding only negative values still gives a
      // negative result; for entries 5 and 2..9 the result is 2.
      boolean first = true;
      for (Enumeration en = m_values.elements(); en.hasMoreElements();) {
         Object o = en.nextElement();
         if (o instanceof ValueNumber) {
            long v = ((ValueNumber)o).getValue();
            if (first) {
               min = v;
               first = false;
            } else {
               if (v < min)
                  min = v;
            }
         } else { // value is range
            // A range contributes its lower bound, which is enough when its lower bound is not
            // above its upper one.
            long v = ((ValueRange)o).getMin();
            if (first) {
               min = v;
               first = false;
            } else {
               if (v < min)
                  min = v;
            }
         }
      }
      return min;
   }

   public long getMaximum() {
      // Mirrors getMinimum: 0 when empty, otherwise for entries 5 and 2..9 the result is 9, taken
      // from the range's upper bound.
      long max = 0L;
      boolean first = true;
      for (Enumeration en = m_values.elements(); en.hasMoreElements();) {
         Object o = en.nextElement();
         if (o instanceof ValueNumber) {
            long v = ((ValueNumber)o).getValue();
            if (first) {
               max = v;
               first = false;
            } else {
               if (v > max)
                  max = v;
            }
         } else { // value is range
            long v = ((ValueRange)o).getMax();
            if (first) {
               max = v;
               first = false;
            } else {
               if (v > max)
                  max = v;
            }
         }
      }
      return max;
   }

   public void readFromFile(DataInput dis)
      throws AppException
   {
      try {
         MibFile.readVersion(dis, "Values", 1);
         // The count is a signed short, so a negative value reads no entries.
         short size = dis.readShort();
         // Entries are appended to whatever the list already holds, since nothing is cleared
         // first.
         for (int i = 0; i < size; i++) {
            short type = dis.readShort();
            // 0 = single number, 1 = range
            if (type == 0) {
               m_values.addElement(new ValueNumber(dis.readLong()));
            } else if (type == 1) {
               m_values.addElement(new ValueRange(dis.readLong(), dis.readLong()));
            } else {
               // Entries read before the unknown tag stay in the list when this exception leaves.
               throw new AppException("Values: cannot read from the MIB file, " +
                                      "unknown type " + type + ".");
            }
         }
      } catch (IOException e) {
         // I/O failures, including a stream that ends early, surface as AppException.
         throw new AppException("Values: cannot read from the MIB file" + e);
      }
   }

   public void dump(Dump dump) {
      // Prints nothing when the Dump has no stream, which avoids the formatting work.
      if (!dump.hasStream())
         return;
      boolean first = true;
      for (Enumeration en = m_values.elements(); en.hasMoreElements();) {
         Object o = en.nextElement();
         // The separator goes before every entry except the first, giving output such as "3 |
         // 5..10".
         if (first)
            first = false;
         else
            dump.print(" | ");
         if (o instanceof ValueNumber)
            dump.print(((ValueNumber)o).getValue() + "");
         else
            dump.print(((ValueRange)o).getMin() + ".." +
                       ((ValueRange)o).getMax());
      }
   }

   public void writeToFile(DataOutput dos)
      throws AppException
   {
      try {
         dos.writeShort(1);
         // The count is written in 16 bits, matching the readShort in readFromFile.
         dos.writeShort(m_values.size());
         for (Enumeration en = m_values.elements(); en.hasMoreElements();) {
            Object o = en.nextElement();
            if (o instanceof ValueNumber) {
               dos.writeShort(0);
               dos.writeLong(((ValueNumber)o).getValue());
            } else if (o instanceof ValueRange) {
               dos.writeShort(1);
               dos.writeLong(((ValueRange)o).getMin());
               dos.writeLong(((ValueRange)o).getMax());
            } else {
               throw new AppException("Values: cannot wite value, " +
                                      "class " + o.getClass().getName() +
                                      " not supported.");
            }
         }
      } catch (IOException e) {
         throw new AppException("Cannot write to the file " +
                                "(" + e + ")");
      }
   }
}
