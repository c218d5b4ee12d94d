/*
 * Maps the six MIB access kinds between numeric codes and keywords, and stores one as a
 * version-tagged byte. A shared table, built lazily on the first lookup, holds one instance per
 * kind, indexed both by keyword and by number, so lookups hand out shared instances. read maps the
 * stored byte back through number2Access, and writeToFile writes the matching version short and
 * number byte.
 */
package com.seltevia.MibAccess;

import com.seltevia.General.AppException;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The access of the value represented by an object type.
 */
public class Access {

    public static final int ACCESS_read_only = 1;
    public static final int ACCESS_not_accessible = 2;
    public static final int ACCESS_read_write = 3;
    public static final int ACCESS_write_only = 4;
    public static final int ACCESS_read_create = 5;
    public static final int ACCESS_accessible_for_notify = 6;


    private static void init() {
        if (accesses != null)
            return;

        accesses = new Hashtable(7);
        // Sized 7 so the codes 1 to 6 index the array directly; slot 0 stays null, so
        // number2Access(0) returns null.
        num2access = new Access[7];

        add(ACCESS_read_only, "read-only");
        add(ACCESS_not_accessible, "not-accessible");
        add(ACCESS_read_write, "read-write");
        add(ACCESS_write_only, "write-only");
        add(ACCESS_read_create, "read-create");
        add(ACCESS_accessible_for_notify, "accessible-for-notify");
    }


    private static void add(int number, String keyword) {
        Access access = new Access(number, keyword);
        accesses.put(keyword, access);
        num2access[number] = access;
    }


    public static Access name2Access(String name) {
        init();
        return (Access) accesses.get(name);
    }


    public static Access number2Access(int number) {
        init();
        // Out-of-range codes yield null rather than an exception; for example, code 9 gives null,
        // which read turns into "Incorrect serialization code".
        if (number < 0 || number >= num2access.length)
            return null;
        else
            return num2access[number];
    }


    private Access(int number, String keyword) {
        m_number= number;
        m_keyword = keyword;
    }


    /**
     * Returns the unique access number.
     */
    public int getNumber() {
        return m_number;
    }


    /**
     * Returns the access keyword.
     */
    public String toString() {
        return m_keyword;
    }


    /**
     * Returns <em>true</em> if and only if the access is settable (that is, if
     * it is read-write, write-only, or read-create).
     */
    public boolean isSettable() {
        // Read-only, not-accessible and accessible-for-notify all give false.
        return m_number == ACCESS_read_write || m_number == ACCESS_read_create
               || m_number == ACCESS_write_only;
    }


    private int     m_number;
    private String  m_keyword;

    private static Hashtable    accesses = null;
    private static Access[]     num2access = null;


    /**
     * Reads the access from a file.
     */
    public static Access read(DataInput file) throws AppException {
        Access  result = null;
        try {
            MibFile.readVersion(file, "Access", 1);
            // readByte is signed, so stored values 128 to 255 arrive negative and are rejected by
            // the range check in number2Access.
            int accessCode = file.readByte();
            result = number2Access(accessCode);
            if (result == null)
                throw new AppException("Incorrect serialization code");
            return result;
        }
        catch (IOException ex) {
            throw new AppException("Cannot read from the MIB file ("+ex+")");
        }
    }


    /**
     * Writes the access to the binary compiled MIB file.
     */
    public void writeToFile(DataOutput file) throws AppException {
        try {
            // The version 1 written here must match the version passed to MibFile.readVersion in
            // read, or the stored access cannot be read back.
            file.writeShort(1);     // version number
            file.writeByte(getNumber());
        }
        catch (IOException ex) {
            throw new AppException("Cannot write to the file ("+ex+")");
        }
    }

}
