/*
 * Reports a scan or parse error through ExprError with a span: a single offset gives equal start
 * and end, while a token or expression lends its own start and end.
 */
package com.seltevia.Expression;

public class SyntaxError extends ExprError {
    public SyntaxError(String message, int pos) {
        super(message, pos, pos);
    }

    public SyntaxError(String message, Token token) {
        super(message, token.getStart(), token.getEnd());
    }    

    public SyntaxError(String message, Expr expr) {
        super(message, expr.getStart(), expr.getEnd());
    }    
}
