package com.seltevia.Expression;

/** <code>Expr</code> is a base class for other expression classes.
*/
abstract class Expr {
    //------------------------------------------------------------
    // Methods
    //------------------------------------------------------------

    /** Using a type correct expression it performs actual expression
    * evaluation.
    *
    * @return Value of the expression or ValueError, if evaluation could not
    * be performed.
    */
    public abstract Value evaluate() throws ExprError;

    /** Performs type checking on expression. It finds out and return
    * resulting type of an expression evaluation.
    *
    * @return The type of an expression.
    * @exception TypeError Thrown if unmatching types are found.
    * It will specify mismatching expression, where the error has been found.
    */
    public abstract Type testType() throws TypeError;

    /** Returns the beginning of the expression within input source.
     * Used for error messages.
     */
    public abstract int getStart();

    /** Returns the end of the expression within input source.
     * Used for error messages.
    */
    public abstract int getEnd();
}
