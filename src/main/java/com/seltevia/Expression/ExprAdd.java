package com.seltevia.Expression;

/** Represents an add expression.
 */
class ExprAdd extends ExprArithmetic {
//-------------------------------------------------------------------
//  Construction
//-------------------------------------------------------------------

//+++++++++++++++++++++
    /** Constructor.
     *
    * @param expr1_ First argument.
    * @param operator_ Must be operator '+'.
    * @param expr2_ Second argument.
    *
    * @exception AppInternalError Thrown by <code>ExprBinary</code>
    * constructor, or if an operator is not '+'.
    */
    public ExprAdd(Expr expr1_, Token operator_, Expr expr2_)
    //+++++++++++++++++++++
        {
        super(expr1_, operator_, expr2_);
        // ExprArithmetic accepts every arithmetic operator, so this narrows it to '+'.
        if(m_operation != OP_ADD)
            throw new AppInternalError("Illegal operation.");
        }

//-------------------------------------------------------------------
// ExprBinary methods
//-------------------------------------------------------------------
//+++++++++++++++++++++
    /** This method performs type checking on arguments' types,
    * and eventually reports an error expression and returns
    * the resulting type.
    *
    * @param type1 Type of an expression on the left.
    * @param type2 Type of an expression on the right.
    *
    * @return Type of the operation result.
    *
    * @exception TypeError Thrown if neither argument is a string
    * and they are not both integers.
    */
    protected Type testTypes(Type type1, Type type2)
        throws TypeError
    //+++++++++++++++++++++
        {
        // Unknowns
        if(type1.isUnknown() && type2.isUnknown())
            return Type.Unknown;

        // String
        if(type1.isString() || type2.isString())
            return Type.String;

        // Unknowns (one)
        if(type1.isUnknown() || type2.isUnknown())
            return Type.Unknown;

        // Order matters: the string test runs before the single-unknown test. So a string plus an
        // unknown is String, while an integer plus an unknown is Unknown.
        if(type1.isInteger() && type2.isInteger())
            return Type.Integer;

        // Blames the operand that is neither integer nor string. For example, 1 + true reports the
        // right side.
        throw new TypeError(
            "Integer or string value expected as operand of " + opToString() + ".",
            ((type1.isInteger() || type1.isString()) ? m_expr2 : m_expr1));
    }

//+++++++++++++++++++++
    /** Performs addition operation on evaluated arguments. Both arguments
    * must be integers, or at least one of them a string - otherwise
    * AppInternalError will be thrown (this situation should be prevented
    * by type checking).
    *
    * @param v1 First argument,
    * @param v2 Second argument.
    *
    * @return Integer sum if both arguments are integers, ValueString -
    * otherwise.
    */
    protected Value eval(Value v1, Value v2)
            throws EvalException
    //+++++++++++++++++++++
        {
        // Two integers use numeric addition. Otherwise, if either side is a string, both are
        // converted to strings and concatenated.
        if(v1.isInteger() && v2.isInteger())
            return super.eval(v1, v2);

        if(!(v1.isString() || v2.isString()))
            throw new AppInternalError("Illegal types.");

        return v1.toValueString().add(v2.toValueString());
        }
}
