/*
 * String literal token holding the text between the double quotes after escape translation.
 */
package com.seltevia.Expression;

class TokenString extends Token {
    public TokenString(String str, int start, int end) {
        super(Token.TK_STRING, start, end);
        m_string = str;
    }

    public String getString() {
        return m_string;
    }
    
    private String m_string;
}
