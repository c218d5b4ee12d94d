/*
 * Numeric literal symbol storing a long; toString prints it in decimal.
 */
package com.seltevia.MibCompiler;

class SymNumber extends Symbol
{
    private long m_number;
    
    public String toString()
    {
        return Long.toString(m_number);
    }
    
    public long getNumber()
    {
        return m_number;
    }
    
    public SymNumber(long n)
    {
        super(3);
        m_number = n;
    }
}
