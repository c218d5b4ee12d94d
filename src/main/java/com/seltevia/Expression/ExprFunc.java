/*
 * Resolves a function call by name and argument count to a numeric function ID and builds the
 * matching expression node, then provides shared evaluation and type checking for calls. The
 * static table is filled lazily on the first name lookup; create looks up the name, picks the ID
 * for the given arity and dispatches to ExprPrev, ExprFuncIsError or ExprFuncString. Evaluation
 * computes all arguments, checks their run-time types with the subclass's testTypes, then calls
 * the subclass's eval and turns its failure into an error located at the call or at the offending
 * argument.
 */
package com.seltevia.Expression;

import java.util.Hashtable;

/**
 * A function invocation expression.
 */
abstract class ExprFunc extends Expr
{
	protected int m_function;
	protected TokenIdent m_name;
	protected Token m_lparen;
	protected Token m_rparen;
	protected Expr m_args[];

	/**
	 * Function ID constants.
	 */
	protected static final int F_PREV                = 1;
	protected static final int F_IS_ERROR            = 2;
	protected static final int F_LENGTH              = 3;
	protected static final int F_INDEX_OF_2          = 4;
	protected static final int F_INDEX_OF_3          = 5;
	protected static final int F_LAST_INDEX_OF_2     = 6;
	protected static final int F_LAST_INDEX_OF_3     = 7;
	protected static final int F_SUBSTRING_2         = 8;
	protected static final int F_SUBSTRING_3         = 9;
	protected static final int F_STARTS_WITH         =10;
	protected static final int F_ENDS_WITH           =11;
	protected static final int F_CONTAINS            =12;

	/**
	 * Size of funcNames, one more than the highest ID so IDs index it directly; slot 0 stays empty
	 * because Function.getNumber uses 0 to mean no arity match, so IDs must start at 1.
	 */
	private static final int MAX_FUNC_NUM            =13;

	/**
	 * List of all legal functions.
	 */
    private static Hashtable functions = null;
    private static String[] funcNames = null;

    /**
     * Initialize the list of functions.
     */
    private static void init()
    {
    	if (functions != null)
    		return; 	// "static constructor"

    	functions = new Hashtable();
    	funcNames = new String[MAX_FUNC_NUM];

		addFunction("prev",          1, F_PREV);
		addFunction("isError",       1, F_IS_ERROR);
		addFunction("length",        1, F_LENGTH);
		addFunction("indexOf",       2, F_INDEX_OF_2, 3, F_INDEX_OF_3);
		addFunction("lastIndexOf",   2, F_LAST_INDEX_OF_2, 3, F_LAST_INDEX_OF_3);
		addFunction("substring",     2, F_SUBSTRING_2, 3, F_SUBSTRING_3);
		addFunction("startsWith",    2, F_STARTS_WITH);
		addFunction("endsWith",      2, F_ENDS_WITH);
		addFunction("contains",      2, F_CONTAINS);
    }

    /**
     * Add a new function to the list of legal functions.
     * @param name the name of the function
     * @param nargs the number of arguments
     * @param function the function ID
     */
    private static void addFunction (String name, int nargs, int function)
    {
		functions.put(name, new Function(name, nargs, function));
		funcNames[function] = name;
    }

	private static void addFunction (String name, 
								     int nargs1, int function1,
									 int nargs2, int function2)
    {
		functions.put(name, new Function(name, nargs1, function1,
									  nargs2, function2));
		// Both arities share one name, so messages for indexOf with 2 or 3 arguments both say
		// 'indexOf'.
		funcNames[function1] = name;
		funcNames[function2] = name;
    }

	/**
	 * Test if the given name matches a legal function.
	 * @param name the name to test
	 * @return the Function object corresponding to the given name,
	 * or null if not found
	 */
	private static Function findFunction (String name)
	{
		if (functions == null)
			init();
		return (Function) functions.get(name);
	}

	private static String getFuncName (int function)
	{
		// funcNames is filled by init, which create reaches through findFunction before any call
		// node is built.
		return funcNames[function];
	}

	protected final String getFuncName ()
	{
		return getFuncName(m_function);
	}

	/**
	 * Create a new function invocation expression.
	 * @param name the name of the function to invoke
	 * @param args the array of argument expressions
	 * @return the new function invocation expression
	 */
	public static Expr create (
		TokenIdent name, Token lparen, Expr[] args, Token rparen)
			throws SyntaxError
	{
		String funcName = name.getName();
		Function function = findFunction(funcName);
		if (function == null)
			throw new SyntaxError(
					"Unknown function '" + funcName + "'.", name);
		// Picks the ID matching the call's argument count, e.g. substring with 3 arguments gives
		// F_SUBSTRING_3, while 1 argument gives 0, reported with the accepted counts as 'requires
		// 2 or 3 arguments'.
		int number = function.getNumber(args.length);
		if (number == 0)
			throw new SyntaxError(
				"Function '" + funcName + "' " + function.numArgsToString() + ".",
				name);
		Expr expr;
		switch (number)
		{
		case F_PREV:
			// prev yields a stateful ExprPrev node rather than an ExprFunc and takes only its
			// single argument.
			expr = new ExprPrev(name, lparen, args[0], rparen);
			break;

		case F_IS_ERROR:
			expr = new ExprFuncIsError(number, name, lparen, args, rparen);
			break;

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
			expr = new ExprFuncString(number, name, lparen, args, rparen);
			break;
			
		default:
			throw new AppInternalError("Unknown function.");
		}
		return expr;
	}

	protected ExprFunc(int function, TokenIdent name,
				Token lparen, Expr[] args, Token rparen)
	{
		m_function = function;
		m_name = name;
		m_lparen = lparen;
		m_args = args;
		m_rparen = rparen;
	}

	public Value evaluate () throws ExprError
	{
		int nargs = getNumArgs();
		Value[] values = new Value[nargs];
		Type[] types = new Type[nargs];
		for (int i = 0; i < nargs; ++ i)
		{
			// Arguments are evaluated left to right; the first error value becomes the call's
			// result, so later arguments are not evaluated.
			Value v = m_args[i].evaluate();
			if (v.isError())
				return v;
			values[i] = v;
			types[i] = v.type();
		}
		// Run-time types are checked again here so eval can cast each value to the class its
		// position requires.
		testTypes(types);
		try
		{
			return eval(values);
		}
		catch (final EvalException e)
		{
			// e.g. argNum 2 points the error at m_args[1], the second argument.
			int argNum = e.getArgNum();
			// argument number 0 refers to the function itself
			throw new EvalError(
				"Error in function '" + getFuncName() + "': " + e.getMessage(),
				argNum == 0 ? this : m_args[argNum - 1]);
		}
	}

	protected abstract Value eval (Value[] values) throws EvalException;

	public Type testType () throws TypeError
	{
		int nargs = m_args.length;
		Type[] types = new Type[nargs];
		for (int i = 0; i < nargs; ++ i)
			types[i] = m_args[i].testType();
		return testTypes(types);
	}

	protected abstract Type testTypes (Type[] types) throws TypeError;

	private final int getNumArgs ()
	{
		return m_args.length;
	}
	
	public final int getStart ()
	{
		return m_name.getStart();
	}

	public final int getEnd ()
	{
		return m_rparen.getEnd();
	}

	/**
	 * Accepts the argument when its type may be the required type; otherwise names the position in
	 * words, e.g. index 3 gives '4th', and locates the error at that argument.
	 */
	protected final void testArgType (
						Type[] types, int i, Type requiredType) throws TypeError
	{
		Type t = types[i];
		if (t.maybe(requiredType))
			return;
		StringBuffer buf = new StringBuffer();
		buf.append("Function '");
		buf.append(getFuncName());
		buf.append("' requires ");
		buf.append(requiredType);
		buf.append(" value as the ");
		switch (i)
		{
		case 0:
			buf.append("first");
			break;
		case 1:
			buf.append("second");
			break;
		case 2:
			buf.append("third");
			break;
		default:
			buf.append(i+1);
			buf.append("th");
			break;
		}
		buf.append(" argument.");
		throw new TypeError(buf.toString(), m_args[i]);
	}

}
