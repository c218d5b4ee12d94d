package com.seltevia.Expression;

/**
 *
 * This is an interface to read values of the variables.
 *
 */
public interface VariableReader
{
	/**
	 * Returns the type of the named variable.
	 */
	public Type readType(String name);

	/**
	 * Returns the value of the named variable.
	 */
	public Value readVariable(String name);
}
