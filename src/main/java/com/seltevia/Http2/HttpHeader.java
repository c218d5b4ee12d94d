package com.seltevia.Http2;

import java.io.PrintStream;
import java.util.Vector;

/**
 * HttpHeader controls HTTP request and response headers
 */
public class HttpHeader {

    /**
     * Parallel vectors, where one index is one header entry. m_keys holds the trimmed lowercased
     * key for lookup, m_orig the trimmed original-case key for output, and m_vals the raw value.
     * Every change must touch all three. Duplicates are allowed, and insertion order is kept.
     */
    private Vector m_keys = new Vector();
    private Vector m_orig = new Vector();
    private Vector m_vals = new Vector();


    //========================================================================
    // clear
    //------------------------------------------------------------------------
    /**
     * Clears all keys
     */
    public synchronized void clear() {
        // All three are cleared together to keep indexes aligned.
        m_keys.removeAllElements();
        m_orig.removeAllElements();
        m_vals.removeAllElements();
    } // clear


    //========================================================================
    // put
    //------------------------------------------------------------------------
    /**
     * Puts new key only if one does not exist already;
     *
     * @param key    - the key
     * @param value  - the value
     */
    public synchronized void put(String key, String value) {
        // Adds only when the key is absent and never replaces. Null key or value is ignored.
        if (key == null || value == null)
            return;
        if (!containsKey(key))
            add(key, value);
    } // put


    //========================================================================
    // add
    //------------------------------------------------------------------------
    /**
     * Adds new key;
     *
     * @param key    - the key
     * @param value  - the value
     */
    public synchronized void add(String key, String value) {
        // The key is trimmed, but the value is stored untrimmed. Null key or value is ignored.
        if (key == null || value == null)
            return;
        m_keys.addElement(key.trim().toLowerCase());
        m_orig.addElement(key.trim());
        m_vals.addElement(value);
    } // add


    //========================================================================
    // removeKey
    //------------------------------------------------------------------------
    /**
     * Removes the last instance of the key;
     *
     * @param key - key
     *
     * @return    true if key found and removed
     */
    public synchronized boolean removeKey(String key) {
        if (key == null)
            return false;
        // lastIndexOf makes this remove the newest occurrence.
        int pos = m_keys.lastIndexOf(key.trim().toLowerCase());
        if (pos == -1)
            return false;
        m_keys.removeElementAt(pos);
        m_orig.removeElementAt(pos);
        m_vals.removeElementAt(pos);
        return true;
    } // removeKey


    //========================================================================
    // removeKeyIgnoreCase
    //------------------------------------------------------------------------
    /**
     * Removes instance of the key for which is value equals, ignoring the
     * case, to the specified one;
     *
     * @param key   - key;
     * @param value - value
     *
     * @return    true if key found and removed
     */
    public synchronized boolean removeKeyIgnoreCase(String key, String value) {
        if (key == null || value == null)
            return false;
        int pos = -1;
        while (true) {
            // Walks every occurrence of the key. Values are trimmed on both sides and compared
            // without case.
            pos = m_keys.indexOf(key.trim().toLowerCase(), pos + 1);
            if (pos == -1)
                return false;
            if (((String)m_vals.elementAt(pos)).trim().equalsIgnoreCase(value.trim()))
                break;
        }
        m_keys.removeElementAt(pos);
        m_orig.removeElementAt(pos);
        m_vals.removeElementAt(pos);
        return true;
    } // removeKeyIgnoreCase


    //========================================================================
    // removeKey
    //------------------------------------------------------------------------
    /**
     * Removes instance of the key for which is value equals to
     * the specified one;
     *
     * @param key   - key;
     * @param value - value
     *
     * @return    true if key found and removed
     */
    public synchronized boolean removeKey(String key, String value) {
        if (key == null || value == null)
            return false;
        int pos = -1;
        while (true) {
            pos = m_keys.indexOf(key.trim().toLowerCase(), pos + 1);
            if (pos == -1)
                return false;
            // Same walk as removeKeyIgnoreCase, but the comparison is case-sensitive.
            if (((String)m_vals.elementAt(pos)).trim().equals(value.trim()))
                break;
        }
        m_keys.removeElementAt(pos);
        m_orig.removeElementAt(pos);
        m_vals.removeElementAt(pos);
        return true;
    } // removeKey


    //========================================================================
    // replace
    //------------------------------------------------------------------------
    /**
     * Replaces all instances of the key with the new key/value pair
     *
     * @param key    - the key
     * @param value  - the value
     */
    public synchronized void replace(String key, String value) {
        if (key == null || value == null)
            return;
        while (removeKey(key));
        add(key, value);
    } // replace


    //========================================================================
    // getProperty
    //------------------------------------------------------------------------
    /**
     * Property for the first occurence of the key
     *
     * @param key  - the key
     *
     * @return property value or null if does not exist
     */
    public synchronized String getProperty(String key) {
        return getProperty(key, 1);
    } // getProperty


    //========================================================================
    // getProperty
    //------------------------------------------------------------------------
    /**
     * Property for the given occurence of the key
     *
     * @param key  - the key
     * @param number - occurence order
     *
     * @return property value or null if does not exist
     */
    public synchronized String getProperty(String key, int number) {
        if (key == null)
            return null;
        int pos = -1;
        // number is 1-based: 2 gives the second occurrence. 0 or less leaves pos at -1 and returns
        // null.
        while (number-- > 0) {
            pos = m_keys.indexOf(key.trim().toLowerCase(), pos + 1);
            if (pos == -1)
                break;
        }
        if (pos == -1)
            return null;
        return (String)m_vals.elementAt(pos);
    } // getProperty


    //========================================================================
    // getProperty
    //------------------------------------------------------------------------
    /**
     * Property for the first occurence of the key;
     * Returns default value if does not exist
     *
     * @param key  - the key
     * @param defaultValue  - default value
     *
     * @return property value
     */
    public synchronized String getProperty(String key, String defaultValue) {
        return getProperty(key, 1, defaultValue);
    } // getProperty


    //========================================================================
    // getProperty
    //------------------------------------------------------------------------
    /**
     * Property for the given occurence of the key
     * Returns default value if does not exist
     *
     * @param key  - the key
     * @param number - occurence order
     * @param defaultValue  - default value
     *
     * @return property value
     */
    public synchronized String getProperty(String key, int number, String defaultValue) {
        // The default is used only when the key is absent. An empty value is returned as it is.
        String result = getProperty(key, number);
        if (result == null)
            return defaultValue;
        return result;
    } // getProperty


    //========================================================================
    // containsKey
    //------------------------------------------------------------------------
    /**
     * Containment test
     *
     * @param key  - the key
     *
     * @return true if the key is there
     */
    public synchronized boolean containsKey(String key) {
        if (key == null)
            return false;
        // Lookup is by trimmed, case-insensitive key.
        return m_keys.indexOf(key.trim().toLowerCase()) != -1;
    } // containsKey


    //========================================================================
    // containsKeyIgnoreCase
    //------------------------------------------------------------------------
    /**
     * Containment test
     *
     * @param key   - the key
     * @param value - the value
     *
     * @return true if there is a key, value pair with values equals w/o case
     */
    public synchronized boolean containsKeyIgnoreCase(String key, String value) {
        // Matches the key by name and the value after trimming, without case.
        if (key == null || value == null)
            return false;
        int pos = -1;
        while (true) {
            pos = m_keys.indexOf(key.trim().toLowerCase(), pos + 1);
            if (pos == -1)
                return false;
            if (((String)m_vals.elementAt(pos)).trim().equalsIgnoreCase(value.trim()))
                return true;
        }
    } // containsKeyIgnoreCase


    //========================================================================
    // containsKey
    //------------------------------------------------------------------------
    /**
     * Containment test
     *
     * @param key   - the key
     * @param value - the value
     *
     * @return true if there is a key, value pair
     */
    public synchronized boolean containsKey(String key, String value) {
        if (key == null || value == null)
            return false;
        int pos = -1;
        while (true) {
            pos = m_keys.indexOf(key.trim().toLowerCase(), pos + 1);
            if (pos == -1)
                return false;
            // Unlike containsKeyIgnoreCase, the value comparison here is case-sensitive.
            if (((String)m_vals.elementAt(pos)).trim().equals(value.trim()))
                return true;
        }
    } // containsKey

    /**
     * Writes one "Name: value" line per entry, in insertion order, with the key's original case.
     * println supplies the platform line separator.
     */
    public synchronized void printHeader(PrintStream out) {
        if (out == null)
            return;
        for (int i = 0; i < m_keys.size(); i++) {
            String key = (String)m_orig.elementAt(i);
            String value = (String)m_vals.elementAt(i);
            out.println(key + ": " + value);
        }
    } // printHeader


} // HttpHeader
