/*
 * Declares two callbacks: generateObject returns an Object, and objectDropped takes no arguments
 * and returns nothing.
 */
package com.seltevia.General;

/*********************************************
 * 
 *    ObjectGenerator interface
 * 
 *********************************************/
public interface ObjectGenerator
{
      public Object generateObject();
      public void objectDropped();
}
