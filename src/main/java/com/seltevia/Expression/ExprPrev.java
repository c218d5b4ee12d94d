/*
 * Returns, on each evaluation, the value its argument produced on the previous evaluation of this
 * same node, and on the first evaluation the current value.
 */
package com.seltevia.Expression;

/**
 * A "prev" expression used to read the previous value evaluated by
 * an expression.
 */
class ExprPrev extends Expr
{
	private TokenIdent m_name;
	private Token m_lparen;
	private Token m_rparen;
	private Expr m_expr;
	private Value m_lastValue;

	public ExprPrev (TokenIdent name, Token lparen,
					Expr expr, Token rparen)
	{
		m_name = name;
		m_lparen = lparen;
		m_expr = expr;
		m_rparen = rparen;
	}

	public Value evaluate () throws ExprError
	{
		Value value = m_expr.evaluate();
		// e.g. inner values 5, 7, 9 give 5, 5, 7; error values are stored like any other.
		if (m_lastValue == null)
			m_lastValue = value;
		Value previous = m_lastValue;
		m_lastValue = value;
		return previous;
	}

	public Type testType () throws TypeError
	{
		return m_expr.testType();
	}

	public int getStart ()
	{
		return m_name.getStart();
	}

	public int getEnd ()
	{
		return m_rparen.getEnd();
	}

}
