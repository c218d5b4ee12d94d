/*
 * Octet-string literal symbol holding bytes, built either from a byte array or from hex text, and
 * printed back as quoted hex with an H suffix.
 */
package com.seltevia.MibCompiler;

import com.seltevia.General.AppException;

class SymOctets extends Symbol
{
    private byte[] m_bytes;
    
    public String toString()
    {
        // Two hex digits per octet
        StringBuffer sb = new StringBuffer("'");
        // Each octet is masked to 0–255 and padded to two lowercase hex digits, so the bytes 0x0A
        // and 0xBC print as '0abc'H.
        for (int i = 0; i < m_bytes.length; i++)
        {
            int octet = m_bytes[i] & 0xff;
            if (octet < 16)
            {
                sb.append("0" + Integer.toHexString(octet));
            }
            else
            {
                sb.append(Integer.toHexString(octet));
            }
        }
        return sb.toString() + "'H";
    }
    
    public byte[] getOctets()
    {
        return m_bytes;
    }
    
    public SymOctets(byte[] bytes)
    {
        super(6);
        // Null or empty input yields an empty array; any other input is copied, so later changes
        // to the caller's array leave the symbol unchanged, while getOctets returns the stored
        // array itself.
        if (null == bytes || 0 == bytes.length)
        {
            m_bytes = new byte[0];
        }
        else
        {
            m_bytes = new byte[bytes.length];
            System.arraycopy(bytes, 0, m_bytes, 0, bytes.length);
        }
    }
    
    /**
        Convert hexa-decimal representation of a string to a byte array.
        @param s String in the following format: [0-9A-Fa-f]+
    */
    public SymOctets(String s) throws AppException
    {
        super(6);
        if (null == s)
        {
            m_bytes = new byte[0];
        }
        else
        {
            s = s.trim();
            if (0 == s.length())
            {
                m_bytes = new byte[0];
            }
            else
            {
                // The byte count rounds up: for "ABC", 3 / 2 + 3 % 2 = 2 bytes.
                m_bytes = new byte[s.length() / 2 + s.length() % 2];

                String token = null;
                try
                {
                    for (int i = 0; i < m_bytes.length; i++)
                    {
                        //Check if extra leading zero is needed
                        if (i == 0 && s.length() % 2 == 1)
                        {
                            token = s.substring(0, 1);
                            s = s.substring(1);
                        }
                        else
                        {
                            token = s.substring(0, 2);
                            s = s.substring(2);
                        }
                        // Two hex digits parse to 0–255; the cast stores values above 127 as
                        // negative bytes, so 0xBC becomes -68.
                        m_bytes[i] = (byte)Integer.parseInt(token, 16);
                    }
                }
                catch(NumberFormatException e)
                {
                    // Any non-hex character, including inner spaces, ends here; the parse error's
                    // own text is not kept.
                    throw new AppException("Octet string format error.");
                }
            }
        }
    }
}
