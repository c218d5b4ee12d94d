package com.seltevia.Expression;

/** Represents expressions of conditional evaluation (<code>? :</code>).
 */
class ExprCond extends Expr {
    // -------------------------------------------------------------------
    // Construction
    // -------------------------------------------------------------------

    // +++++++++++++++++++++
    /** Constructor.
     *
     * @param expr1_ Condition.
     * @param expr2_ then-clause.
     * @param expr3_ else-clause.
     */
    public ExprCond(Expr expr1_, Token questionmark_, Expr expr2_, Token colon_, Expr expr3_) {
        m_expr1 = expr1_;
        m_expr2 = expr2_;
        m_expr3 = expr3_;
        m_questionmark = questionmark_;
        m_colon = colon_;
    }

    // -------------------------------------------------------------------
    // Expr methods
    // -------------------------------------------------------------------

    // +++++++++++++++++++++
    /** Evaluates an expression.
     *
     * @return Value of the then-clause or the else-clause, or the error
     * value of the condition.
     */
    public Value evaluate() throws ExprError
    // +++++++++++++++++++++
    {
        // Evaluate and check the condition
        Value v1 = m_expr1.evaluate();
        // An error value from the condition is returned without evaluating either branch.
        if (v1.isError())
            return v1;

        // Needed because testType also lets a condition of unknown type pass.
        if (!v1.isBoolean())
            throw new TypeError("Boolean value expected.", m_expr1);

        // Only the chosen branch is evaluated, so errors in the other branch are never raised.
        return (((ValueBool) v1).getValue()) ? m_expr2.evaluate() : m_expr3.evaluate();
    }

    // +++++++++++++++++++++
    /** Performs type checking on arguments' types,
     * and returns resulting type, if types match.
     *
     * @return Unknown if both <code>expr2_</code> and <code>expr3_</code> have unknown type.
     * If one of them is known, the type is returned. It is computed from known types otherwise.
     *
     * @exception TypeError Thrown if the condition is not boolean, or if the types of
     * <code>expr2_</code> and <code>expr3_</code> do not match.
     */
    public Type testType() throws TypeError
    // +++++++++++++++++++++
    {
        // Check condition
        Type check = m_expr1.testType();
        if (!check.maybeBoolean())
            throw new TypeError("Boolean value expected.", m_expr1);

        // If one type is unknown, return the other
        Type type1 = m_expr2.testType();
        Type type2 = m_expr3.testType();
        // If either branch is unknown, the other branch's type is used. With both unknown, the
        // result is unknown.
        if (type1.isUnknown())
            return type2;

        // On a type mismatch the else-branch is blamed. For example, c ? 1 : "a" reports the "a"
        // part.
        if (type2.isUnknown())
            return type1;

        // Check if types are equal
        if (!type1.equals(type2))
            throw new TypeError("Expected a value of type " + type1 + ".", m_expr3);

        // If so, return their (equal) type
        return type1;
    }

    // +++++++++++++++++++++
    /** Returns position of the first expression argument.
     */
    public int getStart() // +++++++++++++++++++++
    {
        // The span runs from the condition's start to the else-branch's end.
        return m_expr1.getStart();
    }

    // +++++++++++++++++++++
    /** Returns position of the last expression argument.
     */
    public int getEnd() // +++++++++++++++++++++
    {
        return m_expr3.getEnd();
    }

    // ---------------------------------------------------------
    // Members
    // ---------------------------------------------------------

    private Expr m_expr1;
    private Expr m_expr2;
    private Expr m_expr3;
    private Token m_questionmark;
    private Token m_colon;
}
