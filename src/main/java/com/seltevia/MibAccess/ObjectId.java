package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.CSLinkedList;
import com.seltevia.General.Dump;
import com.seltevia.General.ObjectCache;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Class ObjectId contains an ASN.1 / SNMP OBJECT IDENTIFIER.
 * The Object IDs of all MIB objects in a MIB file make up database
 * keys.  They uniquely identify the MIB objects.  We also keep a
 * short cache of strings and their parsed object ids for speed.
 */
public class ObjectId implements Cloneable {
    /**
     * Will return the size ofjust the encoding of the object id (no
     * length or type)
     */
    public int getEncodingSize() {
	// Counts one unit plus one per sub-identifier; an empty id gives 1.
	return 1 + m_ids.length;
    }
    /**
     * Returns true if this object identifier is direct child of the
     * object identifier passed.
     */
    public boolean isDirectChildOf(ObjectId oid) {
        int[] ids = oid.getIds();
        if (ids.length != m_ids.length - 1)
            return false;
        for (int cnt = ids.length; cnt-- > 0;)
            if (ids[cnt] != m_ids[cnt])
                return false;
        return true;
    }
    /**
     * Returns ID number of the last identifier in this OBJECT ID, i.e.
     * the leaf node of the identifier.
     */
    public int getLastId() {
        // An empty id reports 0, the same as an id that really ends in 0.
        if (m_ids.length == 0)
            return 0;
        return m_ids[m_ids.length - 1];
    }
    /**
     * Returns true if this is lexicographically preceeding the ObjectId
     * passed as argument.
     */
    public boolean isBefore(ObjectId oid) {
        // Compares only the common prefix. If one id is a prefix of the other, including two equal
        // ids, the result is true in both directions.
        int[] ids = oid.getIds();
        for (int cnt = 0; cnt < ids.length && cnt < m_ids.length; cnt++)
            if (m_ids[cnt] != ids[cnt])
                return m_ids[cnt] < ids[cnt];
        // Reached when no differing position was found in the shared length.
        return true;
    }
    /**
     * Return true if the ObjectId passed as an argument is the beginning
     * of this ObjectId, i.e. this ObjectId lies within the subtree of
     * the argument.
     */
    public boolean isPartOf(ObjectId oid) {
        int[] ids = oid.getIds();
        if (ids.length > m_ids.length)
            return false;
        for (int cnt = ids.length; cnt-- > 0;)
            if (ids[cnt] != m_ids[cnt])
                return false;
        return true;
    }
    /**
     * Get value of the id at the given index.  If the index is beyond
     * length of the ids the value of zero will be returned.
     * @param index position of the id
     */
    public int getId(int index) {
        if (index >= m_ids.length)
            return 0;
        return m_ids[index];
    }
    /**
     * Create new object id from the given integer array.  The array will
     * be copied within the object.
     * @param ids source array of ids
     * @param len number of ids to copy
     */
    public ObjectId(int[] ids, int len) {
        // The array is copied, so later changes to the caller's array do not reach this id. len
        // must not exceed ids.length.
        m_ids= new int[len];
        System.arraycopy(ids, 0, m_ids, 0, len);
    }
    /**
     * Return length of the arrays of numbers possibly present in the
     * object ID.  This will be used while writing it to a file.
     */
    public int getLength() {
        return m_ids.length;
    }
    /**
     * Read object id from file.
     */
    public static ObjectId read(DataInput is)
                                    throws AppException
    {
        try {
            MibFile.readVersion(is, "ObjectId", 1);
            // Stream layout is a version short, an int count, then count ints. writeToFile must
            // write the same layout.
            int size= is.readInt();
            int[] ids= new int[size];
            for (int cnt= 0; cnt < size; cnt++)
                ids[cnt]= is.readInt();
            return new ObjectId(ids);
        } catch (IOException ex) {
            throw new AppException("Cannot read from the MIB file, error: " + ex);
        }
    }
    /**
     * Write ObjectId to file.
     */
    public void writeToFile(DataOutput os)
                                    throws AppException
    {
        try {
            // Version 1 is the version read() passes to MibFile.readVersion.
            os.writeShort(1);
            int[] ids= getIds();
            os.writeInt(ids.length);
            for (int cnt= 0; cnt < ids.length; cnt++)
                os.writeInt(ids[cnt]);
        } catch (IOException ex) {
            throw new AppException("Cannot write to the file (" + ex + ")");
        }
    }
    /**
     * Convert ObjectId to it's text representation
     */
    public String toString() {
        StringBuffer buff= new StringBuffer();
        for (int cnt= 0; cnt < m_ids.length; cnt++) {
            if (cnt > 0)
                buff.append(".");
            buff.append(m_ids[cnt]);
        }
        return buff.toString();
    }
    /**
     * Create ObjectIdentifier from the textual representation passed
     * as a String.  Parsing stops at the first sub-identifier that is
     * non-numeric or negative; only the ids before it are kept.
     */
    public ObjectId(String oids) {
        // Null or blank text gives an empty id rather than an exception.
        if (oids == null || oids.trim().length() == 0) {
            m_ids= new int[0];
            return;
        }
        CSLinkedList numbers= new CSLinkedList();
        // StringTokenizer skips empty tokens, so "1..3" and ".1.3" both give 1.3.
        StringTokenizer toker= new StringTokenizer(oids.trim(), ".");
        while (toker.hasMoreTokens()) {
            try {
                Integer num= new Integer(toker.nextToken());
                if (num.intValue() >= 0)
                    numbers.add(num);
                else
                    break;
            } catch (Exception ex) {
                // Non-numeric text ends parsing quietly, e.g. "1.3.x.6" gives 1.3.
                break;
            }
        }
        m_ids= new int[numbers.size()];
        for (int cnt= 0; cnt < numbers.size(); cnt++)
            m_ids[cnt]= ((Integer)numbers.get(cnt)).intValue();
    }
    /**
     * Calculates hash code for the ObjectId.  This is used in
     * comparisons and hash table operations.
     */
    public int hashCode() {
        // Decimal-style fold: 1.3.6 gives ((1*10)+3)*10+6 = 136. Different ids can share a hash
        // (13.6 also gives 136), and long ids wrap around in int arithmetic; equals() settles such
        // cases.
        int hash= 0;
        for (int cnt= 0; cnt < m_ids.length; cnt++)
            hash= hash * 10 + m_ids[cnt];
        return hash;
    }
    /**
     * Tests two ObjectId objects for equality.  The result is true if
     * and only if the argument is not null and is ObjectId identifier
     * object that represents the same numbers as this object.
     */
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        // Exact class match, so an instance of a subclass is never equal to a plain ObjectId.
        if (obj.getClass() != getClass())
            return false;
        ObjectId pid= (ObjectId)obj;
        int[] ids= pid.getIds();
        if (m_ids.length != ids.length)
            return false;
        for (int cnt= 0; cnt < m_ids.length; cnt++)
            if (m_ids[cnt] != ids[cnt])
                return false;
        return true;
    }
    /**
     * Dump the object id to the file.
     */
    public void dump(Dump dp, int indent) {
        dp.spaces(indent);
        dp.println(toString());
    }
    /**
     * Clones object id.
     */
    public Object clone() {
        // The constructor copies the array, so the clone and this id can be changed independently.
        ObjectId oid= new ObjectId(getIds());
        return oid;
    }
    /**
     * Add numeric identifiers from the given string to the end of this
     * object id.  Parsing stops at the first non-numeric or negative
     * sub-identifier; if no valid ids precede it, ObjectId will remain
     * unchanged.
     */
    public void add(String str) {
        // Null str throws NullPointerException here, unlike the String constructor.
        String nrstr= str.trim();
        if (nrstr.length() > 0 && nrstr.charAt(0) == '.')
            nrstr= nrstr.substring(1);
        CSLinkedList numbers= new CSLinkedList();
        StringTokenizer toker= new StringTokenizer(nrstr, ".");
        while (toker.hasMoreTokens()) {
            try {
                Integer num= new Integer(toker.nextToken());
                if (num.intValue() >= 0)
                    numbers.add(num);
                else
                    break;
            } catch (Exception ex) {
                break;
            }
        }
        // On text with no valid leading ids, nothing is appended and the current ids stay as they
        // were.
        if (numbers.size() > 0) {
            int[] oids= m_ids;
            // A new array is allocated on every change, so arrays obtained earlier from getIds()
            // keep the old contents.
            m_ids= new int[oids.length + numbers.size()];
            System.arraycopy(oids, 0, m_ids, 0, oids.length);
            for (int cnt= 0; cnt < numbers.size(); cnt++)
                m_ids[cnt+oids.length]= ((Integer)numbers.get(cnt)).intValue();
        }
    }
    /**
     * Add id to the end of the ObjectId.
     */
    public void add(int num) {
        // Any int is accepted here, including negatives that the string parsers would reject.
        int[] oids= new int[m_ids.length + 1];
        System.arraycopy(m_ids, 0, oids, 0, m_ids.length);
        oids[m_ids.length]= num;
        m_ids= oids;
    }
    /**
     * Removes last id from the object.
     */
    public void removeId() {
        // Removing from an empty id does nothing.
        if (m_ids == null || m_ids.length == 0)
            return;
        int[] oids= new int[m_ids.length - 1];
        System.arraycopy(m_ids, 0, oids, 0, m_ids.length - 1);
        m_ids= oids;
    }
    /**
     * Returns ObjectId array.
     */
    public int[] getIds() {
        // Returns the internal array, not a copy. Writing to its elements changes this id, and the
        // cached master in getInstance if this is that instance.
        return m_ids;
    }
    /**
     * Construct ObjectId from the array of integers.
     */
    public ObjectId(int[] ids) {
        this(ids, ids.length);
    }
    /**
     * Returns true if the argument is hendled correctly by the methods
     * creating new OBJECT IDs.
     */
    public static boolean isObjectId(String oids) {
        // Accepts exactly the strings that getInstance turns into a non-null id.
        if (oids == null || oids.trim().length() == 0)
            return false;
        StringTokenizer toker= new StringTokenizer(oids.trim(), ".");
        while (toker.hasMoreTokens()) {
            try {
                if (Integer.parseInt(toker.nextToken()) < 0)
                    return false;
            } catch (Exception ex) {
                return false;
            }
        }
        return true;
    }
    /**
     * Returns object id from the string passed.  In essence
     * this method provides caching of the ids for quick accessing.
     *
     * @param oids Numeric object id.  The cache is case sensitive.
     */
    public static ObjectId getInstance(String oids) {
        if (oids == null || oids.trim().length() == 0)
            return null;
        String key= oids.trim();
        // The cache is keyed on the trimmed text, so " 1.3" and "1.3" share one entry, but "1.03"
        // is a separate key.
        ObjectId oid= (ObjectId)m_cache.get(key);
        if (oid != null)
            return new ObjectId(oid.getIds(), oid.getLength());
        CSLinkedList numbers= new CSLinkedList();
        StringTokenizer toker= new StringTokenizer(key, ".");
        while (toker.hasMoreTokens()) {
            try {
                Integer num= new Integer(toker.nextToken());
                if (num.intValue() >= 0)
                    numbers.add(num);
                else
                    return null;
            } catch (Exception ex) {
                return null;
            }
        }
        int[] ids= new int[numbers.size()];
        for (int cnt= 0; cnt < ids.length; cnt++)
            ids[cnt]= ((Integer)numbers.get(cnt)).intValue();
        oid= new ObjectId(ids, ids.length);
        m_cache.put(key, oid);
        return new ObjectId(oid.getIds(), oid.getLength());
    }
//////////////
// Attributes
//////////////
    private int[] m_ids;
    private static ObjectCache m_cache= new ObjectCache(512);
}
