package com.seltevia.MibAccess;

import com.seltevia.General.AppException;

/**
 * A MIB object hash table.
 */
public class HashObjectTable extends HashTableBase {

    /**
     * Creates an empty hash table.
     */
    public HashObjectTable() {
    }


    /**
     * Constructor to use on a precompiled hash table stored in the file.
     */
    public HashObjectTable(
        RandomAccess    file,
        int             tableOffset,
        int             tableCapacity) {

        super(file, tableOffset, tableCapacity);
    }


    /**
     * Retrieves the MIB object node and checks if it has the expected object
     * name.
     */
    protected Object retrieveAndCheckNode(String name) throws AppException {
        // Reads the node at the position findObject has just set. A null result means the hash
        // codes collided, and probing continues.
        MibNode result = MibNode.read(file);
        if (!result.getName().equals(name))
            result = null;
        return result;
    }

}
