/*
 * Wraps a parenthesized subexpression: evaluation and type come from the inner expression, while
 * the source span widens to include both parentheses, so error markers cover them.
 */
package com.seltevia.Expression;

/**
 * An expression contained in parentheses.
 */
class ExprParen extends Expr
{
	private Expr m_expr;
	private Token m_lparen;
	private Token m_rparen;

	public ExprParen (Token lparen, Expr expr, Token rparen)
	{
		m_lparen = lparen;
		m_expr = expr;
		m_rparen = rparen;
	}

	public Value evaluate () throws ExprError
	{
		return m_expr.evaluate();
	}

	public Type testType () throws TypeError
	{
		return m_expr.testType();
	}

	public int getStart ()
	{
		return m_lparen.getStart();
	}

	public int getEnd ()
	{
		return m_rparen.getEnd();
	}

}
