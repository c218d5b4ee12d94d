package com.seltevia.MibAccess;

import com.seltevia.General.AppException;

/**
 * A syntax hash table.
 */
public final class HashSyntaxTable extends HashTableBase {

    /**
     * Creates an empty hash table.
     */
    public HashSyntaxTable() {
    }


    /**
     * Constructor to use on a precompiled hash table stored in the file.
     */
    public HashSyntaxTable(
        RandomAccess    file,
        int             tableOffset,
        int             tableCapacity) {

        super(file, tableOffset, tableCapacity);
    }


    /**
     * Retrieves the Syntax node and checks if it has the expected name.
     */
    protected Object retrieveAndCheckNode(String name) throws AppException {
        // Reads the syntax at the position findObject has just set. A null result means the hash
        // codes collided, and probing continues.
        Syntax result = Syntax.read(file);
        if (!result.getName().equals(name))
            result = null;
        return result;
    }

}
