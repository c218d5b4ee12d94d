package com.seltevia.Expression;

/**
 * A variable expression.
 */
class ExprVar extends Expr
{
	/**
	 * The variable accessed by this expression.
	 */
	private Variable m_variable;

	private TokenIdent m_ident;

	/**
	 * Create a new variable instance.
	 * Constructor private since this is called only by factory method
	 * @param variable the variable accessed by this expression
	 * @param ident the identifier token
	 */
	private ExprVar (Variable variable, TokenIdent ident)
	{
		m_variable = variable;
		m_ident = ident;
	}

	public Value evaluate ()
	{
		return m_variable.getValue();
	}

	public Type testType () throws TypeError
	{
		Type type = m_variable.getType();
		// An illegal type is reported at the identifier token, so the error arrow marks the
		// variable name.
		if (type.isIllegal())
			throw new TypeError("Variable '" + m_variable.getName()
							+ "' is of illegal type.", m_ident);
		return type;
	}

	/**
	 * Call this as a top-down parse is done and before values are set 
	 * or types tested.  This method creates a new variable and returns
	 * an instance of this class which accesses it.
	 * @param variables the list of variables to add to
	 * @param ident the identifier
	 * @return the new variable expression
	 */
	public static Expr newExprVar (Variables variables, TokenIdent ident)
	{
		Variable variable = variables.addVariable(ident.getName());
		return new ExprVar(variable, ident);
	}

	public int getStart ()
	{
		return m_ident.getStart();
	}

	public int getEnd ()
	{
		return m_ident.getEnd();
	}

}
