/*
 * Base for recursive-descent parsers of MIB input, with a LexAn lexer supplying symbols and
 * m_symbol holding the current lookahead. The helpers follow a naming rule: next* fetch a symbol
 * and then check it, parse* check the current symbol and then move past it, returning its value,
 * and expect* check without moving. On a mismatch every checking helper throws AppException naming
 * what was expected and the symbol actually found. Use goes init, initialize to open the lexer, a
 * first next() to load m_symbol, parsing, then close.
 */
package com.seltevia.MibCompiler;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

abstract class MibParser
{
    /** Name of the input file. */
    private String m_inputFileName;
    
    /** Lexical analyzer. */
    protected LexAn m_la;
    /**
     * Null until the first next(); the parse* and expect* helpers dereference it, so a fetch must
     * come first.
     */
    protected Symbol m_symbol;
   
    protected MibParser()
    {
        m_la = null;
    }
    
    protected void init(String inputFileName)
    {
        m_inputFileName = inputFileName;
        // The previous lexer reference is dropped without being closed, so call close before
        // reusing the parser.
        m_la = null;
        m_symbol = null;
    }
    
    protected void initialize(Dump d) throws AppException
    {
        m_la = new LexAn(getInputFileName());
        // The Dump may be null here and in close; only the logging is skipped.
        if (d != null)
        {
            d.println("Opened Input File: " + getInputFileName());
        }
    }
    
    protected void close(Dump d) throws AppException
    {
        if (m_la != null)
        {
            m_la.close();
            // Nulling the lexer makes a second close do nothing.
            m_la = null;
            if (d != null)
            {
                d.println("Closed Input File: " + getInputFileName());
            }
        }
    }
    
    /** Get next symbol. */
    protected final void next() throws AppException
    {
        m_symbol = m_la.next();
    }

    /** Get next keyword. */
    protected final void nextKeyword() throws AppException
    {
        next();
        // The keyword stays the current symbol, unlike parseKeyword, which moves past it.
        if (! m_symbol.isKeyword())
        {
            throw new AppException("Keyword expected, got " + m_symbol);
        }
    }

    /** 
     *  Expect a keyword (none is parsed). 
     */
    protected final void expectKeyword(int keyword) throws AppException
    {
        // Only checks the current symbol; the caller must advance it afterwards.
        if (!m_symbol.isKeyword(keyword))
        {
            throw new AppException(SymKeyword.keyword2String(keyword) +
                " expected, got " + m_symbol);
        }
    }
    
    /**
     *  Parse the given keyword. The keyword is parsed out and the next token 
     *  is fetched.
     */
    protected final void parseKeyword(int keyword) throws AppException
    {
        if (m_symbol.isKeyword(keyword))
        {
            next(); //Get next symbol
        }
        else
        {
            throw new AppException(SymKeyword.keyword2String(keyword) +
                " expected, got " + m_symbol);
        }
    }
    
    /** 
     *  Expect a separator, as a next symbol. 
     */
    protected final void nextSeparator() throws AppException
    {
        next();
        if (!m_symbol.isSeparator())
        {
            throw new AppException("Separator expected, got " + m_symbol);
        }
    }
    
    /** 
     *  Fetch the next symbol, expect the given separator and move past it.
     */
    protected final void nextSeparator(int separator) throws AppException
    {
        next();
        // Unlike the overload without arguments, this one also consumes the separator: for a
        // current symbol A followed by the separator and then B, B is current on return.
        if (!m_symbol.isSeparator(separator))
        {
            throw new AppException("'" +
                SymSeparator.separator2String(separator) +
                "' expected, got " + m_symbol);
        }
        next();
    }
    
    /** 
     *  Parse the given separator. 
     */
    protected final void parseSeparator(int separator) throws AppException
    {
        if (m_symbol.isSeparator(separator))
        {
            next(); //Get next symbol
        }
        else
        {
            throw new AppException("'" +
                SymSeparator.separator2String(separator) +
                "' expected, got " + m_symbol);
        }
    }
    
    protected final void nextName() throws AppException
    {
        next();
        if (!m_symbol.isName())
        {
            throw new AppException("Name expected, got " + m_symbol);
        }
    }
    
    protected final void nextNumber() throws AppException
    {
        // Fetched through the lexer's own number call rather than next(), and the symbol kind is
        // not checked here.
        m_symbol = m_la.nextNumber();
    }
    
    protected final long parseNumber() throws AppException
    {
        if (!m_symbol.isNumber())
        {
            throw new AppException("Number expected, got " + m_symbol);
        }
        // The value is read before next() replaces m_symbol.
        long value = m_symbol.getNumber();
        next(); //Next symbol
        return value;
    }
    
    protected final String expectString() throws AppException
    {
        if (!m_symbol.isString())
        {
            throw new AppException("String expected, got " + m_symbol);
        }
        // The current symbol stays in place, unlike parseText, which advances past it.
        return m_symbol.toString();
    }
    
    protected final String parseText() throws AppException
    {
        if (!m_symbol.isString())
        {
            throw new AppException("String expected, got " + m_symbol);
        }
        String s = m_symbol.toString();
        next();
        return s;
    }
    
    protected final String parseName() throws AppException
    {
        if (!m_symbol.isName())
        {
            throw new AppException("Name expected, got " + m_symbol);
        }
        String s = m_symbol.getName();
        next();
        return s;
    }
    
    protected String getInputFileName()
    {
        return m_inputFileName;
    }
} // class MibParser
