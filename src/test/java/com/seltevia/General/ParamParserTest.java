/*
 * Checks that ParamParser returns a parameter beginning with a space unchanged, keeping the space.
 */
package com.seltevia.General;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParamParserTest
{
	@Test
	public void keepsParameterWithLeadingSpace() throws Exception
	{
		ParamParser pp = new ParamParser(new String[] { " b", "c" });
		assertEquals(" b", pp.nextParam());
		assertEquals("c", pp.nextParam());
	}
}
