package com.seltevia.MibCompiler;

import com.seltevia.General.AppException;

import java.io.PrintStream;

/**
 * Symbol is the base class representing symbol, a basic unit of all
 * communication between parser (MibParser) and scanner (MibScanner).
 * Four classes that extend Symbol class represent concrete instances of common
 * data elements such as Strings (SymString), numbers (SymNumber),
 * names (SymName) and separators (for example, "," -SymSeparator).
 * Separate class (SymKeyword) is provided for keywords recognized
 * by the parser (parser must be able to distinguish between new name
 * and keyword, for example).
 * Symbol codes: 1 string, 2 separator, 3 number, 4 keyword, 5 name,
 * 6 octet string, 7 maximum number.
 */
class Symbol
{
	// Keywords
	/** DEFINITIONS keyword */
	public static final int KW_DEFINITIONS = 1;
	/**
	 * Keyword codes run from 1 to 83 and separator codes from 1 to 11 as two separate series. The
	 * values overlap, so a code means something only together with isKeyword or isSeparator.
	 */
	public static final int KW_BEGIN = 2;
	public static final int KW_END = 3;
	public static final int KW_EXPORTS = 4;

	public static final int KW_OBJECT_TYPE = 5;
	public static final int KW_OBJECT = 6;
	public static final int KW_IDENTIFIER = 7;
	public static final int KW_OCTET = 8;
	public static final int KW_STRING = 9;
	public static final int KW_SIZE = 10;
	/** SYNTAX keyword */
	public static final int KW_SYNTAX = 11;
	public static final int KW_ACCESS = 12;
	public static final int KW_STATUS = 13;
	public static final int KW_CHOICE = 14;
	public static final int KW_INTEGER = 15;
	public static final int KW_NULL = 16;
	public static final int KW_APPLICATION = 17;
	public static final int KW_IMPLICIT = 18;
	public static final int KW_IMPORTS = 19;
	public static final int KW_FROM = 20;
	public static final int KW_DESCRIPTION = 21;
	public static final int KW_SEQUENCE = 22;
	public static final int KW_OF = 23;
	public static final int KW_INDEX = 24;
	public static final int KW_read_only = 25;
	public static final int KW_not_accessible = 26;
	public static final int KW_read_write = 27;
	public static final int KW_write_only = 28;
	public static final int KW_mandatory = 29;
	public static final int KW_optional = 30;
	public static final int KW_obsolete = 31;
	public static final int KW_deprecated = 32;
	public static final int KW_TRAP_TYPE = 33;
	public static final int KW_REFERENCE = 34;
	public static final int KW_DEFVAL = 35;
	/** ENTERPRISE keyword */
	public static final int KW_ENTERPRISE = 36;
	public static final int KW_VARIABLES = 37;
	/** MACRO keyword */
	public static final int KW_MACRO = 38;

	public static final int KW_IMPLIED = 39;

	public static final int KW_MAX = 40;

	public static final int KW_MODULE_IDENTITY = 41;
	public static final int KW_LAST_UPDATED = 42;
	public static final int KW_ORGANIZATION = 43;
	public static final int KW_CONTACT_INFO = 44;
	public static final int KW_REVISION = 45;

	public static final int KW_MAX_ACCESS = 46;

	public static final int KW_BITS = 47;

	public static final int KW_UNITS = 48;

	public static final int KW_AUGMENTS = 49;

	/** SNMPv2-SMI extensions */
	public static final int KW_NOTIFICATION_TYPE = 50;
	public static final int KW_OBJECTS = 51;
	/** SNMPv2-TC extensions */
	public static final int KW_TEXTUAL_CONVENTION = 52;
	public static final int KW_DISPLAY_HINT = 53;
	/** SNMPv2-CONF extensions */
	public static final int KW_OBJECT_GROUP = 54;
	public static final int KW_OBJECT_IDENTITY = 55;
	public static final int KW_NOTIFICATION_GROUP = 56;
	public static final int KW_NOTIFICATIONS = 57;
	public static final int KW_MODULE_COMPLIANCE = 58;
	public static final int KW_MODULE = 59;
	public static final int KW_MANDATORY_GROUPS = 60;
	public static final int KW_GROUP = 61;
	public static final int KW_WRITE_SYNTAX = 62;
	public static final int KW_MIN_ACCESS = 63;
	public static final int KW_AGENT_CAPABILITIES = 64;
	public static final int KW_PRODUCT_RELEASE = 65;
	public static final int KW_SUPPORTS = 66;
	public static final int KW_INCLUDES = 67;
	public static final int KW_VARIATION = 68;
	public static final int KW_CREATION_REQUIRES = 69;
	public static final int KW__TYPE = 70;
	public static final int KW__SUMMARY = 71;
	public static final int KW__ARGUMENTS = 72;
	public static final int KW__SEVERITY = 73;
	public static final int KW__TIMEINDEX = 74;
	public static final int KW__HELP = 75;
	public static final int KW__HELPTAG = 76;
	public static final int KW__GENERIC = 77;
	public static final int KW__CATEGORY = 78;
	public static final int KW__SOURCE_ID = 79;
	public static final int KW__STATE = 80;
	public static final int KW_UNIVERSAL = 81;
	public static final int KW_CONTEXT = 82;
	public static final int KW_PRIVATE = 83;

	// Separators
	/** = separator ( ::= )  */
	public static final int SEP_eq = 1;
	/** range separator ( .. ) */
	public static final int SEP_range = 2;
	/** left curly brace ( { ) */
	public static final int SEP_chlup_left = 3;
	/** right curly brace ( } ) */
	public static final int SEP_chlup_right = 4;
	/** left square bracket ( [ ) */
	public static final int SEP_hran_left = 5;
	/** right square bracket ( ] ) */
	public static final int SEP_hran_right = 6;
	/** left parenthesis ( ( ) */
	public static final int SEP_kul_left = 7;
	/** right parenthesis ( ) ) */
	public static final int SEP_kul_right = 8;
	/** comma */
	public static final int SEP_comma = 9;
	/** semicolon */
	public static final int SEP_semicolon = 10;
	/** vertical bar ( | ) */
	public static final int SEP_dash = 11;
	/** return true if the symbol is a name */
	public boolean isName(){ return(getCode() == 5); }
	/** return string value of a name type */
	public String getName() throws AppException
		{ throw(new AppException("Symbol is not a SymName object.")); }

	/** return separator type */
	public int getSeparator() throws AppException
		{ throw(new AppException("Symbol is not a SymSeparator object.")); }

	/** return value of numeric type */
	public long getNumber() throws AppException
		{ throw(new AppException("Symbol is not a SymNumber object.")); }

	/** return keyword type */
	public int getKeyword() throws AppException
		{ throw(new AppException("Symbol is not a SymKeyword object.")); }

	/** return true if octet string object */
	public boolean isOctetString()
		{ return(getCode() == 6); }
	/** return bytes of octet string */
	public byte[] getOctets() throws AppException
		{ throw(new AppException("Symbol is not a SymOctets object.")); }

	/** return true if symbol (actual) is number */
	public boolean isNumber()
		{ return(getCode() == 3 || isMaxNumber()); }
	/** return true if symbol (actual) is the maximum number */
	public boolean isMaxNumber()
		{ return(getCode() == 7); }

	/** returns true if it is string symbol */
	public boolean isString()
		{ return(getCode() == 1); }

	/** returns true if it is keyword symbol */
	public boolean isKeyword()
		{ return(getCode() == 4); }

	/** returns true if it's separator equal to input */
	public boolean isSeparator(int kod)
	{
		// The cast depends on code 2 being passed only by SymSeparator. Any other subclass using
		// code 2 would make this throw ClassCastException.
		if(getCode() == 2 &&
		   ((SymSeparator)this).getSeparator() == kod)
			return(true);
		return(false);
	}

	/** returns true if it's some separator */
	public boolean isSeparator()
		{ return(getCode() == 2); }

	/** returns true if it's keyword equal to input */
	public boolean isKeyword(int kod)
	{
		// The cast depends on code 4 being passed only by SymKeyword. Any other subclass using
		// code 4 would make this throw ClassCastException.
		if(isKeyword() &&
		   ((SymKeyword)this).getKeyword() == kod)
			return(true);
		return(false);
	}

	/**
	 * Prints nothing when out is null. No newline is written, so successive dumps share one line.
	 */
	public void dump(PrintStream out)
	{
		if(out != null)
			out.print(getClass().getName() +
				"( " + toString() + ") ");
	}
	/**
	 * symcode is one of the kind codes listed in the class comment. It cannot change after
	 * construction, and the is... tests depend on it alone.
	 */
	protected Symbol(int symcode)
		{ m_code = symcode; }
	public int getCode()
		{ return(m_code); }
	/**
	 * 0 matches no symbol kind, but every constructor replaces it.
	 */
	private int m_code = 0;
}
