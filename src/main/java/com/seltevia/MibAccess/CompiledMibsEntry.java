/*
 * Holds one MIB's name, compiled file, source file and description in public fields, which
 * CompiledMibs.addMib overwrites in place on an update.
 */
package com.seltevia.MibAccess;

/**
 * One packaged MIB definition.
 */
public class CompiledMibsEntry {
    public String   mibDescription;
    public String   mibName;
    public String   mibSourceName;
    public String   mibFileName;

    public CompiledMibsEntry(String name, String fileName,
                             String sourceName, String descr) {
        mibName = name;
        mibFileName = fileName;
        mibSourceName = sourceName;
        mibDescription = descr;
    }
}
