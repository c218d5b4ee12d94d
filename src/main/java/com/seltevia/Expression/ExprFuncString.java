/*
 * Type-checks and evaluates the string functions by switching on the function ID set by
 * ExprFunc.create. testTypes requires a string first argument for every ID, checks the remaining
 * arguments per ID and returns the result type; eval then casts the values to the classes those
 * checks allow and delegates to the matching ValueString method.
 */
package com.seltevia.Expression;

/**
 * A function invocation expression whose first argument is a string.
 */
class ExprFuncString extends ExprFunc
{
	protected ExprFuncString (
					int function, TokenIdent name,
					Token lparen, Expr[] args, Token rparen)
	{
		super(function, name, lparen, args, rparen);
		// Only string function IDs are accepted; the argument count already matches the ID because
		// create chose it from that count.
		switch (m_function)
        {
		case F_LENGTH:
		case F_INDEX_OF_2:
		case F_INDEX_OF_3:
		case F_LAST_INDEX_OF_2:
		case F_LAST_INDEX_OF_3:
		case F_SUBSTRING_2:
		case F_SUBSTRING_3:
		case F_STARTS_WITH:
		case F_ENDS_WITH:
		case F_CONTAINS:
			break;
		default:
			throw new AppInternalError("Unknown function.");
        }
	}

	protected Type testTypes (Type[] types) throws TypeError
	{
		testArgType(types, 0, Type.String);
		switch (m_function)
        {
		case F_LENGTH:
			return Type.Integer;

		case F_INDEX_OF_2:
		case F_LAST_INDEX_OF_2:
			testArgType(types, 1, Type.String);
			return Type.Integer;

		case F_INDEX_OF_3:
		case F_LAST_INDEX_OF_3:
			testArgType(types, 1, Type.String);
			testArgType(types, 2, Type.Integer);
			return Type.Integer;

		case F_SUBSTRING_2:
			testArgType(types, 1, Type.Integer);
			return Type.String;

		// e.g. substring(s, 1, 3) needs integers in the second and third positions and returns a
		// string.
		case F_SUBSTRING_3:
			testArgType(types, 1, Type.Integer);
			testArgType(types, 2, Type.Integer);
			return Type.String;

		case F_STARTS_WITH:
		case F_ENDS_WITH:
		case F_CONTAINS:
			testArgType(types, 1, Type.String);
			return Type.Boolean;
			
		default:
			throw new AppInternalError("Unknown function.");
		}
	}

	protected Value eval (Value[] args) throws EvalException
	{
		// The casts rely on ExprFunc.evaluate having run testTypes on the run-time types first.
		ValueString str = (ValueString) args[0];
		switch (m_function)
		{
		case F_LENGTH:
			return str.length();

		case F_INDEX_OF_2:
			return str.indexOf((ValueString) args[1]);

		case F_INDEX_OF_3:
			return str.indexOf((ValueString) args[1], (ValueBigInt) args[2]);

		case F_LAST_INDEX_OF_2:
			return str.lastIndexOf((ValueString) args[1]);

		case F_LAST_INDEX_OF_3:
			return str.lastIndexOf((ValueString) args[1], (ValueBigInt) args[2]);

		case F_SUBSTRING_2:
			return str.substring((ValueBigInt) args[1]);

		case F_SUBSTRING_3:
			return str.substring((ValueBigInt) args[1], (ValueBigInt) args[2]);

		case F_STARTS_WITH:
			return str.startsWith((ValueString) args[1]);

		case F_ENDS_WITH:
			return str.endsWith((ValueString) args[1]);

		case F_CONTAINS:
			return str.contains((ValueString) args[1]);

		default:
			throw new AppInternalError("Unknown function.");
		}
	}

}
