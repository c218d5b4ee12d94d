/*
 * Identifier token carrying the scanned name, with quotes and escapes already resolved for quoted
 * names.
 */
package com.seltevia.Expression;

class TokenIdent extends Token {
    public TokenIdent(String name, int start, int end) {
        super(Token.TK_IDENT, start, end);
        m_name = name;
    }

    public String getName() {
        return m_name;
    }
    
    private String m_name;
}
