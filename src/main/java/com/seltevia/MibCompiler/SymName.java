/*
 * Identifier symbol; getName and toString both return its text unchanged.
 */
package com.seltevia.MibCompiler;

class SymName extends Symbol
{
    private String m_name;
    
    public String getName()
    {
        return m_name;
    }
    
    public String toString()
    {
        return m_name;
    }
    
    public SymName(String name)
    {
        super(5);
        m_name = name;
    }
}
