/*
 * Number token carrying the non-negative value of an unsigned decimal literal; a leading minus is
 * parsed separately as a unary operator.
 */
package com.seltevia.Expression;

class TokenNumber extends Token {
    public TokenNumber(long number, int start, int end) {
        super(Token.TK_NUMBER, start, end);
        m_number = number;
    }

    public long getNumber() {
        return m_number;
    }
    
    private long m_number;
}
