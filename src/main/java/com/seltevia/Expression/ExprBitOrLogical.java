package com.seltevia.Expression;

/** Represents expressions of logical or bitwise operations (&, |, ^ ).
 */
class ExprBitOrLogical extends ExprBinary
{
//--------------------------------------------------------------------
//  Construction
//--------------------------------------------------------------------

//+++++++++++++++++++++
    /** Constructor.
    *
    * @param expr1_ Operand on the left.
    * @param operator_ Logical operator.
    * @param expr2_ Operand on the right.
    *
    * @exception AppInternalError Thrown if operator_ is not '&', '|' or '^'.
    */
    public ExprBitOrLogical(Expr expr1_, Token operator_, Expr expr2_)
    //+++++++++++++++++++++
        {
        // Restricts this class to '&', '|' and '^'.
        super(expr1_, operator_, expr2_);

        switch(m_operation) {
            case OP_AND: // &
            case OP_OR: // |
            case OP_XOR: // ^
                break;

            default:
                throw new AppInternalError("Illegal operation.");
        }
    }

//--------------------------------------------------------------------
// ExprBinary methods
//--------------------------------------------------------------------

//+++++++++++++++++++++
    /** This method performs type checking on arguments' types,
    * and eventually reports an error expression and returns
    * the resulting type.
    *
    * @param type1 Type of an expression on the left.
    * @param type2 Type of an expression on the right.
    *
    * @return Type.Integer, Type.Boolean or Type.Unknown.
    *
    * @exception TypeError Thrown if the arguments are not both integers
    * or both booleans.
    */
    protected Type testTypes(Type type1, Type type2)
        throws TypeError
    //+++++++++++++++++++++
        {
        // Both unknowns
        if(type1.isUnknown() && type2.isUnknown())
            return Type.Unknown;

        // Integers
        if(type1.maybeInteger() && type2.maybeInteger())
            return Type.Integer;

        // Booleans
        if(type1.maybeBoolean() && type2.maybeBoolean())
            return Type.Boolean;

        // The left type is usable, so the right operand is blamed and must match it. For example,
        // true & "a" names Boolean and points at "a".
        if(type1.isBoolean() || type1.isInteger()) {
            throw new TypeError(
                "Illegal operand of " + opToString() + ", must be " + type1 + ".",
                m_expr2);
            }
        else if(type2.isBoolean() || type2.isInteger()) {
            throw new TypeError(
                "Illegal operand of " + opToString() + ", must be " + type2 + ".",
                m_expr1);
            }

        // Neither side is integer or boolean. The right side is blamed if the left is unknown,
        // otherwise the left.
        throw new TypeError(
            "Integer or boolean value expected as operand of " + opToString() + ".",
            ((type1.isUnknown()) ? m_expr2 : m_expr1));
        }

//+++++++++++++++++++++
        /** Performs AND, OR or XOR operation on two boolean
         * or two integer arguments.
        *
        * @param v1 The first (left) argument.
        * @param v2 The second (right) argument.
        *
        * @return The result of logical or bitwise operation.
        */
        protected Value eval(Value v1, Value v2)
        //+++++++++++++++++++++
            {
            // Two booleans give logical results and two integers give bitwise results. Mixed kinds
            // fall through to AppInternalError.
            if(v1.isBoolean() && v2.isBoolean()) {
                ValueBool b1 = (ValueBool) v1;
                ValueBool b2 = (ValueBool) v2;

                switch(m_operation) {
                    case OP_AND: // &
                        return b1.and(b2);

                    case OP_OR:  // |
                        return b1.or(b2);

                    case OP_XOR: // ^
                        return b1.xor(b2);

                    default:
                        break;
                }
            }
            else if(v1.isInteger() && v2.isInteger()) {
                ValueBigInt b1 = (ValueBigInt) v1;
                ValueBigInt b2 = (ValueBigInt) v2;

                switch(m_operation) {
                    case OP_AND: // &
                        return b1.and(b2);

                    case OP_OR:  // |
                        return b1.or(b2);

                    case OP_XOR: // ^
                        return b1.xor(b2);

                    default:
                        break;
                }
            }

            throw new AppInternalError("Illegal types.");
            }
}
