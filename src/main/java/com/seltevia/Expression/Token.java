/*
 * Represents a lexical token as a kind code plus the inclusive start and end offsets of its text
 * in the input, which serve both parsing decisions and error spans. The TK_ constants are the kind
 * codes the Scanner produces and the Parser tests, and each one is distinct. Subclasses attach a
 * number, string or name payload.
 */
package com.seltevia.Expression;

class Token {
    public Token(int kind, int start, int end) {
        m_kind = kind;
        m_start = start;
        m_end = end;
    }

    public int kind() {
        return m_kind;
    }

    /**
     * is and isNot compare kind codes only, so two tokens of the same kind at different offsets
     * match.
     */
    public boolean is(int kind) {
        return m_kind == kind;            
    }
    
    public boolean isNot(int kind) {
        return m_kind != kind;            
    }
    
    public int getStart() {
        return m_start;
    }

    public int getEnd() {
        return m_end;
    }

    private int m_kind;
    private int m_start;
    private int m_end;
    
    /**
     * The operator kinds feed the Parser's priority table. TK_EOF marks the end of input, and the
     * Scanner gives it start and end both equal to the input length.
     */
    public static final int TK_EOF = 1;
    public static final int TK_PLUS = 2;
    public static final int TK_MINUS = 3;
    public static final int TK_MUL = 4;
    public static final int TK_DIV = 5;
    public static final int TK_REM = 6;
    public static final int TK_AND = 7;
    public static final int TK_XOR = 8;
    public static final int TK_OR = 9;
    public static final int TK_COND_AND = 10;
    public static final int TK_COND_OR = 11;
    public static final int TK_NOT = 12;
    public static final int TK_COMPL = 13;
    public static final int TK_LSHIFT = 14;
    public static final int TK_RSHIFT = 15;
    public static final int TK_URSHIFT = 16;
    public static final int TK_GT = 17;
    public static final int TK_GE = 18;
    public static final int TK_LT = 19;
    public static final int TK_LE = 20;
    public static final int TK_EQ = 21;
    public static final int TK_NE = 22;
    public static final int TK_LPAREN = 23;
    public static final int TK_RPAREN = 24;
    public static final int TK_QUESTIONMARK = 25;
    public static final int TK_COLON = 26;
    public static final int TK_COMMA = 27;
    public static final int TK_STRING = 28;
    public static final int TK_NUMBER = 29;
    public static final int TK_IDENT = 30;
    public static final int TK_KW_TRUE = 31;
    public static final int TK_KW_FALSE = 32;
}
