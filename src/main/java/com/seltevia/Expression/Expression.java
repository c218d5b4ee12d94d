package com.seltevia.Expression;

import java.util.Vector;

/**
 * An expression representing a tree of expression objects.
 * This object provides an interface for creating and evaluating
 * an expression.
 */
public class Expression
{
	/**
	 * The input string that this expression describes.
	 */
	private String m_input;

	/**
	 * The expression tree.
	 */
	private Expr m_expr;

	/**
	 * The object that is used to read variable values.
	 */
	private VariableReader m_varReader;

	/**
	 * The list of variables.
	 */
	private Variables m_vars;

	/**
	 * Create a new expression tree from a string.
	 * @param expressionString the string to parse
	 * @param varReader the object that is used to read raw variable
	 * values to obtain variable attributes and values
	 */
	public Expression (String expressionString, VariableReader varReader)
		throws ExprError
	{
		m_input = expressionString;
		m_varReader = varReader;
		Parser parser = new Parser();
		m_vars = new Variables();
		m_expr = parser.parse(m_input, m_vars);
		// Runs before any readTypes call, so it checks against the variables' initial types.
		// testTypes repeats the check after reading them.
		m_expr.testType();
	}

	/**
	 * Test if the given string matches syntax rules.
	 * @param str the test string
	 * @return null if no error is found, or an exception object if an
	 * error is found and parse could not be completed
	 */
	public static SyntaxError testExpression (String str)
	{
		try
		{
			Parser parser = new Parser();
			// A throwaway Variables is used. Only syntax is checked here; types are not.
			parser.parse(str, new Variables());
			return null;
		}
		catch (SyntaxError e)
		{
			return e;
		}
	}

	/**
	 * Reads the variable types and type-checks the expression tree.
	 * @throws TypeError if an illegal expression is found
	 */
	public void testTypes () throws TypeError
	{
		m_vars.readTypes(m_varReader);
		m_expr.testType();
	}

	/**
	 * Reads variables and returns the evaluated value of this expression tree.
	 * @return the Value computed by evaluating this expression
	 * @throws ExprError if invalid variable values are used (with mathematical
	 * operations) or if invalid values are computed
	 */
	public Value readValue () throws ExprError
	{
		// Variables are read again on every call, so each evaluation sees current values. ExprPrev
		// state carries over between calls.
		m_vars.readVariables(m_varReader);
		return m_expr.evaluate();
	}

	public Vector getNames ()
	{
		return m_vars == null ? null : m_vars.getNames();
	}

}
