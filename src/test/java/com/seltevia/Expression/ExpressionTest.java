/*
 * Exercises Expression through a small VariableReader that keeps integer values by name. Each test
 * builds an expression over that reader, runs testTypes and then readValue, and checks either the
 * resulting value or the class, message and arrow of the ExprError raised. Because the reader's
 * values can be changed between evaluations, the tests can also check re-reading and prev().
 */
package com.seltevia.Expression;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.util.Hashtable;

import org.junit.Test;

public class ExpressionTest
{
	/** A reader like the graph variables': integers by name, an error value for an unknown name. */
	private static class Reader implements VariableReader
	{
		/**
		 * Name to ValueBigInt. A name that is absent counts as unknown.
		 */
		Hashtable values = new Hashtable();

		Reader set(String name, long value)
		{
			values.put(name, new ValueBigInt(value));
			return this;
		}

		public Type readType(String name)
		{
			// Unknown names are typed Illegal, which testTypes reports as a TypeError.
			return values.containsKey(name) ? Type.Integer : Type.Illegal;
		}

		public Value readVariable(String name)
		{
			Value v = (Value) values.get(name);
			// An unknown name evaluates to an error value rather than throwing.
			return v != null ? v : new ValueError("");
		}
	}

	private static BigInteger intValue(Expression e) throws ExprError
	{
		// Valid only for expressions whose result is an integer; any other result type fails the
		// cast.
		return ((ValueBigInt) e.readValue()).getValue();
	}

	@Test
	public void evaluatesOverVariables() throws ExprError
	{
		Reader r = new Reader().set("ifInOctets", 7).set("b", 4);
		Expression e = new Expression(
			"(ifInOctets + b) * 2 > 10 && length(\"abc\") == 3 ? ifInOctets % 3 << 4 : -b", r);
		e.testTypes();
		assertEquals(BigInteger.valueOf(16), intValue(e));
		assertEquals("[ifInOctets, b]", e.getNames().toString());
		r.set("b", -8);
		// With b = -8: (7 - 8) * 2 = -2 is not greater than 10, so the result is -b = 8.
		assertEquals("re-read on each evaluation", BigInteger.valueOf(8), intValue(e));
	}

	@Test
	public void prevGivesThePreviousValue() throws ExprError
	{
		Reader r = new Reader().set("x", 10);
		Expression e = new Expression("x - prev(x)", r);
		// On the first evaluation prev(x) gives the current 10, so 10 - 10 = 0. The next runs give
		// 15 - 10 = 5 and 22 - 15 = 7.
		assertEquals(BigInteger.ZERO, intValue(e));
		r.set("x", 15);
		assertEquals(BigInteger.valueOf(5), intValue(e));
		r.set("x", 22);
		assertEquals(BigInteger.valueOf(7), intValue(e));
	}

	/**
	 * Returns the first ExprError raised by parsing, type checking or evaluation. When none is
	 * raised, fail() ends the test, so the final return is never reached.
	 */
	private static ExprError error(String expr, Reader r)
	{
		try
		{
			Expression e = new Expression(expr, r);
			e.testTypes();
			e.readValue();
		}
		catch (ExprError err)
		{
			return err;
		}
		fail("no error for " + expr);
		return null;
	}

	/**
	 * The arrow string marks the position of the error within the expression text, either with '^'
	 * or with a '<-->' span.
	 */
	private static void assertError(Class kind, String message, String arrow, ExprError err)
	{
		assertEquals(kind, err.getClass());
		assertEquals(message, err.getMessage());
		assertEquals(arrow, err.getArrow());
	}

	@Test
	public void syntaxErrors()
	{
		Reader r = new Reader();
		assertError(SyntaxError.class, "Name or constant expected.", "   ^", error("1 +", r));
		assertError(SyntaxError.class, "End of expression expected.", "  ^", error("1 2", r));
		assertError(SyntaxError.class, "')' expected.", "      ^", error("(1 + 2", r));
		assertError(SyntaxError.class, "Unterminated string.", "^", error("\"abc", r));
		// testExpression returns null for a valid expression and the error itself otherwise. It
		// needs no reader.
		assertNull(Expression.testExpression("prev(a) + 1"));
		assertEquals("Unexpected character.", Expression.testExpression("1 # 2").getMessage());
	}

	@Test
	public void unknownFunctionOrWrongArgumentCount()
	{
		Reader r = new Reader().set("a", 1);
		assertError(SyntaxError.class, "Unknown function 'foo'.", "<->", error("foo(a)", r));
		// Only the first 15 characters are compared, so the rest of the message is not fixed by
		// this test.
		assertEquals("Function 'prev'", error("prev(a, a)", r).getMessage().substring(0, 15));
	}

	@Test
	public void typeErrors()
	{
		Reader r = new Reader().set("a", 1);
		assertError(TypeError.class, "Integer value expected as operand of '*'.", "<--->",
			error("\"abc\" * 2", r));
		assertError(TypeError.class, "Boolean value expected.", "^", error("a ? 1 : 2", r));
		assertError(TypeError.class,
			"Function 'length' requires string value as the first argument.", "       ^",
			error("length(a)", r));
	}

	@Test
	public void unknownVariable() throws ExprError
	{
		Reader r = new Reader().set("a", 1);
		Expression e = new Expression("a + nosuch", r);
		// readValue without testTypes yields an error value. The error() helper runs testTypes
		// first, which raises a TypeError instead.
		assertTrue(e.readValue().isError());
		assertTrue(((ValueBool) new Expression("isError(nosuch)", r).readValue()).getValue());
		assertError(TypeError.class, "Variable 'nosuch' is of illegal type.", "    <---->",
			error("a + nosuch", r));
	}

	@Test
	public void evaluationErrors()
	{
		Reader r = new Reader().set("a", 6).set("b", 4);
		// b - 4 is 0, so both division and remainder fail, and the arrow spans the divisor "(b -
		// 4)".
		assertError(EvalError.class, "Attempt to divide by zero.", "    <----->",
			error("a / (b - 4)", r));
		assertError(EvalError.class, "Attempt to divide by zero.", "    <----->",
			error("a % (b - 4)", r));
		assertError(EvalError.class, "Error in function 'substring': Index out of bounds.",
			"                ^", error("substring(\"ab\", a)", r));
	}
}
