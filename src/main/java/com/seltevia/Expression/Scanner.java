/*
 * Splits an expression string into tokens on demand with one character of lookahead. init copies
 * the text and reads the first character into m_ch. Each nextToken call then skips whitespace,
 * recognizes one token, and builds a Token whose start and end are inclusive character offsets.
 * Numbers, strings and names are assembled in a growable buffer and left in the m_last fields,
 * which nextToken reads right after next returns. Lexical errors throw SyntaxError with an offset
 * into the input.
 */
package com.seltevia.Expression;

import java.util.Hashtable;

final class Scanner {
    public Scanner() {
    }

    /**
     * Must run before the first nextToken call. It resets the position and loads the first
     * character, so m_ch always holds the character after the ones already consumed.
     */
    public void init(String data) {
        m_length = data.length();
        m_data = new char[m_length];
        data.getChars(0, m_length, m_data, 0);
        m_pos = 0;
        nextChar();
    }

    public Token nextToken() throws SyntaxError {
        int kind = next();
        int start = m_position;
        // m_ch already holds the character after the token, taken from index m_pos - 1, so the
        // token's last character sits at m_pos - 2. At end of input m_pos was not advanced, so the
        // last character is at m_pos - 1. For "ab" then EOF: start 0, m_pos 2, end 2 - 2 + 1 = 1.
        // An EOF token starts at the input length, and its end is clamped to start.
        int end = m_pos - 2;
        if (m_ch == -1)
            end++;
        if (end < start)
            end = start;
        switch (kind) {
        case Token.TK_NUMBER:
            return new TokenNumber(m_lastNumber, start, end);
        case Token.TK_STRING:
            return new TokenString(m_lastString, start, end);
        case Token.TK_IDENT:
            return new TokenIdent(m_lastIdentifier, start, end);
        default:
            return new Token(kind, start, end);
        }
    }

    /**
     * m_ch is an int so that -1 can mark end of input outside the char range. m_pos stays at
     * m_length once the input is exhausted.
     */
    private void nextChar() {
        if (m_pos < m_length)
            m_ch = m_data[m_pos++]; 
        else
            m_ch = -1;
    }

    /**
     * Loops only over whitespace; every other branch returns a token kind or throws. m_position
     * records where the current token starts.
     */
    private int next() throws SyntaxError {
        do {
            m_position = m_pos - 1;
            switch (m_ch) {
            case -1:
                m_position = m_length;
                return Token.TK_EOF;
            case ' ':
            case 0x09:           
            case 0x0A:           
            case 0x0C:           
            case 0x0D:           
                nextChar();
                break;

            case '(':
                nextChar();
                return Token.TK_LPAREN;
            case ')':
                nextChar();
                return Token.TK_RPAREN;

            case '-':
                nextChar();
                return Token.TK_MINUS;
            case '+':
                nextChar();
                return Token.TK_PLUS;
            case '*':
                nextChar();
                return Token.TK_MUL;
            case '/':
                nextChar();
                return Token.TK_DIV;
            case '^':
                nextChar();
                return Token.TK_XOR;
            case '%':
                nextChar();
                return Token.TK_REM;

            // Multi-character operators are matched greedily: "&&" is one conditional-and token,
            // while "& &" is two bitwise-and tokens. The same holds for "||", ">=", ">>", ">>>",
            // "<=", "<<", "==" and "!=".
            case '&':
                nextChar();
                if (m_ch != '&')
                    return Token.TK_AND;
                nextChar();
                return Token.TK_COND_AND;
            case '|':
                nextChar();
                if (m_ch != '|')
                    return Token.TK_OR;
                nextChar();
                return Token.TK_COND_OR;

            case '>':
                nextChar();
                if (m_ch == '=') {
                    nextChar();
                    return Token.TK_GE;
                }
                if (m_ch == '>') {
                    nextChar();
                    if (m_ch == '>') {
                        nextChar();
                        return Token.TK_URSHIFT;
                    }
                    return Token.TK_RSHIFT;
                }
                return Token.TK_GT;
            case '<':
                nextChar();
                if (m_ch == '=') {
                    nextChar();
                    return Token.TK_LE;
                }
                if (m_ch == '<') {
                    nextChar();
                    return Token.TK_LSHIFT;
                }
                return Token.TK_LT;
            // A lone '=' is not an operator, and the error points at the character after it.
            case '=':
                nextChar();
                if (m_ch != '=')
                    throw new SyntaxError("'=' expected.", m_position + 1);
                nextChar();
                return Token.TK_EQ;
            case '!':
                nextChar();
                if (m_ch == '=') {
                    nextChar();
                    return Token.TK_NE;
                }
                return Token.TK_NOT;
            case '~':
                nextChar();
                return Token.TK_COMPL;
                
            case '?':
                nextChar();
                return Token.TK_QUESTIONMARK;
            case ':':
                nextChar();
                return Token.TK_COLON;
            case ',':
                nextChar();
                return Token.TK_COMMA;
                
            case '"':
                scanString();
                return Token.TK_STRING;
                
            case '\'':
                scanQuotedIdent();
                return Token.TK_IDENT;
                
            // Any other character that is not an ASCII letter or digit is consumed before the
            // throw, and the error offset is that character.
            default:
                if (isLetterOrDigit(m_ch))
                    return scanIdentOrNumber();
                nextChar();
                throw new SyntaxError("Unexpected character.", m_position);
            }
        } while (true);
    }

    /**
     * Scans runs of letters or digits joined by dots. A run starting with a letter may continue
     * with letters, digits, '-' and '_', so "a-b" is one name, not a subtraction. Only a dot-free
     * run of digits is a number, so "1.2" and "x.y" become identifiers. A digit run stops at the
     * first non-digit, so "12ab" yields the number 12 followed by the name ab.
     */
    private int scanIdentOrNumber() throws SyntaxError {
        boolean isNumber = true;

        resetBuf();
        do {
            if (isLetter(m_ch)) {
                isNumber = false;
                addToBuf((char) m_ch);
                nextChar();
                while (isLetterOrDigit(m_ch) || m_ch == '-' || m_ch == '_') {
                    addToBuf((char) m_ch);
                    nextChar();
                }
            } else if (isDigit(m_ch)) {
                addToBuf((char) m_ch);
                nextChar();
                while (isDigit(m_ch)) {
                    addToBuf((char) m_ch);
                    nextChar();
                }
            }

            if (m_ch == '.') {
                isNumber = false;
                int pos = m_pos;
                addToBuf('.');
                nextChar();
                // A dot must be followed by a letter or digit. For "a." or "a.+b" the reported
                // offset pos is the character after the dot.
                if (!isLetterOrDigit(m_ch))
                    throw new SyntaxError("Name or number expected.", pos);
            } else {
                break;
            }
        } while (true);

        if (isNumber) {
            m_lastNumber = bufToNumber();
            return Token.TK_NUMBER;
        }

        String name = bufToString();
        // A name found in the keyword table, "true" or "false", returns that entry's number as the
        // token kind instead of TK_IDENT. The lookup is case-sensitive, so "True" stays a name.
        Keyword keyword = (Keyword) keywords.get(name);
        if (keyword != null)
            return keyword.getNumber();

        m_lastIdentifier = name;
        return Token.TK_IDENT;
    }

    /**
     * Single-quoted names may contain any characters, including spaces and operators, with the
     * same escapes as strings. So 'a+b' is one identifier a+b, and '' gives an empty name.
     */
    private void scanQuotedIdent() throws SyntaxError {
        nextChar();
        resetBuf();
        while (m_ch != -1 && m_ch != '\'') {
            if (m_ch == '\\') {
                // start is the offset of the backslash, reported if the escape letter is unknown.
                int start = m_pos - 1;

                nextChar();

                switch (m_ch) {
                case -1:
                    throw new SyntaxError("Unterminated identifier.",
                                          m_position);
                case 'b':  // \b
                    addToBuf((char)8);
                    break;
                case 't':  // \t
                    addToBuf((char)9);
                    break;
                case 'n':  // \n
                    addToBuf((char)10);
                    break;
                case 'f':  // \f
                    addToBuf((char)12);
                    break;
                case 'r':  // \r
                    addToBuf((char)13);
                    break;
                case '0':  // \0
                    addToBuf((char)0);
                    break;

                case '\"':
                case '\'':
                case '\\':
                    addToBuf((char)m_ch);
                    break;

                default:
                    throw new SyntaxError("Unknown escape sequence.",
                                          start);                    
                }

            } else {
                addToBuf((char)m_ch);
            }
            nextChar();
        }

        // Reached when input ended before the closing quote; the error offset is the opening
        // quote's position.
        if (m_ch != '\'')
            throw new SyntaxError("Unterminated identifier.",
                                  m_position);
        nextChar();
        m_lastString = bufToString();
        m_lastIdentifier = bufToString();
    }

    /**
     * Reads a double-quoted literal and translates backslash escapes; the quotes themselves are
     * not stored. A backslash followed by t between the quotes becomes one tab character in
     * m_lastString.
     */
    private void scanString() throws SyntaxError {
        nextChar();
        resetBuf();
        while (m_ch != -1 && m_ch != '\"') {
            if (m_ch == '\\') {
                // Offset of the backslash, used for the unknown-escape error.
                int start = m_pos - 1;

                nextChar();

                switch (m_ch) {
                case -1:
                    throw new SyntaxError("Unterminated string.",
                                          m_position);

                case 'b':  // \b
                    addToBuf((char)8);
                    break;
                case 't':  // \t
                    addToBuf((char)9);
                    break;
                case 'n':  // \n
                    addToBuf((char)10);
                    break;
                case 'f':  // \f
                    addToBuf((char)12);
                    break;
                case 'r':  // \r
                    addToBuf((char)13);
                    break;
                case '0':  // \0
                    addToBuf((char)0);
                    break;

                case '\"':
                case '\'':
                case '\\':
                    addToBuf((char)m_ch);
                    break;

                default:
                    throw new SyntaxError("Unknown escape sequence.",
                                          start);
                }

            } else {
                addToBuf((char)m_ch);
            }
            nextChar();
        }

        if (m_ch != '\"')
            throw new SyntaxError("Unterminated string.", m_position);
        nextChar();
        m_lastString = bufToString();
    }

    private void resetBuf() {
        m_bpos = 0;
    }

    /**
     * Doubles capacity when full, so the initial 256-character buffer grows to 512, 1024 and so on
     * for long names or strings.
     */
    private void addToBuf(char ch) {
        if (m_bpos >= m_buf.length) {
            char tmp[] = new char[m_buf.length * 2];
            System.arraycopy(m_buf, 0, tmp, 0, m_buf.length);
            m_buf = tmp;
        }
        m_buf[m_bpos++] = ch;
    }

    private String bufToString() {
        return new String(m_buf, 0, m_bpos);
    }

    /**
     * Before each step it checks that n * 10 + c stays within Long.MAX_VALUE. With n =
     * 922337203685477580, digit 7 passes because (MAX - 7) / 10 equals n, giving exactly
     * Long.MAX_VALUE. Digit 8 fails because (MAX - 8) / 10 is one less than n. Only dot-free digit
     * runs reach here, and the error offset is the number's start.
     */
    private long bufToNumber() throws SyntaxError {
        long n = 0L;
        int i;
        int c;
        for (i = 0; i < m_bpos; ++i) {
            c = m_buf[i] - '0';
            if (((MAXNUM - c) / 10) < n)
                throw new SyntaxError("Number too big.",
                                      m_position);                
            n = n * 10 + c;
        }
        return n;
    }

    /**
     * ASCII only: outside quotes, letters from other alphabets fall to the unexpected-character
     * error.
     */
    private static boolean isLetterOrDigit(int ch) {
        return (ch >= 'A' && ch <= 'Z')
               || (ch >= 'a' && ch <= 'z')
               || (ch >= '0' && ch <= '9');
    }

    private static boolean isLetter(int ch) {
        return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
    }
    
    private static boolean isDigit(int ch) {
        return (ch >= '0' && ch <= '9');
    }

    /**
     * Filled once by the static initializer below and shared by all Scanner instances.
     */
    private static Hashtable keywords = new Hashtable();

    static {
        addKeyword("true", Token.TK_KW_TRUE);
        addKeyword("false", Token.TK_KW_FALSE);
    }

    private static void addKeyword(String name, int number) {
        keywords.put(name, new Keyword(name, number));
    }
    
    private char m_data[];
    private int m_pos;
    /**
     * Offset where the token being scanned starts; it is set to m_length for EOF.
     */
    private int m_position;
    private int m_length;
    private int m_ch;

    /**
     * Payloads of the most recent identifier, string and number token, read by nextToken
     * immediately after next returns.
     */
    private String m_lastIdentifier;
    private String m_lastString;
    private long m_lastNumber;

    private char m_buf[] = new char[256];
    private int m_bpos;

    private final static long MAXNUM = Long.MAX_VALUE;

}
