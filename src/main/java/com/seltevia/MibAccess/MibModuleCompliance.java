/*
 * Holds a module-compliance definition: name, identifier, status, description and reference block,
 * and an ordered list of MibComplianceModule entries. Each entry reads, writes, dumps and compares
 * itself, so this class only handles the list's presence flag and count and then delegates per
 * entry. Unlike MibGroup, the status block is written before the list, and readFromFile reads it
 * in that same order.
 */
package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

public class MibModuleCompliance extends MibDescribedNode {

    public MibModuleCompliance() {
        setSerCode(MibNode.SER_MibModuleCompliance);
    }

    /**
     * Called at the start of readFromFile so entries from an earlier read are not kept.
     */
    public void clearModules() {
        m_modules = null;
    }

    public void addModule(MibComplianceModule m) {
        if (m_modules == null) 
            m_modules = new Vector();
        m_modules.addElement(m);
    }

    /**
     * Returns null both when the list was never filled and when it is empty. The array is a new
     * copy, but its entries are the same objects held in the list.
     */
    public MibComplianceModule[] getModules() {
        if (m_modules == null) return null;
        int count = m_modules.size();
        if (count == 0) return null;
        MibComplianceModule r[] = new MibComplianceModule[count];
        m_modules.copyInto(r);
        return r;
    }

    public void dump(Dump dmp, int shift) {
        if (!dmp.hasStream()) return;

        dumpName(dmp, shift, "MODULE-COMPLIANCE", getName());

        shift += 4;

        // Status, description and reference print before the modules here, and the identifier
        // prints last.
        dumpStatusDescRef(dmp, shift);

        MibComplianceModule m[] = getModules();
        if (m != null)
        {
            dumpName(dmp, shift, "MODULES");
            for (int i=0; i<m.length; i++)
                m[i].dump(dmp,shift+4);
        }

        dumpObjectId(dmp, shift);
    }

    public void readFromFile(DataInput din) throws AppException {
        try {
            final String NAME = "MibModuleCompliance";
            // The stream version and code byte were consumed by MibNode.read; this reads the
            // per-type version that writeToFile writes as 1.
            MibFile.readVersion(din, NAME, 1); 
            setName(MibFile.readString(din));
            setObjectId(ObjectId.read(din));
            readStatusDescRef(din);

            clearModules();
            // After flag 1 and an int count, each entry is created empty and fills itself from the
            // stream before the next one is read.
            if (din.readByte() == 1)
            {
                int cnt = din.readInt();
                while (cnt-- > 0)
                {
                    MibComplianceModule m = new MibComplianceModule();
                    m.readFromFile(din);
                    addModule(m);
                }
            }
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

            writeStatusDescRef(out);

            MibComplianceModule m[] = getModules();
            // Writes flag 0 for a null list; otherwise writes flag 1, the count, then each
            // module's own serialized form in list order.
            if (m != null)
            {
                out.writeByte(1);
                out.writeInt(m.length);
                for (int i=0; i<m.length; i++)
                    m[i].writeToFile(out);
            }
            else
                out.writeByte(0);
        }
        catch (IOException x)
        {
            throw new AppException("Cannot write to the file, error: " + x);
        }
    }

    public boolean equals(Object obj)
    {
        if (! super.equals(obj))
            return false;

        MibModuleCompliance n = (MibModuleCompliance) obj;

        MibComplianceModule m1[] = getModules();
        MibComplianceModule m2[] = n.getModules();
        if (m1 != null)
        {
            if (m2 == null) return false;
            if (m1.length != m2.length) return false;
            for (int i = 0; i < m1.length; i++)
            {
                // Entries are compared with their own equals at the same index, so order matters.
                if (! m1[i].equals(m2[i]))
                    return false;
            }
        }
        else if (m2 != null)
            return false;

        return true;
    }

    private Vector m_modules;
}
