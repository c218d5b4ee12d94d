/*
 * Declares calls for creating, checking and removing user variables that graphs read, on top of
 * GraphMainInterface.
 */
package com.seltevia.Graph;

import java.util.Vector;

/** Direct interface for user variables
*/
public interface GraphDirectInterface extends GraphMainInterface
   {
   /**
    * Takes an address, a decoder name and a read period, and returns a read-value variable for a
    * graph.
    */
   public GraphVariableReadValue createVariableForGraph(String address, String decoder, int readPeriod, boolean useForIncrement);
   public boolean canUseNaturalScanTime(Vector vars);
   public void askToRemoveVariable(GraphVariableReadValue var);
   }
