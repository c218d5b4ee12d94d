/*
 * Applies '~', '-' or '+' to an integer operand: type checking accepts any operand whose type may
 * be integer, and eval returns the bit complement, the negation, or the operand itself for '+'.
 */
package com.seltevia.Expression;

/**
 * An expression consisting of a unary numerical operator applied to an expression.
 */
class ExprUnaryArithmetic extends ExprUnary
{
	protected ExprUnaryArithmetic (Token operator, Expr expr)
	{
		super(operator, expr);
		switch (m_operation)
		{
		case OP_COMPL:
		case OP_MINUS:
		case OP_PLUS:
			break;
		default:
			throw new AppInternalError("Unknown operation");
		}
	}

	protected Type testType (Type type) throws TypeError
	{
		if (type.maybeInteger())
			return Type.Integer;
		throw new TypeError("Integer value expected as operand of "
						+ opToString() + ".", m_expr);
	}

	protected Value eval (Value value)
	{
		if (value.isInteger())
		{
			ValueBigInt vbi = (ValueBigInt) value;
			switch (m_operation)
			{
			case OP_COMPL:
				return vbi.bitComplement();
			case OP_MINUS:
				return vbi.negation();
			case OP_PLUS:
				return vbi;
			}
		}
		// Reached only for a non-integer value, which evaluate's type check rejects first.
		throw new AppInternalError("Illegal type.");
	}

}
