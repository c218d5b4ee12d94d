/*
 * Holds a module-identity definition: last-updated, organization, contact and description strings
 * plus an ordered revision history. It extends MibNode directly, so it keeps its own description
 * field instead of the shared status block. writeToFile emits the four strings in a fixed order
 * after the name and identifier, then a flagged revision list, and readFromFile reads them back in
 * that same order. equals checks every one of these fields, comparing revisions pairwise by index.
 */
package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

public class MibModuleIdentity extends MibNode {

    public MibModuleIdentity() {
        setSerCode(MibNode.SER_MibModuleIdentity);
    }

    /**
     * No check is made; a null is stored as given and later matched through compareStrings.
     */
    public void setLastUpdated(String v) {
        m_lastUpdated = v;
    }
    public String getLastUpdated() {
        return m_lastUpdated;
    }

    public void setOrganization(String v) {
        m_organization = v;
    }
    public String getOrganization() {
        return m_organization;
    }

    public void setContactInfo(String v) {
        m_contactInfo = v;
    }
    public String getContactInfo() {
        return m_contactInfo;
    }

    public void setDescription(String v) {
        m_description = v;
    }
    public String getDescription() {
        return m_description;
    }

    /**
     * Resets the history so readFromFile replaces it rather than appending to it.
     */
    public void clearRevisions() {
        m_revisions = null;
    }

    public void addRevision(MibModuleRevision r) {
        if (m_revisions == null) 
            m_revisions = new Vector();
        m_revisions.addElement(r);
    }

    /**
     * Returns a copied array, or null when there are no revisions.
     */
    public MibModuleRevision[] getRevisions() {
        if (m_revisions == null) return null;
        int count = m_revisions.size();
        if (count == 0) return null;
        MibModuleRevision r[] = new MibModuleRevision[count];
        m_revisions.copyInto(r);
        return r;
    }

    public void dump(Dump dmp, int shift) {
        if (!dmp.hasStream()) return;

        dumpName(dmp, shift, "MODULE-IDENTITY", getName());

        shift += 4;

        // Short values go on one line, while contact info and description use dumpString2 so the
        // quoted text sits on its own indented line. A null value prints as the quoted word null,
        // because string concatenation renders null that way.
        dumpString(dmp, shift, "LAST-UPDATED", getLastUpdated());
        dumpString(dmp, shift, "ORGANIZATION", getOrganization());
        dumpString2(dmp, shift, "CONTACT-INFO", getContactInfo());
        dumpString2(dmp, shift, "DESCRIPTION", getDescription());

        // Each revision dumps itself four spaces deeper than the REVISIONS heading.
        MibModuleRevision m[] = getRevisions();
        if (m != null)
        {
            dumpName(dmp, shift, "REVISIONS");
            for (int i=0; i<m.length; i++)
                m[i].dump(dmp,shift+4);
        }

        dumpObjectId(dmp, shift);
    }

    public void readFromFile(DataInput din) throws AppException {
        try {
            final String NAME = "MibModuleIdentity";
            // The stream version and code byte were already consumed by MibNode.read; this checks
            // the per-type version, which writeToFile writes as 1.
            MibFile.readVersion(din, NAME, 1); 
            setName(MibFile.readString(din));
            setObjectId(ObjectId.read(din));
            // These four strings must be read in the exact order writeToFile emits them; swapping
            // two would load each value into the wrong field.
            setLastUpdated(MibFile.readString(din));
            setOrganization(MibFile.readString(din));
            setContactInfo(MibFile.readString(din));
            setDescription(MibFile.readString(din));

            clearRevisions();
            // The revision list is flag 1, then an int count, then that many revisions, each read
            // through MibModuleRevision.readFromFile.
            if (din.readByte() == 1)
            {
                int cnt = din.readInt();
                while (cnt-- > 0)
                {
                    MibModuleRevision m = new MibModuleRevision();
                    m.readFromFile(din);
                    addRevision(m);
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

            // The order here must match the reads in readFromFile.
            MibFile.writeString(out, getLastUpdated());
            MibFile.writeString(out, getOrganization());
            MibFile.writeString(out, getContactInfo());
            MibFile.writeString(out, getDescription());

            // A null history writes a single 0 byte. For example, two revisions write 1, then 2,
            // then each revision's version short and its two strings.
            MibModuleRevision m[] = getRevisions();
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

        MibModuleIdentity n = (MibModuleIdentity) obj;

        // compareStrings makes two null fields equal, while a null compared with a non-null string
        // is unequal.
        if (! compareStrings(getLastUpdated(), n.getLastUpdated())) return false;
        if (! compareStrings(getOrganization(), n.getOrganization())) return false;
        if (! compareStrings(getContactInfo(), n.getContactInfo())) return false;
        if (! compareStrings(getDescription(), n.getDescription())) return false;

        // Revision lists match only when they have the same length and equal revisions at each
        // index.
        MibModuleRevision m1[] = getRevisions();
        MibModuleRevision m2[] = n.getRevisions();
        if (m1 != null)
        {
            if (m2 == null) return false;
            if (m1.length != m2.length) return false;
            for (int i = 0; i < m1.length; i++)
            {
                if (! m1[i].equals(m2[i]))
                    return false;
            }
        }
        else if (m2 != null)
            return false;
        
        return true;
    }

    private String m_lastUpdated;
    private String m_organization;
    private String m_contactInfo;
    private String m_description;
    private Vector m_revisions;
}
