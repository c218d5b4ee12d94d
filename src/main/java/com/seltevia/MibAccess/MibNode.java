/*
 * Base node of a parsed MIB: a name, an object identifier and a serialization code that names the
 * concrete subclass. Every stored node begins with the stream version and its code byte. read
 * checks the version, uses the code to construct the matching subclass, and then lets that
 * subclass's readFromFile read the rest. Subclasses set their code in the constructor, override
 * the read, write, dump and equals methods, and reuse the static dump and compare helpers here so
 * the layout stays the same.
 */
package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class MibNode {

    /**
     * Stream-format version written before every node's code byte and checked by read.
     */
    public final static int SER_VERSION = 2;
    /**
     * Codes are written as a single byte after SER_VERSION, and read maps each one back to a
     * constructor, so a new node type needs both a code here and a case in read.
     */
    public final static int SER_MibNode = 1;
    public final static int SER_MibObject = 2;
    public final static int SER_MibTrap = 3;
    public final static int SER_MibNotification = 4;
    public final static int SER_MibModuleIdentity = 5;
    public final static int SER_MibObjectIdentity = 6;
    public final static int SER_MibObjectGroup = 7;
    public final static int SER_MibNotificationGroup = 8;
    public final static int SER_MibModuleCompliance = 9;
    public final static int SER_MibAgentCapabilities = 10;

    /**
     * Reads only the part after the code byte, starting with this type's own version, which
     * writeToFile writes as 1.
     */
    public void readFromFile(DataInput in) throws AppException {
        final String NAME = "MibNode";
        MibFile.readVersion(in, NAME, 1);
        setName(MibFile.readString(in));
        setObjectId(ObjectId.read(in));
    }

    /**
     * The layout is stream version, code byte, per-type version, name, then identifier; read
     * consumes the first two items and readFromFile the rest.
     */
    public void writeToFile(DataOutput out) throws AppException {
        try {
            out.writeShort(SER_VERSION);
            out.writeByte(getSerCode()); // SER OBJECT CODE
            out.writeShort(1); // VERSION
            MibFile.writeString(out, getName());
            getObjectId().writeToFile(out);
        }
        catch (IOException x)
        {
            throw new AppException("Cannot write to the file ("+x+")");
        }
    }

    /**
     * Returns a fully read node or throws. An unknown code throws AppException before anything
     * more is read, and an IOException from the stream is rethrown as AppException. For example,
     * version 2 followed by code 7 produces new MibGroup(GR_OBJECTS), which then reads its own
     * fields.
     */
    public static MibNode read(DataInput in) throws AppException {
        MibNode n = null;
        try {
            final String NAME = "MibNode";
            MibFile.readVersion(in, NAME, SER_VERSION);
            // Traps and notifications share MibTrap, and object and notification groups share
            // MibGroup. The code picks the constructor argument so the rebuilt node keeps its
            // original kind.
            int code = in.readByte();
            switch (code)
            {
            case SER_MibNode: n = new MibNode(); break;
            case SER_MibObject: n = new MibObject(); break;
            case SER_MibTrap: n = new MibTrap(MibTrap.TT_TRAP); break;
            case SER_MibNotification: n = new MibTrap(MibTrap.TT_NOTIFICATION); break;
            case SER_MibModuleIdentity: n = new MibModuleIdentity(); break;
            case SER_MibObjectIdentity: n = new MibObjectIdentity(); break;
            case SER_MibObjectGroup: n = new MibGroup(MibGroup.GR_OBJECTS); break;
            case SER_MibNotificationGroup: n = new MibGroup(MibGroup.GR_NOTIFICATIONS); break;
            case SER_MibModuleCompliance: n = new MibModuleCompliance(); break;
            case SER_MibAgentCapabilities: n = new MibAgentCapabilities(); break;
            default:
                throw new AppException("Mib Node: incorrect serialization code.");
            }
            n.readFromFile(in);
        }
        catch (IOException x)
        {
            throw new AppException("Cannot read from MIB file, error: "+x);
        }

        return n;
    }

    public void dump(Dump dmp, int shift) {
        if (!dmp.hasStream()) return;

        dmp.spaces(shift);
        shift += 4;
        dmp.println("OBJECT: " + name); 
        dmp.spaces(shift); dmp.println("IDENTIFIER:");
        objectId.dump(dmp, shift+4); 
    }

    /**
     * Requires the same runtime class, which lets subclasses cast safely after calling this, then
     * compares the code, name and identifier.
     */
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj.getClass() != this.getClass()) return false;

        MibNode n = (MibNode) obj;

        if (getSerCode() != n.getSerCode()) return false;

        if (! compareStrings(getName(), n.getName())) return false;

        ObjectId o1 = getObjectId();
        ObjectId o2 = n.getObjectId();

        // Two null identifiers are equal; otherwise ObjectId.equals decides.
        if (o1 == null ? o2 != null : !o1.equals(o2)) return false;
        
        return true;
    }

    public MibNode() {
        setSerCode(SER_MibNode);
    }

    public ObjectId getObjectId() { return objectId; }
    public void setObjectId(ObjectId id) { objectId = id; }
    public void setObjectId(int id[]) { objectId = new ObjectId(id); }
    
    public String getName() { return name; }
    public void setName(String n) { name = n; }

    /**
     * String equality that accepts nulls, where null matches only null.
     */
    public static boolean compareStrings(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2); 
    }

    /**
     * Starts at 0 until a constructor sets it, and writeToFile emits this value as the code byte.
     */
    private int m_serCode = 0;
    protected void setSerCode(int c) { m_serCode = c; }
    public int getSerCode() { return m_serCode; }

    protected void dumpObjectId(Dump dmp, int shift) {
        dmp.spaces(shift); dmp.println("IDENTIFIER:");
        getObjectId().dump(dmp, shift+4); 
    }

    public static void dumpName(Dump dmp, int shift, String n) {
        dmp.spaces(shift);
        dmp.println(n + ":");
    }

    public static void dumpName(Dump dmp, int shift, String n, String v) {
        dmp.spaces(shift);
        dmp.println(n + ": " + v);
    }
    /**
     * Wraps the value in double quotes on the same line, so a null value prints as "null".
     */
    public static void dumpString(Dump dmp, int shift, String n, String v) {
        dmp.spaces(shift);
        dmp.println(n + ": \"" + v + "\"");
    }
    /**
     * Like dumpString, but the quoted value goes on the next line, indented four more spaces.
     */
    public static void dumpString2(Dump dmp, int shift, String n, String v) {
        dmp.spaces(shift);
        dmp.println(n + ":");
        dmp.spaces(shift+4);
        dmp.println("\"" + v + "\"");
    }
    public static void dumpNumber(Dump dmp, int shift, String n, int v) {
        dmp.spaces(shift);
        dmp.println(n + ": " + v);
    }

    private ObjectId objectId;
    private String name;
}
