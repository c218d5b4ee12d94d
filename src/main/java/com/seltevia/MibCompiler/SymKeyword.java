/*
 * Keyword symbol of the MIB lexer, together with the static two-way table between keyword
 * spellings and KW_ codes. Both Hashtables are built lazily by initHashTables, which
 * keyword2String and string2Keyword each call before any lookup. string2Keyword turns lexer text
 * into a new SymKeyword, or null when the text is not a keyword; keyword2String turns a code back
 * into its spelling for toString and for error messages.
 */
package com.seltevia.MibCompiler;

import java.util.Hashtable;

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
        // Hashtable.get returns null for a code with no registered spelling, and messages built
        // from it then show "null".
        return (String)m_keyCodes.get(k);
    }

    private static void putOneKeyword(String s, int code)
    {
        // Both directions are written; registering a code a second time replaces its reverse
        // entry.
        m_keywords.put(s, new Integer(code));
        m_keyCodes.put(new Integer(code), s);
    }

    /**
     * Code to spelling.
     */
    private static Hashtable m_keyCodes = null;
    private static void initHashTables()
    {
        // A non-null m_keywords means the tables are already built; both maps are assigned
        // together just below.
        if (m_keywords != null) 
        {
            return;
        }
        m_keywords = new Hashtable(40);
        m_keyCodes = new Hashtable(40);
        // Initialize the keywords hashtable
        putOneKeyword("DEFINITIONS", KW_DEFINITIONS);
        putOneKeyword("BEGIN", KW_BEGIN);
        putOneKeyword("END", KW_END);
        putOneKeyword("EXPORTS", KW_EXPORTS);
        putOneKeyword("OBJECT-TYPE", KW_OBJECT_TYPE);
        putOneKeyword("OBJECT", KW_OBJECT);
        putOneKeyword("IDENTIFIER", KW_IDENTIFIER);
        putOneKeyword("OCTET", KW_OCTET);
        putOneKeyword("STRING", KW_STRING);
        putOneKeyword("SIZE", KW_SIZE);
        putOneKeyword("SYNTAX", KW_SYNTAX);
        putOneKeyword("ACCESS", KW_ACCESS);
        putOneKeyword("STATUS", KW_STATUS);
        putOneKeyword("CHOICE", KW_CHOICE);
        putOneKeyword("INTEGER", KW_INTEGER);
        putOneKeyword("NULL", KW_NULL);
        putOneKeyword("APPLICATION", KW_APPLICATION);
        putOneKeyword("IMPLICIT", KW_IMPLICIT);
        putOneKeyword("IMPORTS", KW_IMPORTS);
        putOneKeyword("FROM", KW_FROM);
        putOneKeyword("DESCRIPTION", KW_DESCRIPTION);
        putOneKeyword("SEQUENCE", KW_SEQUENCE);
        putOneKeyword("OF", KW_OF);
        putOneKeyword("INDEX", KW_INDEX);
        // Codes 25 to 32 (KW_read_only to KW_deprecated) are not registered as keywords.
        putOneKeyword("TRAP-TYPE", KW_TRAP_TYPE);
        putOneKeyword("REFERENCE", KW_REFERENCE);
        putOneKeyword("DEFVAL", KW_DEFVAL);
        putOneKeyword("ENTERPRISE", KW_ENTERPRISE);
        putOneKeyword("VARIABLES", KW_VARIABLES);
        putOneKeyword("MACRO", KW_MACRO);
        putOneKeyword("IMPLIED", KW_IMPLIED);
        putOneKeyword("MAX", KW_MAX);
        putOneKeyword("MODULE-IDENTITY", KW_MODULE_IDENTITY);
        putOneKeyword("LAST-UPDATED", KW_LAST_UPDATED);
        putOneKeyword("ORGANIZATION", KW_ORGANIZATION);
        putOneKeyword("CONTACT-INFO", KW_CONTACT_INFO);
        putOneKeyword("REVISION", KW_REVISION);
        putOneKeyword("MAX-ACCESS", KW_MAX_ACCESS);
        putOneKeyword("BITS", KW_BITS);
        putOneKeyword("UNITS", KW_UNITS);
        putOneKeyword("AUGMENTS", KW_AUGMENTS);
        putOneKeyword("NOTIFICATION-TYPE", KW_NOTIFICATION_TYPE);
        putOneKeyword("OBJECTS", KW_OBJECTS);
        putOneKeyword("TEXTUAL-CONVENTION", KW_TEXTUAL_CONVENTION);
        putOneKeyword("DISPLAY-HINT", KW_DISPLAY_HINT);
        putOneKeyword("OBJECT-GROUP", KW_OBJECT_GROUP);
        putOneKeyword("OBJECT-IDENTITY", KW_OBJECT_IDENTITY);
        putOneKeyword("NOTIFICATION-GROUP", KW_NOTIFICATION_GROUP);
        putOneKeyword("NOTIFICATIONS", KW_NOTIFICATIONS);
        putOneKeyword("MODULE-COMPLIANCE", KW_MODULE_COMPLIANCE);
        putOneKeyword("MODULE", KW_MODULE);
        putOneKeyword("MANDATORY-GROUPS", KW_MANDATORY_GROUPS);
        putOneKeyword("GROUP", KW_GROUP);
        putOneKeyword("WRITE-SYNTAX", KW_WRITE_SYNTAX);
        putOneKeyword("MIN-ACCESS", KW_MIN_ACCESS);
        putOneKeyword("AGENT-CAPABILITIES", KW_AGENT_CAPABILITIES);
        putOneKeyword("PRODUCT-RELEASE", KW_PRODUCT_RELEASE);
        putOneKeyword("SUPPORTS", KW_SUPPORTS);
        putOneKeyword("INCLUDES", KW_INCLUDES);
        putOneKeyword("VARIATION", KW_VARIATION);
        putOneKeyword("CREATION-REQUIRES", KW_CREATION_REQUIRES);
        putOneKeyword("#TYPE", KW__TYPE);
        putOneKeyword("#SUMMARY", KW__SUMMARY);
        putOneKeyword("#ARGUMENTS", KW__ARGUMENTS);
        putOneKeyword("#SEVERITY", KW__SEVERITY);
        putOneKeyword("#TIMEINDEX", KW__TIMEINDEX);
        putOneKeyword("#HELP", KW__HELP);
        putOneKeyword("#HELPTAG", KW__HELPTAG);
        putOneKeyword("#GENERIC", KW__GENERIC);
        putOneKeyword("#CATEGORY", KW__CATEGORY);
        putOneKeyword("#SOURCE_ID", KW__SOURCE_ID);
        putOneKeyword("#STATE", KW__STATE);
        // Both spellings parse to KW__STATE, but because this line runs after "#STATE",
        // keyword2String(KW__STATE) returns "#STAT".
        putOneKeyword("#STAT", KW__STATE); //alias of #STATE
        putOneKeyword("UNIVERSAL", KW_UNIVERSAL);
        putOneKeyword("CONTEXT", KW_CONTEXT);
        putOneKeyword("PRIVATE", KW_PRIVATE);
    }
    /**
     * Spelling to code; both map fields start as null when the class is initialized.
     */
    private static Hashtable m_keywords = null;

    public static SymKeyword string2Keyword(String key)
    {
        initHashTables();

        // The text is trimmed and then matched exactly and case-sensitively, so " BEGIN " is a
        // keyword but "begin" is not.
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

    /**
     * One of the KW_ codes.
     */
    private int m_code;
    public SymKeyword(int code)
    {
        super(4);
        m_code = code;
    }
}
