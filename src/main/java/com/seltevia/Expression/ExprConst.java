/*
 * Turns a true, false, integer or string literal token into a Value once, at construction, so each
 * evaluate call returns the same Value object; the type comes from that value and the source span
 * from the token.
 */
package com.seltevia.Expression;

/**
 * A terminal expression representing a constant value.
 */
class ExprConst extends Expr
{
	private Value m_value;
	private Token m_token;

	public ExprConst (Token token)
	{
		m_token = token;
		// Any other token kind is rejected as an internal error.
		switch (token.kind())
		{
		case Token.TK_KW_TRUE:	// true
			m_value = new ValueBool(true);
			break;
		case Token.TK_KW_FALSE:	// false
			m_value = new ValueBool(false);
			break;
		case Token.TK_NUMBER:	// integer literal
			m_value = new ValueBigInt(((TokenNumber) token).getNumber());
			break;
		case Token.TK_STRING:	// string literal
			m_value = new ValueString(((TokenString) token).getString());
			break;
		default:
			throw new AppInternalError("Unknown constant");
		}
	}

	public Value evaluate ()
	{
		return m_value;
	}

	public Type testType ()
	{
		return m_value.type();
	}

	public int getStart ()
	{
		return m_token.getStart();
	}

	public int getEnd ()
	{
		return m_token.getEnd();
	}

}
