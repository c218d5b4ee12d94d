/*
 * Describes the static type of an expression value as one of six shared instances, each a type
 * code plus the display name returned by toString. Because the constructor is private, these
 * instances are the only ones, so identity comparison and equals agree. The maybe methods let
 * Unknown act as a wildcard during type checking.
 */
package com.seltevia.Expression;

public class Type {
    private Type(int type, String name) {
        m_type = type;
        m_name = name;
    }

    public String toString() {
        return m_name;
    }

    public boolean isUnknown() {
        return m_type == UNKNOWN;
    }
    
    public boolean isIllegal() {
        return m_type == ILLEGAL;
    }
    
    public boolean isInteger() {
        return m_type == INTEGER;
    }

    public boolean isString() {
        return m_type == STRING;
    }

    public boolean isBoolean() {
        return m_type == BOOLEAN;
    }

    public boolean maybeInteger() {
        return m_type == UNKNOWN || m_type == INTEGER;
    }

    public boolean maybeString() {
        return m_type == UNKNOWN || m_type == STRING;
    }

    public boolean maybeBoolean() {
        return m_type == UNKNOWN || m_type == BOOLEAN;
    }
    
    /**
     * Only the receiver's Unknown acts as a wildcard. Unknown.maybe(String) is true,
     * Integer.maybe(String) is false, and Integer.maybe(Unknown) is false as well.
     */
    public boolean maybe(Type type) {
        return this.m_type == UNKNOWN || this.equals(type);
    }

    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof Type))
            return false;
        Type t = (Type) obj;
        return this.m_type == t.m_type;
    }
    
    private int m_type;
    private String m_name;

    private static final int UNKNOWN = 0;
    private static final int ILLEGAL = 1;
    /**
     * Has no is- or maybe- test here; Value.isError compares against Type.Error by identity
     * instead.
     */
    private static final int ERROR = 2;
    private static final int INTEGER = 3;
    private static final int STRING = 4;
    private static final int BOOLEAN = 5;

    public static final Type Unknown = new Type(UNKNOWN, "unknown type");
    public static final Type Illegal = new Type(ILLEGAL, "illegal type");
    public static final Type Error = new Type(ERROR, "error");
    public static final Type Integer = new Type(INTEGER, "integer");
    public static final Type String = new Type(STRING, "string");
    public static final Type Boolean = new Type(BOOLEAN, "boolean");
}
