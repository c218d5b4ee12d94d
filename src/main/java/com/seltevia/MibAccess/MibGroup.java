/*
 * Holds a group definition that is either an object group or a notification group, plus an ordered
 * list of member names. The kind is fixed at construction and chooses both the serialization code
 * and the keywords that dump prints. writeToFile and readFromFile handle the fields in the same
 * order: name, identifier, flagged member list, then the status, description and reference block.
 * equals compares the kind, then the members pairwise in order.
 */
package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

// a group is a named collection of MIB objects or notifications

public class MibGroup extends MibDescribedNode {

    /**
     * Group kinds accepted by the constructor; any other value makes it throw AppException.
     */
    public final static int GR_OBJECTS = 1;
    public final static int GR_NOTIFICATIONS = 2;

    public MibGroup(int t) throws AppException {

        // The kind maps to code 7 or 8. For example, GR_NOTIFICATIONS gives
        // SER_MibNotificationGroup, which MibNode.read later maps back to new
        // MibGroup(GR_NOTIFICATIONS).
        if (t == GR_OBJECTS)
            setSerCode(MibNode.SER_MibObjectGroup);
        else if (t == GR_NOTIFICATIONS)
            setSerCode(MibNode.SER_MibNotificationGroup);
        else
            throw new AppException("Illegal type of MibObjectGroup: " + t);
        m_type = t;
    }

    public boolean isObjectGroup() {
        return m_type == GR_OBJECTS;
    }

    public boolean isNotificationGroup() {
        return m_type == GR_NOTIFICATIONS;
    }

    /**
     * Drops the list so a later read starts with no members instead of appending to the old ones.
     */
    public void clearObjects() {
        m_objects = null;
    }

    public void addObject(String v) {
        if (m_objects == null)
            m_objects = new Vector();
        m_objects.addElement(v);
    }

    /**
     * Returns a fresh array copy, or null when no member was ever added, so callers test for null
     * rather than for length zero.
     */
    public String[] getObjects() {
        if (m_objects == null) return null;
        int count = m_objects.size();
        if (count == 0) return null;
        String r[] = new String[count];
        m_objects.copyInto(r);
        return r;
    }

    public void dump(Dump dmp, int shift) {
        if (!dmp.hasStream()) return;

        // The header line names the kind and the group's name; the members, status block and
        // identifier follow four spaces deeper.
        dumpName(dmp, shift, isObjectGroup() ? "OBJECT-GROUP":"NOTIFICATION-GROUP", getName());
        shift += 4;

        String o[] = getObjects();
        if (o != null)
        {
            dumpName(dmp, shift, isObjectGroup() ? "OBJECTS" : "NOTIFICATIONS");
            for (int i=0; i<o.length; i++)
            {
                dmp.spaces(shift+4);
                dmp.println(o[i]);
            }
        }
        
        dumpStatusDescRef(dmp, shift);
        dumpObjectId(dmp, shift);
    }

    public void readFromFile(DataInput din) throws AppException {
        try {
            final String NAME = "MibGroup";
            // MibNode.read has already consumed the stream version and code byte, so this reads
            // the per-type version, which writeToFile writes as 1.
            MibFile.readVersion(din, NAME, 1); 
            setName(MibFile.readString(din));
            setObjectId(ObjectId.read(din));

            // A one-byte flag comes before the list: 1 means a count and that many strings follow,
            // and any other value means no members.
            clearObjects();
            if (din.readByte() == 1)
            {
                int cnt = din.readInt();
                while (cnt-- > 0)
                    addObject(MibFile.readString(din));
            }

            readStatusDescRef(din);
        }
        catch (IOException x)
        {
            throw new AppException("Cannot read from the MIB file, error: " + x);
        }
    }

    public void writeToFile(DataOutput out) throws AppException {
        try {
            out.writeShort(MibNode.SER_VERSION);
            out.writeByte(getSerCode());
            out.writeShort(1);

            MibFile.writeString(out, getName());
            getObjectId().writeToFile(out);

            // A null list writes flag 0. For example, two members write flag 1, count 2, then the
            // two strings.
            String o[] = getObjects();
            if (o != null)
            {
                out.writeByte(1);
                out.writeInt(o.length);
                for (int i=0; i<o.length; i++)
                    MibFile.writeString(out, o[i]);
            }
            else
                out.writeByte(0);

            writeStatusDescRef(out);
        }
        catch (IOException x)
        {
            throw new AppException("Cannot write to the file, error: " + x);
        }
    }

    public boolean equals(Object obj) {
        if (! super.equals(obj))
            return false;

        // The cast cannot fail because MibNode.equals has already required the same runtime class.
        MibGroup g = (MibGroup) obj;

        if (isObjectGroup() != g.isObjectGroup()) return false;

        // Members are compared pairwise by index, so the same names in a different order make the
        // groups unequal.
        String o1[] = getObjects();
        String o2[] = g.getObjects();
        if (o1 != null)
        {
            if (o2 == null) return false;
            if (o1.length != o2.length) return false;
            for (int i = 0; i < o1.length; i++)
            {
                if (! o1[i].equals(o2[i]))
                    return false;
            }
        }
        else if (o2 != null)
            return false;

        return true;
    }

    private int m_type;
    private Vector m_objects;
}
