package com.seltevia.Expression;

/**
 * A function recognized by the parser.  This is used internally
 * to keep track of important data about known functions.
 *
 */
class Function
{
	private String m_name;
	private int[] m_function;
	private int[] m_nargs;

	/**
	 * m_function and m_nargs are parallel arrays with one entry per overload.
	 */
	private Function (String name, int count)
	{
		m_name = name;
		m_function = new int[count];
		m_nargs = new int[count];
	}

	/**
	 * Create a new function that can be invoked when <var>nargs</var> number of
	 * arguments are used.
	 * @param name the name of the function
	 * @param nargs the number of arguments this function takes
	 * @param function the ID used internally by the class ExprFunc to recognize this
	 * function.
	 */
	public Function (String name, int nargs, int function)
	{
		this(name, 1);
		set(0, function, nargs);
	}

	/**
	 * Create a new function that can be overloaded.
	 * @param nargs1 the number of arguments this function takes for
	 * the first overloaded method
	 * @param function1 the ID used internally by the class ExprFunc to 
	 * recognize this method
	 * @param nargs2 the number of arguments this function takes for
	 * the second overloaded method
	 * @param function2 the ID used internally by the class ExprFunc to 
	 * recognize this method
	 */
	public Function (String name,
					int nargs1, int function1,
					int nargs2, int function2)
	{
		this(name, 2);
		set(0, function1, nargs1);
		set(1, function2, nargs2);
	}

	/**
	 * Set data about one overloaded method for this function.
	 * @param i the index of the overloaded method
	 * @param function the function ID
	 * @param nargs the number of arguments
	 */
	private void set (int i, int function, int nargs)
	{
		m_function[i] = function;
		m_nargs[i] = nargs;
	}

	public String getName()
	{
		return m_name;
	}

	/**
	 * Get the function ID corresponding to the given number of arguments.
	 * @param numArgs the number of arguments passed to this function
	 * @return the function ID, or zero if no ID corresponds to the given numArgs
	 */
	public int getNumber (int numArgs)
	{
		// The first overload whose count matches wins, so no two overloads should share an
		// argument count.
		for (int i = 0; i < m_nargs.length; ++ i)
		{
			if (numArgs == m_nargs[i])
			{
				return m_function[i];
			}
		}
		// Zero is free to mean "no match" because function IDs start at 1.
		return 0;
	}

	/**
	 * Get a human-readable string describing number of arguments accepted.
	 * @return the string
	 */
	public String numArgsToString ()
	{
		// With a single overload the text is "has no arguments", "requires 1 argument" or
		// "requires 2 arguments".
		int length = m_nargs.length;
		if (length == 1)
		{
			switch (m_nargs[0])
			{
			case 0:
				return "has no arguments";
			case 1:
				return "requires 1 argument";
			default:
				return "requires " + m_nargs[0] + " arguments";
			}
		}
		// Overloads of 2 and 3 give "requires 2 or 3 arguments", and 1, 2, 3 gives "requires 1, 2
		// or 3 arguments". The noun follows the last count.
		StringBuffer buf = new StringBuffer();
		buf.append("requires ");
		buf.append(m_nargs[0]);
		for (int i = 1; i < length; ++ i)
		{
			buf.append(i < length-1 ? ", " : " or ");
			buf.append(m_nargs[i]);
		}
		buf.append(m_nargs[length-1] == 1 ? " argument" : " arguments");
		return buf.toString();
	}
}
