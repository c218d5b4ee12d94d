package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * One entry in a compiled MIB hash table.
 */
class HashObject {

    /**
     * Returns the hash code of the hashed object.
     */
    public int getHashCode() { return hashCode; }


    /**
     * Returns the offset of the hashed object.
     */
    public int getOffset() { return offset; }


    /**
     * Used when reading, where the stored hash code is taken as written.
     */
    public HashObject(int offset, int hashCode) {
        this.offset = offset;
        this.hashCode = hashCode;
    }


    public HashObject(int offset, String name) {
        this.offset = offset;
        hashCode = HashObject.hashString(name);
    }


    public HashObject(int offset, ObjectId oid) {
        this.offset = offset;
        hashCode = HashObject.hashObjectId(oid);
    }


    private int hashCode;
    private int offset;


    /**
     * Hashes the object identifier into an integer.
     */
    public static int hashObjectId(ObjectId oid) {
        // The ids are processed from last to first. Since % binds tighter than <<, each step
        // rotates the 31-bit value left by c%24 and then XORs in c.
        long    x = 0x0aaaAAAaL;

        int[] ids = oid.getIds();
        for (int i = ids.length; i-- > 0; ) {
            int c = ids[i];
            long xh = x << c % 24;
            x = (xh & 0x7FFFFFFFL| xh >>> 31);
            x ^= c;
        }
        return (int)x;
    }


    /**
     * Hashes the string into an integer.
     */
    public static int hashString(String string) {
        long    x = 0x0aaaAAAaL;

        // Each rotation keeps x below 2^31, and a char is below 2^16, so the result is never
        // negative. Table indexing depends on that.
        for (int i = string.length(); i-- > 0; ) {
            int c = string.charAt(i);
            long xh = x << c % 24;
            x = (xh & 0x7FFFFFFFL| xh >>> 31);
            x ^= c;
        }
        return (int)x;
    }


    /**
     * The length of the hash table objects in the output in bytes.
     */
    public static final int BYTE_COUNT = 10;


    /**
     * Dumps the object.
     */
    public void dump(Dump dump, int nSpaces) {
        dump.spaces(nSpaces);
        dump.println("Offset: "+String.valueOf(getOffset())+", "+
                     "Hash code: "+String.valueOf(getHashCode()));
    }


    /**
     * Reads the hash object from the compiled MIB definitions file.
     */
    public static HashObject read(DataInput file) throws AppException {
        // Reads the version short, the hash code, then the offset. This matches writeToFile.
        try {
            MibFile.readVersion(file, "HashObject", 1);
            int hashCode = file.readInt();
            int offset = file.readInt();
            HashObject result = new HashObject(offset, hashCode);
            return result;
        }
        catch (IOException ex) {
            throw new AppException(
                "Cannot read from the file, error: "+ex);
        }
    }


    /**
     * Write the object to the binary file.
     */
    public void writeToFile(DataOutput file) throws AppException {
        // This writes exactly BYTE_COUNT bytes, 2 + 4 + 4 = 10, which the table slot layout relies
        // on.
        try {
            file.writeShort(1);     // Version number
            file.writeInt(hashCode);
            file.writeInt(offset);
        }
        catch (IOException ex) {
            throw new AppException(
                "Cannot write to the file, error: "+ex);
        }
    }
}
