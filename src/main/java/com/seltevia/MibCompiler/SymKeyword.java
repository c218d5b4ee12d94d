package com.seltevia.MibCompiler;

import java.util.Hashtable;

/**
 * Keyword symbol. Codes come from static two-way tables that map name to code and code to name.
 */
class SymKeyword extends Symbol
{
    public String toString()
    {
        return keyword2String(m_code);
    }

    public static String keyword2String(int keyword)
    {
        initHashTables();

        Integer k = new Integer(keyword);
        // Returns null for a code not in the table.
        return (String)m_keyCodes.get(k);
    }

    private static void putOneKeyword(String s, int code)
    {
        m_keywords.put(s, new Integer(code));
        m_keyCodes.put(new Integer(code), s);
    }

    private static Hashtable m_keyCodes = null;
    /**
     * Built lazily on first use, guarded only by the null check on m_keywords.
     */
    private static void initHashTables()
    {
        if (m_keywords != null) 
        {
            return;
        }
        m_keywords = new Hashtable(40);
        m_keyCodes = new Hashtable(40);
        // Initialize the keywords hashtable
        putOneKeyword("DEFINITIONS", 1);
        putOneKeyword("BEGIN", 2);
        putOneKeyword("END", 3);
        putOneKeyword("EXPORTS", 4);
        putOneKeyword("OBJECT-TYPE", 5);
        putOneKeyword("OBJECT", 6);
        putOneKeyword("IDENTIFIER", 7);
        putOneKeyword("OCTET", 8);
        putOneKeyword("STRING", 9);
        putOneKeyword("SIZE", 10);
        putOneKeyword("SYNTAX", 11);
        putOneKeyword("ACCESS", 12);
        putOneKeyword("STATUS", 13);
        putOneKeyword("CHOICE", 14);
        putOneKeyword("INTEGER", 15);
        putOneKeyword("NULL", 16);
        putOneKeyword("APPLICATION", 17);
        putOneKeyword("IMPLICIT", 18);
        putOneKeyword("IMPORTS", 19);
        putOneKeyword("FROM", 20);
        putOneKeyword("DESCRIPTION", 21);
        putOneKeyword("SEQUENCE", 22);
        putOneKeyword("OF", 23);
        putOneKeyword("INDEX", 24);
        // Codes jump from 24 to 33; 25 to 32 are unassigned.
        putOneKeyword("TRAP-TYPE", 33);
        putOneKeyword("REFERENCE", 34);
        putOneKeyword("DEFVAL", 35);
        putOneKeyword("ENTERPRISE", 36);
        putOneKeyword("VARIABLES", 37);
        putOneKeyword("MACRO", 38);
        putOneKeyword("IMPLIED", 39);
        putOneKeyword("MAX", 40);
        putOneKeyword("MODULE-IDENTITY", 41);
        putOneKeyword("LAST-UPDATED", 42);
        putOneKeyword("ORGANIZATION", 43);
        putOneKeyword("CONTACT-INFO", 44);
        putOneKeyword("REVISION", 45);
        putOneKeyword("MAX-ACCESS", 46);
        putOneKeyword("BITS", 47);
        putOneKeyword("UNITS", 48);
        putOneKeyword("AUGMENTS", 49);
        putOneKeyword("NOTIFICATION-TYPE", 50);
        putOneKeyword("OBJECTS", 51);
        putOneKeyword("TEXTUAL-CONVENTION", 52);
        putOneKeyword("DISPLAY-HINT", 53);
        putOneKeyword("OBJECT-GROUP", 54);
        putOneKeyword("OBJECT-IDENTITY", 55);
        putOneKeyword("NOTIFICATION-GROUP", 56);
        putOneKeyword("NOTIFICATIONS", 57);
        putOneKeyword("MODULE-COMPLIANCE", 58);
        putOneKeyword("MODULE", 59);
        putOneKeyword("MANDATORY-GROUPS", 60);
        putOneKeyword("GROUP", 61);
        putOneKeyword("WRITE-SYNTAX", 62);
        putOneKeyword("MIN-ACCESS", 63);
        putOneKeyword("AGENT-CAPABILITIES", 64);
        putOneKeyword("PRODUCT-RELEASE", 65);
        putOneKeyword("SUPPORTS", 66);
        putOneKeyword("INCLUDES", 67);
        putOneKeyword("VARIATION", 68);
        putOneKeyword("CREATION-REQUIRES", 69);
        putOneKeyword("#TYPE", 70);
        putOneKeyword("#SUMMARY", 71);
        putOneKeyword("#ARGUMENTS", 72);
        putOneKeyword("#SEVERITY", 73);
        putOneKeyword("#TIMEINDEX", 74);
        putOneKeyword("#HELP", 75);
        putOneKeyword("#HELPTAG", 76);
        putOneKeyword("#GENERIC", 77);
        putOneKeyword("#CATEGORY", 78);
        putOneKeyword("#SOURCE_ID", 79);
        putOneKeyword("#STATE", 80);
        // Because putOneKeyword also fills m_keyCodes, this line replaces the reverse entry, so
        // keyword2String(80) returns "#STAT".
        putOneKeyword("#STAT", 80); //alias of #STATE
        putOneKeyword("UNIVERSAL", 81);
        putOneKeyword("CONTEXT", 82);
        putOneKeyword("PRIVATE", 83);
    }
    private static Hashtable m_keywords = null;

    public static SymKeyword string2Keyword(String key)
    {
        initHashTables();

        // Input is trimmed and matched case-sensitively; null means not a keyword.
        Integer i = (Integer)m_keywords.get(key.trim());
        if (null == i)
        {
          return null;
        }
        return new SymKeyword(i.intValue());
    }

    public int getKeyword()
    {
        return m_code;
    }

    private int m_code;
    public SymKeyword(int code)
    {
        // Each symbol class passes its own kind code: 3 number, 4 keyword, 5 name, 6 octets, 7
        // MAX.
        super(4);
        m_code = code;
    }
}
