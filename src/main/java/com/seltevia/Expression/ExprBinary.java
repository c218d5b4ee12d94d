/*
 * Base of all two-operand expressions. create picks the subclass from the operator token, and the
 * constructor maps the token to an OP_ code that subclass constructors, testTypes and eval then
 * switch on. evaluate computes the left operand, then the right, returns any error value
 * unchanged, type-checks the runtime types and calls the subclass eval. An EvalException from eval
 * is turned into an EvalError positioned on the operand it names. testType performs the same check
 * statically over the whole tree.
 */
package com.seltevia.Expression;

/** Represents expressions of two arguments.
 * Extend to perform specific evaluation and type checking.
 */
abstract class ExprBinary extends Expr {
    // -------------------------------------------------------------------
    // Construction
    // -------------------------------------------------------------------

    // +++++++++++++++++++++
    /** Creates an expression of a binary operator. The operator
     * determines class of the expression.
     *
     * @param expr1_ The first (left) argument.
     * @param operator_ Operator.
     * @param expr2_ The second (right) argument.
     *
     * @exception AppInternalError Thrown if operator_ is not binary operator.
     */
    public static ExprBinary create(Expr expr1_, Token operator_, Expr expr2_)
    // +++++++++++++++++++++
    {
        // '+' gets its own subclass because, besides integers, it accepts string operands, giving
        // concatenation; the other arithmetic and shift operators accept integers only.
        switch (operator_.kind()) {
        case Token.TK_PLUS: // +
            return new ExprAdd(expr1_, operator_, expr2_);

        case Token.TK_MINUS: // -
        case Token.TK_MUL: // *
        case Token.TK_DIV: // /
        case Token.TK_REM: // %
        case Token.TK_LSHIFT: // <<
        case Token.TK_RSHIFT: // >>
        case Token.TK_URSHIFT: // >>>
            return new ExprArithmetic(expr1_, operator_, expr2_);

        // All six comparisons share one class; ExprCompare then limits booleans to == and !=.
        case Token.TK_EQ: // ==
        case Token.TK_NE: // !=
        case Token.TK_GT: // >
        case Token.TK_GE: // >=
        case Token.TK_LE: // <=
        case Token.TK_LT: // <
            return new ExprCompare(expr1_, operator_, expr2_);

        // The conditional operators get a separate class from the bitwise &, | and ^ below.
        case Token.TK_COND_AND: // &&
        case Token.TK_COND_OR: // ||
            return new ExprLogicalCond(expr1_, operator_, expr2_);

        case Token.TK_AND: // &
        case Token.TK_OR: // |
        case Token.TK_XOR: // ^
            return new ExprBitOrLogical(expr1_, operator_, expr2_);

        // Any other token kind, such as '?' or ':', is rejected here.
        default:
            throw new AppInternalError("Unknown operation");
        }
    }

    // +++++++++++++++++++++
    /** Constructor.
     *
     * @param expr1_ The first (left) argument.
     * @param operator_ Operator.
     * @param expr2_ The second (right) argument.
     *
     * @exception AppInternalError Thrown if operator_ is not a known binary operator.
     */
    protected ExprBinary(Expr expr1_, Token operator_, Expr expr2_)
    // +++++++++++++++++++++
    {
        // Operands are stored before the operator is validated, but on an unknown token the
        // constructor throws, so no half-built object escapes.
        m_expr1 = expr1_;
        m_expr2 = expr2_;
        m_operator = operator_;

        // Subclass constructors call this first and then check m_operation against their own set,
        // so a mismatched token and class throws AppInternalError.
        switch (operator_.kind()) {
        case Token.TK_PLUS: // +
            m_operation = OP_ADD;
            break;

        case Token.TK_MINUS: // -
            m_operation = OP_SUB;
            break;

        case Token.TK_MUL: // *
            m_operation = OP_MUL;
            break;

        case Token.TK_DIV: // /
            m_operation = OP_DIV;
            break;

        case Token.TK_REM: // %
            m_operation = OP_REM;
            break;

        case Token.TK_LSHIFT: // <<
            m_operation = OP_LSHIFT;
            break;

        case Token.TK_RSHIFT: // >>
            m_operation = OP_RSHIFT;
            break;

        case Token.TK_URSHIFT: // >>>
            m_operation = OP_URSHIFT;
            break;

        case Token.TK_GT: // >
            m_operation = OP_GT;
            break;

        case Token.TK_GE: // >=
            m_operation = OP_GE;
            break;

        case Token.TK_LE: // <=
            m_operation = OP_LE;
            break;

        case Token.TK_LT: // <
            m_operation = OP_LT;
            break;

        case Token.TK_EQ: // ==
            m_operation = OP_EQ;
            break;

        case Token.TK_NE: // !=
            m_operation = OP_NE;
            break;

        case Token.TK_AND: // &
            m_operation = OP_AND;
            break;

        case Token.TK_OR: // |
            m_operation = OP_OR;
            break;

        case Token.TK_XOR: // ^
            m_operation = OP_XOR;
            break;

        case Token.TK_COND_AND: // &&
            m_operation = OP_COND_AND;
            break;

        case Token.TK_COND_OR: // ||
            m_operation = OP_COND_OR;
            break;

        default:
            throw new AppInternalError("Unknown operation");
        }
    }

    // -------------------------------------------------------------------
    // Expr methods
    // -------------------------------------------------------------------

    // +++++++++++++++++++++
    /** Evaluates an expression. Evaluates both arguments, checks their
     * types and applies the operation.
     *
     * @return The result of the operation, or an error value of an argument.
     */
    public Value evaluate() throws ExprError
    // +++++++++++++++++++++
    {
        // The right operand is evaluated only if the left one did not yield an error value, so the
        // first error from the left wins.
        try {
            // Evaluate arguments
            Value v1 = m_expr1.evaluate();
            // Error values propagate as results rather than exceptions.
            if (v1.isError())
                return v1;

            Value v2 = m_expr2.evaluate();
            if (v2.isError())
                return v2;

            // Test type
            testTypes(v1.type(), v2.type());

            // Eval result
            return eval(v1, v2);
        } catch (EvalException e) {
            Expr error_expr;
            // Chooses which expression's source span the EvalError will report.
            switch (e.getArgNum()) {
            case 0:
                error_expr = this;
                break;

            case 1:
                error_expr = m_expr1;
                break;

            case 2:
                error_expr = m_expr2;
                break;

            // Only 0, 1 and 2 are valid argument numbers.
            default:
                throw new AppInternalError("Illegal argument number");
            }

            // The EvalError takes its start and end from error_expr, so a division error blamed on
            // argument 2 points at the right operand text.
            throw new EvalError(e.getMessage(), error_expr);
        }
    }

    /**
     * Implementations receive already type-checked values and signal domain errors with an
     * EvalException naming the offending argument.
     */
    abstract protected Value eval(Value v1, Value v2) throws EvalException;

    // +++++++++++++++++++++
    /** Calls proper <code>testTypes(Type, Type)</code> to apply type checking.
     *
     * @return Type that results from performed operations.
     */
    public Type testType() throws TypeError
    // +++++++++++++++++++++
    {
        // Both children are checked recursively before this node, so a TypeError deep in the left
        // operand surfaces before this operator's own check.
        return testTypes(m_expr1.testType(), m_expr2.testType());
    }

    abstract protected Type testTypes(Type type1, Type type2) throws TypeError;

    // ---------------------------------------------------------
    // For descendants
    // ---------------------------------------------------------

    // +++++++++++++++++++++
    /** Converts operation number to string */
    final protected String opToString() {
        // Produces the quoted operator symbol used inside TypeError messages.
        switch (m_operation) {
        case OP_ADD:
            return "'+'";

        case OP_SUB:
            return "'-'";

        case OP_MUL:
            return "'*'";

        case OP_DIV:
            return "'/'";

        case OP_REM:
            return "'%'";

        case OP_LSHIFT:
            return "'<<'";

        case OP_RSHIFT:
            return "'>>'";

        case OP_URSHIFT:
            return "'>>>'";

        case OP_GT:
            return "'>'";

        case OP_GE:
            return "'>='";

        case OP_LE:
            return "'<='";

        case OP_LT:
            return "'<'";

        case OP_EQ:
            return "'=='";

        case OP_NE:
            return "'!='";

        case OP_AND:
            return "'&'";

        case OP_OR:
            return "'|'";

        case OP_XOR:
            return "'^'";

        case OP_COND_AND:
            return "'&&'";

        case OP_COND_OR:
            return "'||'";
        }

        // Reachable only if m_operation holds a code outside the constants below, which the
        // constructor prevents.
        throw new AppInternalError("Unknown operation");
    }

    // +++++++++++++++++++++
    /** Returns position of the first expression argument.
     */
    public final int getStart() // +++++++++++++++++++++
    {
        // The span runs from the left operand's start to the right operand's end, so it covers the
        // operator too.
        return m_expr1.getStart();
    }

    // +++++++++++++++++++++
    /** Returns position of the last expression argument.
     */
    public final int getEnd() // +++++++++++++++++++++
    {
        // Pairs with getStart to bound the whole binary expression.
        return m_expr2.getEnd();
    }

    // ---------------------------------------------------------
    // Members
    // ---------------------------------------------------------

    protected Expr m_expr1;
    /**
     * Set once in the constructor; subclasses use both operands to pick the expression a TypeError
     * blames.
     */
    protected Expr m_expr2;
    protected Token m_operator;
    /**
     * Set once in the constructor from the token kind and read by every switch in this hierarchy.
     */
    protected int m_operation;

    // ---------------------------------------------------------
    // Basic operations, for faster operator dispatching
    // ---------------------------------------------------------

    protected static final int OP_ADD = 1;
    /**
     * Codes run consecutively from 1 to 19, OP_COND_OR being 1 + 18 = 19, and must stay distinct
     * because every switch dispatches on them.
     */
    protected static final int OP_SUB = OP_ADD + 1;
    protected static final int OP_MUL = OP_ADD + 2;
    protected static final int OP_DIV = OP_ADD + 3;
    protected static final int OP_REM = OP_ADD + 4;

    /**
     * Shifts take codes 6 to 8 and share ExprArithmetic with the codes above.
     */
    protected static final int OP_LSHIFT = OP_ADD + 5;
    protected static final int OP_RSHIFT = OP_ADD + 6;
    protected static final int OP_URSHIFT = OP_ADD + 7;

    /**
     * Comparisons take codes 9 to 14.
     */
    protected static final int OP_EQ = OP_ADD + 8;
    protected static final int OP_NE = OP_ADD + 9;
    protected static final int OP_GT = OP_ADD + 10;
    protected static final int OP_GE = OP_ADD + 11;
    protected static final int OP_LE = OP_ADD + 12;
    protected static final int OP_LT = OP_ADD + 13;

    /**
     * Bitwise or logical operators take 15 to 17, and the conditional ones below take 18 and 19.
     */
    protected static final int OP_AND = OP_ADD + 14;
    protected static final int OP_OR = OP_ADD + 15;
    protected static final int OP_XOR = OP_ADD + 16;

    protected static final int OP_COND_AND = OP_ADD + 17;
    protected static final int OP_COND_OR = OP_ADD + 18;
}
