/*
 * Carries an evaluation message plus which operand caused it, and ExprBinary.evaluate maps 0 to
 * the whole expression, 1 to the left operand and 2 to the right.
 */
package com.seltevia.Expression;

/** Thrown by <code>eval</code> method in <code>Expr</code> hierarchy.
 */
class EvalException extends Exception {
    /**
     * argument_ must be 0, 1 or 2; ExprBinary rejects other values with AppInternalError.
     */
    public EvalException(String msg_, int argument_) {
        super(msg_);
        argument = argument_;
    }

    public int getArgNum() {return argument;}

    //--------------------------------------------------------------------
    //  Members
    //--------------------------------------------------------------------
    private int argument;
}
