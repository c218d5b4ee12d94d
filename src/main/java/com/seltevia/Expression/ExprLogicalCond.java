package com.seltevia.Expression;

/**
 * An expression that applies a logical conditional operator (&& or ||)
 * to two boolean expressions.
 */
class ExprLogicalCond extends ExprBinary
{
	/**
	 * Create a new logical conditional expression.
	 * @param expr1 the first argument
	 * @param operator the operator
	 * @param expr2 the second argument
	 */
	public ExprLogicalCond (Expr expr1, Token operator, Expr expr2)
	{
		super(expr1, operator, expr2);
		switch (m_operation)
		{
		case OP_COND_AND:	// &&
		case OP_COND_OR:	// ||
			break;
		default:
			throw new AppInternalError("Illegal operation.");
		}
	}

	protected Type testTypes (Type type1, Type type2) throws TypeError
	{
		// The second operand is blamed only when the first may be boolean; otherwise the first is
		// reported.
		if (!type1.maybeBoolean() || !type2.maybeBoolean())
		{
			throw new TypeError("Boolean value expected as operand of "
						+ opToString() + ".",
						type1.maybeBoolean() ? m_expr2 : m_expr1);
		}
		return Type.Boolean;
	}

	public Value evaluate () throws ExprError
	{
		Value value1 = m_expr1.evaluate();
		if (value1.isError())
			return value1;
		// testTypes only asks maybeBoolean, so the runtime value is checked again here.
		if (value1.isBoolean())
		{
			ValueBool bool1 = (ValueBool) value1;
			if (bool1.getValue())
			{
				// true || x short-circuits
				if (m_operation == OP_COND_OR)
					return bool1;
			}
			else
			{
				// false && x short-circuits
				if (m_operation == OP_COND_AND)
					return bool1;
			}
		}
		else
		{
			throw new TypeError(
				"Boolean value expected as operand of " + opToString() + ".",
				m_expr1);
		}
		// Reached only when the first operand does not decide the result. The second operand's
		// value then becomes the result.
		Value value2 = m_expr2.evaluate();
		if (value2.isError())
			return value2;
		if (!value2.isBoolean())
		{
			throw new TypeError(
				"Boolean value expected as operand of " + opToString() + ".",
				m_expr2);
		}
		return (ValueBool) value2;
	}

	/**
	 * Never used, because evaluate is overridden to short-circuit.
	 */
	protected Value eval (Value value1, Value value2)
	{
		throw new AppInternalError("Illegal operation.");
	}

}
