package com.seltevia.Expression;

/** Represents expressions of comparisons, eg. <code>'>'</code>, <code>'>='</code>,
<code>'<='</code>, <code>'<'</code>, <code>'=='</code> and <code>'!='</code>.
 */
class ExprCompare extends ExprBinary
{
//--------------------------------------------------------------------
//  Construction
//--------------------------------------------------------------------

//+++++++++++++++++++++
    /** Constructor.
    *
    * @param expr1_ Operand on the left.
    * @param operator_ Comparison operator.
    * @param expr2_ Operand on the right.
    *
    * @exception AppInternalError Thrown if operator_ is not a comparison operator.
    */
    public ExprCompare(Expr expr1_, Token operator_, Expr expr2_)
    //+++++++++++++++++++++
        {
        // Restricts this class to the six comparison operators.
        super(expr1_, operator_, expr2_);

        // Dispatch by operator
        switch(m_operation) {
        case OP_EQ: // ==
        case OP_NE: // !=
        case OP_GT: // >
        case OP_GE: // >=
        case OP_LE: // <=
        case OP_LT: // <
                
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
    * the resulting type. If operation is '==' or '!=', both booleans are
    * accepted, otherwise both must be integers, or strings.
    *
    * @param type1 Type of an expression on the left.
    * @param type2 Type of an expression on the right.
    *
    * @return Type.Boolean.
    *
    * @exception TypeError Thrown if arguments are incorrect.
    */
    protected Type testTypes(Type type1, Type type2)
        throws TypeError
    //+++++++++++++++++++++
        {
        // Both unknowns
        if(type1.isUnknown() && type2.isUnknown())
            return Type.Boolean;

        // Integers
        if(type1.maybeInteger() && type2.maybeInteger())
            return Type.Boolean;

        // Strings
        if(type1.maybeString() && type2.maybeString())
            return Type.Boolean;

        // Booleans
        if(type1.maybeBoolean() && type2.maybeBoolean()) {
            // Ordering operators are rejected for booleans. The message points at the left operand
            // if it is boolean, otherwise at the right.
            if((m_operation != OP_EQ) && (m_operation != OP_NE))
                // Only '==' and '!=' support booleans
                throw new TypeError(
                    "It is not possible to use operator " + opToString() + " for comparison of boolean values.",
                    (type1.isBoolean() ? m_expr1 : m_expr2));

            // Every accepted combination yields Boolean, including two unknowns.
            return Type.Boolean;
            }

        // Errors

        throw new TypeError(
                "It is not possible to compare " + type1 + " and " + type2 + " value.",
                this);
        }

//+++++++++++++++++++++
        /** Performs comparison of evaluated arguments.
        *
        * @param v1 The first (left) argument.
        * @param v2 The second (right) argument.
        *
        * @return ValueBool(true) if comparison returned true,
        * ValueBool(false) it if returned false.
        */
        protected Value eval(Value v1, Value v2)
        //+++++++++++++++++++++
            {
            if(v1.isInteger() && v2.isInteger()) {
                ValueBigInt n1 = (ValueBigInt) v1;
                ValueBigInt n2 = (ValueBigInt) v2;
                // Only the sign of compareTo matters; see resultOfComp.
                return resultOfComp(n1.compareTo(n2));
            }
            else if(v1.isString() && v2.isString()) {
                ValueString s1 = (ValueString) v1;
                ValueString s2 = (ValueString) v2;
                return resultOfComp(s1.compareTo(s2));
            }
            else if(v1.isBoolean() && v2.isBoolean()
                && ((m_operation == OP_EQ) || (m_operation == OP_NE))) {
                // Booleans reach this point only for '==' and '!='. Any other operator on booleans
                // falls through to AppInternalError.
                ValueBool b1 = (ValueBool) v1;
                ValueBool b2 = (ValueBool) v2;

                switch(m_operation) {
                case OP_EQ: // ==
                    // This equals returns a Value, so it is a ValueBool method, not Object.equals.
                    return b1.equals(b2);

                case OP_NE: // !=
                    return b1.notEquals(b2);
                }
            }

            throw new AppInternalError("Illegal types.");
            }

//--------------------------------------------------------------------
// Auxiliary
//--------------------------------------------------------------------
        private ValueBool resultOfComp(int compResult) {
            // Converts a compareTo sign into the operator's result. For example, a result of -3
            // makes '<', '<=' and '!=' true, and '>', '>=' and '==' false.
            boolean result;
            switch(m_operation) {
            case OP_EQ: // ==
                result = (compResult == 0);
                break;
            case OP_NE: // !=
                result = (compResult != 0);
                break;
            case OP_GT: // >
                result = (compResult > 0);
                break;
            case OP_GE: // >=
                result = (compResult >= 0);
                break;
            case OP_LE: // <=
                result = (compResult <= 0);
                break;
            case OP_LT: // <
                result = (compResult < 0);
                break;
            default:
                throw new AppInternalError("Unknown operation.");
            }
            return new ValueBool(result);
        }
}
