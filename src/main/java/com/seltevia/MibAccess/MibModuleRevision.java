/*
 * Holds one revision entry of a module identity: a revision string and its description. It is not
 * a MibNode, so it writes only its own version short followed by the two strings, with no stream
 * version or code byte. readFromFile expects exactly that layout.
 */
package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class MibModuleRevision {

    public void setRevision(String v) {
        m_revision = v;
    }
    public String getRevision() {
        return m_revision;
    }

    public void setDescription(String v) {
        m_description = v;
    }
    public String getDescription() {
        return m_description;
    }

    /**
     * Reuses MibNode's static formatting helpers, with the description indented under the REVISION
     * line.
     */
    public void dump(Dump dmp, int shift) {
        if (!dmp.hasStream()) return;

        MibNode.dumpString(dmp, shift, "REVISION", getRevision());

        shift += 4;

        MibNode.dumpString2(dmp, shift, "DESCRIPTION", getDescription());
    }

    public void readFromFile(DataInput din) throws AppException {
        final String NAME = "MibModuleRevision";
        MibFile.readVersion(din, NAME, 1);
        setRevision(MibFile.readString(din));
        setDescription(MibFile.readString(din));
    }

    public void writeToFile(DataOutput out) throws AppException {
        try {
            out.writeShort(1);
            MibFile.writeString(out, getRevision());
            MibFile.writeString(out, getDescription());
        }
        catch (IOException x)
        {
            throw new AppException("Cannot write to the file ("+x+")");
        }
    }

    /**
     * Equal only to another object of the same runtime class whose two strings both match, with
     * null matching only null.
     */
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (this.getClass() != obj.getClass()) return false;

        MibModuleRevision r = (MibModuleRevision) obj;

        if (! MibNode.compareStrings(getRevision(), r.getRevision())) return false;
        if (! MibNode.compareStrings(getDescription(), r.getDescription())) return false;
        
        return true;
    }

    private String m_revision;
    private String m_description;
}
