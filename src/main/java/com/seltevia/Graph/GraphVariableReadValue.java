/*
 * Contract for one scanned input of a direct-model graph line: it supplies readings, saved
 * parameters and a change test.
 */
package com.seltevia.Graph;

public interface GraphVariableReadValue
{
	/**
	 * A null entry here makes the graph line's reading an error value.
	 */
	public GraphLogEntry getValueForGraph();
	public String getValueParamsForGraph();
	public boolean significantChange(GraphVariableReadValue obj);
}//end GraphVariableReadValue
//--------------------------------------------------------------------
