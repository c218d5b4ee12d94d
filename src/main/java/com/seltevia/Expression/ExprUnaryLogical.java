/*
 * Applies '!' to a boolean operand: the type check accepts any operand whose type may be boolean
 * and reports other operands at the operand's position, and eval returns the negated ValueBool.
 */
package com.seltevia.Expression;

/**
 * An expression consisting of a unary logical operator applied to an expression.
 */
class ExprUnaryLogical extends ExprUnary
{
	protected ExprUnaryLogical (Token operator, Expr expr)
	{
		super(operator, expr);
		if (m_operation != OP_NOT)
			throw new AppInternalError("Unknown operation");
	}

	protected Type testType (Type type) throws TypeError
	{
		if (type.maybeBoolean())
			return Type.Boolean;
		throw new TypeError("Boolean value expected as operand of "
						+ opToString() + ".", m_expr);
	}

	protected Value eval (Value value)
	{
		if (value.isBoolean())
		{
			return ((ValueBool) value).negation();
		}
		throw new AppInternalError("Illegal type.");
	}

}
