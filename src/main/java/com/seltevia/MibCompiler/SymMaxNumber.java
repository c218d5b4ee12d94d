/*
 * Symbol for MAX in ranges; as a number it reads as Integer.MAX_VALUE.
 */
package com.seltevia.MibCompiler;

class SymMaxNumber extends Symbol
{
    public String toString()
    {
        return "MAX";
    }
    
    public long getNumber()
    {
        return Integer.MAX_VALUE;
    }
    
    public SymMaxNumber()
    {
        super(7);
    }
}
