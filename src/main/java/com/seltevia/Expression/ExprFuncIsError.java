/*
 * Implements isError by overriding both evaluate and testType, so an argument that evaluates to an
 * error value yields true instead of being returned as the call's result, as ExprFunc.evaluate
 * would do.
 */
package com.seltevia.Expression;

/**
 * The isError function, which tests whether its argument evaluates to an error.
 */
class ExprFuncIsError extends ExprFunc
{
	protected ExprFuncIsError (
					int function, TokenIdent name,
					Token lparen, Expr[] args, Token rparen)
	{
		super(function, name, lparen, args, rparen);
		if (m_function != F_IS_ERROR)
			throw new AppInternalError("Unknown function.");
	}

	public Type testType () throws TypeError
	{
		// Still type-checks the argument so type errors inside it surface.
		m_args[0].testType();
		return Type.Boolean;
	}

	public Value evaluate () throws ExprError
	{
		Value value = m_args[0].evaluate();
		return new ValueBool(value.isError());
	}

	protected Type testTypes (Type[] types)
	{
		throw new AppInternalError("Illegal function.");
	}

	protected Value eval (Value[] values)
	{
		throw new AppInternalError("Illegal function.");
	}

}
