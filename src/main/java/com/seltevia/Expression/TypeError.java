/*
 * Reports a type mismatch through ExprError, spanning the start and end offsets of the offending
 * expression or token.
 */
package com.seltevia.Expression;

public class TypeError extends ExprError {
    public TypeError(String message, Expr expr) {
        super(message, expr.getStart(), expr.getEnd());
    }

    public TypeError(String message, Token token) {
        super(message, token.getStart(), token.getEnd());
    }
}
