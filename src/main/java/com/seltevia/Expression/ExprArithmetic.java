package com.seltevia.Expression;

/** <code>ExprArithmetic</code> represents integer arithmetic operations
*  (+, -, *, /, %) and shifts (<<, >>, >>>).
*/
class ExprArithmetic extends ExprBinary {
    // -------------------------------------------------------------------
    // Construction
    // -------------------------------------------------------------------

    // +++++++++++++++++++++
    /** Constructor.
     *
     * @param expr1_ Operand on the left.
     * @param operator_ Arithmetic operator.
     * @param expr2_ Operand on the right.
     *
     * @exception AppInternalError Thrown if operator_ is not an arithmetic operator.
     */
    public ExprArithmetic(Expr expr1_, Token operator_, Expr expr2_)
    // +++++++++++++++++++++
    {
        // Shared by ExprAdd, which narrows the accepted operation further.
        super(expr1_, operator_, expr2_);

        switch (m_operation) {
        case OP_ADD:
        case OP_SUB:
        case OP_MUL:
        case OP_DIV:
        case OP_REM:
        case OP_LSHIFT:
        case OP_RSHIFT:
        case OP_URSHIFT:
            break;

        default:
            throw new AppInternalError("Illegal operation.");
        }
    }

    // -------------------------------------------------------------------
    // ExprBinary methods
    // -------------------------------------------------------------------
    // +++++++++++++++++++++
    /** This method performs type checking on arguments' types,
     * and eventually reports an error expression and returns
     * the resulting type.
     *
     * @param type1 Type of an expression on the left.
     * @param type2 Type of an expression on the right.
     *
     * @return Type.Integer.
     *
     * @exception TypeError Thrown if either of arguments is not an integer.
     */
    protected Type testTypes(Type type1, Type type2) throws TypeError
    // +++++++++++++++++++++
    {
        // Any accepted combination yields Integer, including shifts.
        if (type1.maybeInteger() && type2.maybeInteger())
            return Type.Integer;

        // Reports the right operand when the left is acceptable, otherwise the left. When both are
        // wrong, the left is reported.
        throw new TypeError("Integer value expected as operand of " + opToString() + ".",
                type1.maybeInteger() ? m_expr2 : m_expr1);
    }

    // +++++++++++++++++++++
    /** Performs arithmetic operation on evaluated arguments. Both
     * arguments have to be integers, otherwise AppInternalError
     * will be thrown.
     *
     * @param v1 The first (left) argument.
     * @param v2 The second (right) argument.
     *
     * @return The result of arithmetic operation.
     */
    protected Value eval(Value v1, Value v2) throws EvalException
    // +++++++++++++++++++++
    {
        if (v1.isInteger() && v2.isInteger()) {
            // The casts rely on integer values always being ValueBigInt.
            ValueBigInt i1 = (ValueBigInt) v1;
            ValueBigInt i2 = (ValueBigInt) v2;

            switch (m_operation) {
            case OP_ADD:
                return i1.add(i2);

            case OP_SUB:
                return i1.substract(i2);

            case OP_MUL:
                return i1.multiply(i2);

            case OP_DIV:
                return i1.divide(i2);

            case OP_REM:
                return i1.remainder(i2);

            case OP_LSHIFT:
                return i1.lshift(i2);

            case OP_RSHIFT:
                return i1.rshift(i2);

            case OP_URSHIFT:
                return i1.urshift(i2);

            default:
                break;
            }
        }

        // Reached for non-integer values; type checking is expected to prevent this.
        throw new AppInternalError("Illegal types.");
    }
}
