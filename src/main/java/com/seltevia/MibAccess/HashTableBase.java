package com.seltevia.MibAccess;

import com.seltevia.General.AppException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The class managing a name hash table of a compiled MIB.
 */
public abstract class HashTableBase {

    /**
     * The probe step. Capacities are kept off multiples of 3 so that probing can reach every slot.
     */
    public static final int INDEX_STEP = 3;

    /**
     * Build mode collects entries in vector. The file-backed constructor leaves vector null, so
     * add, getSize and getTableCapacity work only in build mode.
     */
    public HashTableBase() {
        vector = new Vector();
    }


    /**
     * A constructor to use on a precompiled hash table stored in the file.
     */
    public HashTableBase(
        RandomAccess    f,
        int             tableOffset,
        int             tableCapacity) {

        file = f;
        this.tableOffset = tableOffset;
        this.capacity = tableCapacity;
        vector = null;
    }


    /**
     * Retrieves the MIB object or type node and checks if it has the expected
     * name.
     */
    protected abstract Object retrieveAndCheckNode(String name)
        throws AppException;


    /**
     * Sets the position in the MIB file.
     */
    private void setOffset(int offset) throws AppException {
        setOffset(file, offset);
    }


    /**
     * Sets the position in the output file.
     */
    private void setOffset(RandomAccess f, int offset) throws AppException {
        if (offset < 0) {
            throw new AppException("Cannot position to the negative offset "+
                String.valueOf(offset));
        }

        try {
            f.seek(offset);
        }
        catch (IOException ex) {
            throw new AppException("Cannot position in the output file, "+
                "error: "+ex);
        }
    }


    /**
     * Returns the position in the output file.
     */
    private int getOffset(RandomAccess f) throws AppException {
        try {
            long offset = f.getFilePointer();
            // Offsets are stored as int, so positions beyond the int range are rejected.
            if (offset > Integer.MAX_VALUE) {
                throw new AppException("Files larger than 2.147.483.647 "+
                    "bytes not supported.");
            }
            return (int)offset;
        }
        catch (IOException ex) {
            throw new AppException("Cannot read the file position, "+
                "error: "+ex);
        }
    }


    /**
     * Returns the post-compilation hash table size based on the number of
     * objects in the MIB.
     */
    public int getTableCapacity() {
        // Example: 10 objects give 15, which is a multiple of 3, so 16. Zero or one object gives
        // 4. The capacity always exceeds the object count, so at least one slot stays empty.
        int tableCapacity = (int)(((double)vector.size())*1.5);
        if (tableCapacity <= INDEX_STEP) {
            tableCapacity = INDEX_STEP+1;
        }
        else if (tableCapacity % INDEX_STEP == 0) { // Ensure mutual primes
            ++tableCapacity;
        }

        return tableCapacity;
    }


    /**
     * Returns the number of objects in the hash table.
     */
    public int getSize() {
        return vector.size();
    }


    /**
     * Writes the hash table into the binary format.
     *
     * @param file is the output destination.
     *
     * @throws AppException if writing fails.
     */
    public void writeToFile(DataOutput file)
        throws AppException {
        try {
            file.write(writeToBuffer());
        }
        catch (IOException ex) {
            throw new AppException(ex.toString());
        }
    }


    /**
     * Writes the hash table into the binary format.
     *
     * @throws IOException if an I/O error occurs.
     * @throws AppException if writing an entry fails.
     */
    private byte[] writeToBuffer()
        throws IOException, AppException {
        int tableCapacity = getTableCapacity();
        HashObject  table[] = new HashObject[tableCapacity];
        HashObject  o = null;

        // Figure out the table contents and store them temporarily

        Enumeration en = vector.elements();
        while (en.hasMoreElements()) {
            o = (HashObject)en.nextElement();
            // Hash codes from hashString are non-negative, so the index is in range. The free slot
            // guaranteed by getTableCapacity ends this loop.
            int index = o.getHashCode()%tableCapacity;
            while (table[index] != null) {
                index = (index+INDEX_STEP)%tableCapacity;
            }
            table[index] = o;
        }

        // Write out the hash table

        byte clearBytes[] = new byte[HashObject.BYTE_COUNT];
        for (int i = 0; i < HashObject.BYTE_COUNT; i++)
            clearBytes[i] = 0;

        // The table takes BYTE_COUNT * capacity bytes. Empty slots are all zeros, and findObject
        // reads offset 0 as empty, so no object may sit at offset 0.
        int offset = HashObject.BYTE_COUNT * tableCapacity;
        ByteArrayOutputStream   temp =
            new ByteArrayOutputStream(offset);
        DataOutputStream        out = new DataOutputStream(temp);
        for (int i = 0; i < tableCapacity; i++) {
            if (table[i] == null) {      // Empty
                out.write(clearBytes);
            } else {
                table[i].writeToFile(out);
            }
        }
        return temp.toByteArray();
    }


    /**
     * Adds an object to an object identifier hash table.
     */
    public void add(int objectOffset, String objectName) {
        vector.addElement(
            new HashObject(objectOffset, objectName));
    }


    /**
     * Finds the object with the given name. Returns <em>null</em> when an
     * empty table slot is reached.
     */
    public Object findObject(String name) throws AppException {
        int hashCode = HashObject.hashString(name);
        // capacity must equal the value getTableCapacity gave when the table was written, or the
        // probes land on the wrong slots.
        int index = hashCode%capacity;
        while (true) {
            setOffset(tableOffset+index*HashObject.BYTE_COUNT);
            HashObject  o = HashObject.read(file);
            if (o == null || o.getOffset() == 0) {
                return null;
            }

            // Equal hash codes are not enough, so the node's own name decides. The loop ends only
            // at a match or at an empty slot.
            if (o.getHashCode() == hashCode) {
                setOffset(o.getOffset());
                Object node = retrieveAndCheckNode(name);
                if (node != null)
                    return node;
            }
            index = (index+INDEX_STEP)%capacity;
        }
    }


    private Vector              vector;

    protected RandomAccess      file;
    private int                 tableOffset;
    private int                 capacity;
}
