/*
 * Builds unary operator nodes and evaluates them: create picks ExprUnaryArithmetic for '~', '-'
 * and '+' or ExprUnaryLogical for '!', and the constructor maps the token to an OP_ code. evaluate
 * returns an operand error value unchanged, otherwise checks the operand's run-time type with the
 * subclass's testType before calling its eval, so eval can assume a valid operand.
 */
package com.seltevia.Expression;

/**
 * An expression consisting of a unary operator applied to an expression.
 */
abstract class ExprUnary extends Expr
{
	protected Expr m_expr;
	protected Token m_operator;
	protected int m_operation;

	protected static final int OP_PLUS                 = 1;
	protected static final int OP_MINUS                = 2;
	protected static final int OP_COMPL                = 3;
	protected static final int OP_NOT                  = 4;

	/**
	 * Create a new unary operation expression.
	 * @param operator the unary operator
	 * @param expr the input expression to which the operation applies
	 */
	public static ExprUnary create  (Token operator, Expr expr)
	{
		switch (operator.kind())
		{
		case Token.TK_COMPL:	// '~'
		case Token.TK_MINUS:		// '-'
		case Token.TK_PLUS:		// '+'
			return new ExprUnaryArithmetic(operator, expr);
	
		case Token.TK_NOT:	// '!'
			return new ExprUnaryLogical(operator, expr);

		default:
			throw new AppInternalError("Unknown operation");
		}
	}

	protected ExprUnary (Token operator, Expr expr)
	{
		m_expr = expr;
		m_operator = operator;
	    switch (operator.kind())
		{
		case Token.TK_COMPL:	// '~'
			m_operation = OP_COMPL;
			break;
		case Token.TK_MINUS:		// '-'
			m_operation = OP_MINUS;
			break;
		case Token.TK_NOT:	// '!'
			m_operation = OP_NOT;
			break;
		case Token.TK_PLUS:		// '+'
			m_operation = OP_PLUS;
			break;
		default:
			throw new AppInternalError("Unknown operation");
		}
	}

	public final Value evaluate () throws ExprError
	{
		Value value = m_expr.evaluate();
		if (value.isError())
			return value;
		// Without this check eval would reach its internal-error fallback on an operand of the
		// wrong type instead of reporting a TypeError.
		testType(value.type());
		return eval(value);
	}

	protected abstract Value eval (Value value);

	public final Type testType () throws TypeError
	{
		return testType(m_expr.testType());
	}

	protected abstract Type testType (Type type) throws TypeError;

	/**
	 * Quoted operator symbol used in the subclasses' type error messages.
	 */
	protected final String opToString ()
    {
		switch (m_operation)
		{
		case OP_COMPL:
			return "'~'";
		case OP_MINUS:
			return "'-'";
		case OP_NOT:
	    	return "'!'";
		case OP_PLUS:
	    	return "'+'";
		}
		throw new AppInternalError("Unknown operation");
    }

	public final int getStart ()
	{
		return m_operator.getStart();
	}

	/**
	 * The span runs from the operator token to the end of the operand.
	 */
	public final int getEnd ()
	{
		return m_expr.getEnd();
	}

}
