package com.seltevia.Graph;

/**
 * Looks up a log entry by graph name and value name.
 */
public interface GraphMainInterface
{
  /**
   * Returns the log entry for the value named valueName of the graph
   * named graphName.
   */
  public GraphLogEntry getValueForGraph(String graphName, String valueName); 
}
