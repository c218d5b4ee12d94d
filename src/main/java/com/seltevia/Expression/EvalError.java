package com.seltevia.Expression;

/** Thrown when an error during evaluation occurs.
 */
public class EvalError extends ExprError {
    /**
     * The error range is taken from e_, so e_ must not be null.
     */
    public EvalError(String msg_, Expr e_) {
        super(msg_, e_.getStart(), e_.getEnd());
    }
}
