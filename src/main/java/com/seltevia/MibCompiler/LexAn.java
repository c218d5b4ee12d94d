/*
 * Tokenizes an SNMP MIB source file for the parser. The constructor opens the file, and getChar
 * reads it one byte at a time with a one-character pushback. getSymbol runs a state machine over
 * those characters and leaves the token text in m_nextString or its value in m_nextNum. next()
 * turns the returned code into a Symbol object, with a one-symbol pushback through unget. The
 * nextNumber, nextKeyword and nextSeparator helpers each consume one symbol and throw when it is
 * not the expected kind. getLine and getPos report where the last character was read, for error
 * messages.
 */
package com.seltevia.MibCompiler;

import com.seltevia.General.AppException;
import com.seltevia.General.EofException;
import com.seltevia.General.FileName;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Keeps per-file reading state, so each instance scans one file from start to end and is then
 * closed with close().
 */
final class LexAn
{
  //**************************************************************************************************
  //
  // Constants
  //
  private static final int STATE_INIT= 1;
  private static final int STATE_COMMENT_DASH1= 2;
  private static final int STATE_COMMENT= 3;
  private static final int STATE_NUMBER= 4;
  private static final int STATE_KEYWORD_NAME1= 5;
  private static final int STATE_STRING= 6;
  /**
   * Set after a ':'; only the full "::=" is accepted, going through STATE_IS_EQ, and any other
   * follower throws.
   */
  private static final int STATE_IS_COLON= 8;
  private static final int STATE_IS_EQ= 9;
  private static final int STATE_IS_DOT= 10;
  private static final int STATE_IN_NUMBER= 11;
  private static final int STATE_NUM_RADIX= 12;
  private static final int STATE_COMMENT_DASH2= 13;
  private static final int STATE_IS_CODE= 14;

  // Symbol codes returned by getSymbol()
  private static final int SYM_EOF= 0;
  private static final int SYM_STRING= 1;
  private static final int SYM_SEPARATOR= 2;
  private static final int SYM_KEYWORD_NAME= 3;
  private static final int SYM_NUMBER= 4;
  /**
   * Returned for a quoted 'xx'H constant with more than 8 hex digits, which is kept as text
   * instead of a number.
   */
  private static final int SYM_OCTETS= 5;

  //**************************************************************************************************
  //
  // Private fields
  //
  private StringBuffer m_nextString;
  /**
   * Value of the last SYM_NUMBER, set either by parseDecNum or by the radix stage for quoted
   * constants.
   */
  private long         m_nextNum;

  /**
   * When true, text in single quotes is returned as a string; when false, it is read as a radix
   * constant such as '1F'H.
   */
  private boolean m_useSingleQuotes = false;

  /**
   * Running position of the reader: m_line starts at 1 and grows on each '\n', and m_pos is a
   * 0-based column reset by '\n'.
   */
  private int     m_pos;
  private long    m_line;

  /**
   * Line and column of the last non-newline character read; only these are exposed through getLine
   * and getPos.
   */
  private int     m_posActual;
  private long    m_lineActual;

  private BufferedInputStream m_file;
  /**
   * True when the last character is to be handed out again; getChar then returns m_current without
   * reading.
   */
  private boolean             m_toUnget;
  /**
   * Sticky end-of-input flag; once set, isEof stops querying the stream.
   */
  private boolean             m_eof;
  /**
   * Whether the most recent getChar hit end of input; getSymbol states test this rather than the
   * returned character.
   */
  private boolean             m_gotEof;
  private int                 m_current;
  /**
   * Bytes still counted as available from the last available() call; it is decremented per read
   * and refreshed when it reaches zero.
   */
  private int                 m_isAvailable;

  /**
   * Single pushback slot filled by unget; a second unget before next() overwrites the first
   * symbol.
   */
  private Symbol              m_ungetSymbol = null;

  //**************************************************************************************************
  //
  // Public methods
  //
  /***************************************************************************************************
   *
   * next()
   */
  public Symbol next () throws AppException
  {
    Symbol sym;

    // A pushed-back symbol is returned first, without touching the input.
    if (m_ungetSymbol != null)
    {
      sym = m_ungetSymbol;
      m_ungetSymbol = null;

      return sym;
    }

    String str;
    SymKeyword keyword;

    // getSymbol leaves its text in m_nextString or its value in m_nextNum, and each case below
    // reads whichever one applies.
    switch (getSymbol ())
    {
      case SYM_EOF:
        throw new EofException ("EOF encountered");

      case SYM_STRING:
        return new SymString (m_nextString.toString ());

      case SYM_SEPARATOR:
        return SymSeparator.string2Separator (m_nextString.toString ());

      case SYM_KEYWORD_NAME:
        // Trimmed before the keyword lookup, so the same text forms the keyword or the SymName.
        str= m_nextString.toString ().trim ();

        if ((keyword= SymKeyword.string2Keyword (str)) != null)
        {
          // The keyword MAX is returned as a number-like SymMaxNumber instead of a plain keyword.
          if (keyword.getKeyword () == Symbol.KW_MAX)
            return new SymMaxNumber ();
          else
            return keyword;
        }

        // Text starting with '#' comes from a "--#" sequence, and an unrecognized one is an error
        // instead of a name.
        if (str.startsWith ("#"))
        {
          throw new AppException ("LexAn.next: unknown keyword \"" +  str + "\".");
        }

        return new SymName (m_nextString.toString ().trim ());

      case SYM_NUMBER:
        return new SymNumber (m_nextNum);

      // Holds the raw hex digits of an over-long 'xx'H constant, without the quotes or radix
      // letter.
      case SYM_OCTETS:
        return new SymOctets (m_nextString.toString ().trim ());
    }

    throw new AppException ("LexAn.next: getSymbol returned nonsense.");
  }

  /***************************************************************************************************
   *
   * nextNumber()
   */
  public Symbol nextNumber () throws AppException
  {
    Symbol sym= next ();

    // The symbol is consumed even when the check fails; it is not pushed back.
    if (! sym.isNumber ())
      throw new AppException ("Number expected.");

    return sym;
  }

  /***************************************************************************************************
   *
   * nextKeyword()
   */
  public void nextKeyword (int keywordCode) throws AppException
  {
    Symbol sym= next ();

    if (! sym.isKeyword (keywordCode))
      throw new AppException (SymKeyword.keyword2String (keywordCode) + " expected.");
  }

  /***************************************************************************************************
   *
   * nextSeparator()
   */
  public void nextSeparator (int separatorCode) throws AppException
  {
    Symbol sym= next ();

    if (! sym.isSeparator (separatorCode))
      throw new AppException (SymSeparator.separator2String (separatorCode) + " expected.");
  }

  /***************************************************************************************************
   *
   * getPos()
   */
  public int getPos ()
  {
    // 0-based column of the last non-newline character read, so after a line break it still points
    // into the previous line.
    return m_posActual;
  }

  /***************************************************************************************************
   *
   * getLine()
   */
  public long getLine ()
  {
    return m_lineActual;
  }

  //**************************************************************************************************
  //
  // Private methods
  //
  /***************************************************************************************************
   *
   * initNextString()
   */
  private void initNextString (int current)
  {
    // Starts a fresh token buffer holding its first character.
    m_nextString= new StringBuffer ();

    m_nextString.append ((char)current);
  }

  /***************************************************************************************************
   *
   * isLetter()
   */
  private boolean isLetter (int cur)
  {
    return ((cur >= 'a') && (cur <= 'z') || (cur >= 'A') && (cur <= 'Z'));
  }

  /***************************************************************************************************
   *
   * isNumeric()
   */
  private boolean isNumeric (int cur)
  {
    return ((cur >= '0') && (cur <= '9'));
  }

  /***************************************************************************************************
   *
   * getSymbol()
   */
  private int getSymbol () throws AppException
  {
    // Every call starts in STATE_INIT and loops one character at a time until a state returns a
    // SYM_ code or throws. Whitespace and comments send it back to STATE_INIT.
    int state= STATE_INIT;

    while (true)
    {
      // At end of input getChar returns a sentinel and sets m_gotEof, so states check that flag.
      int cur= getChar ();

      switch (state)
      {
        case STATE_INIT:
          // End of input is reported only between tokens; inside a string or quoted constant it is
          // an error.
          if (m_gotEof) return SYM_EOF;

          //
          // Comment, negative number or '--#' keyword ?
          //
          if (cur == '-')
          {
            // A single '-' can start a comment ("--"), a "--#" keyword, or a negative number such
            // as "-5".
            state= STATE_COMMENT_DASH1;
            continue;
          }

          //
          // Number (or name starting with a digit) ?
          //
          if (isNumeric (cur))
          {
            initNextString (cur);
            state= STATE_NUMBER;
            continue;
          }

          //
          // Keyword or name ?
          //
          if (isLetter (cur))
          {
            initNextString (cur);
            state= STATE_KEYWORD_NAME1;
            continue;
          }

          //
          // String ?
          //
          if (cur == '\"')
          {
            m_nextString= new StringBuffer ();
            state= STATE_STRING;
            continue;
          }

          // m_useSingleQuotes decides whether '...' is a plain string (STATE_IS_CODE) or a radix
          // constant (STATE_IN_NUMBER).
          if (cur == '\'')
          {
            m_nextString= new StringBuffer ();

            if (m_useSingleQuotes)
            {
              state= STATE_IS_CODE;
            }
            else
            {
              state= STATE_IN_NUMBER;
            }
            continue;
          }

          if ((cur == ' ') || (cur == '\t') || (cur == '\r') || (cur == '\n'))
          {
            // skip separator
            state= STATE_INIT;
            Thread.yield ();
            continue;
          }

          if (cur == ':')
          {
            state= STATE_IS_COLON;
            continue;
          }

          //
          // Separator ?
          //
          if ((cur == '{') || (cur == '}') || (cur == '(') || (cur == ')') || (cur == ',') ||
              (cur == '[') || (cur == ']') || (cur == '|') || (cur == ';'))
          {
            // Single-character separators are complete at once, with no lookahead, so nothing is
            // pushed back.
            initNextString (cur);
            return SYM_SEPARATOR;
          }

          if (cur == '.')
          {
            state= STATE_IS_DOT;
            continue;
          }

          // Any character not handled above, including non-ASCII letters, ends scanning with an
          // error.
          throw new AppException ("LexAn.getSymbol: unexpected character.");

        case STATE_COMMENT:
          // Handled after the switch
          break;

        case STATE_KEYWORD_NAME1:
          // Letters, digits, '-' and '_' continue a name, so "ifIndex-2" is one token.
          if (isLetter (cur) || isNumeric (cur) || (cur == '-') || (cur == '_'))
          {
            m_nextString.append ((char)cur);
            continue;
          }

          // The character that ended the name belongs to the next token, so it is pushed back.
          ungetChar ();
          return SYM_KEYWORD_NAME;

        // After the first '-': a comment or a negative number follows
        case STATE_COMMENT_DASH1:
          if (cur == '-')
          {
            state= STATE_COMMENT_DASH2;
            continue;
          }

          // For example "-12" builds the text "-12" and continues in STATE_NUMBER, which gives
          // parseDecNum a leading '-'.
          if (isNumeric (cur))
          {
            initNextString ('-');
            m_nextString.append ((char)cur);
            state= STATE_NUMBER;
            continue;
          }

          // A lone '-' followed by anything else is rejected.
          throw new AppException ("LexAm.getSymbol: '-' or number expected.");

        // After "--": either a '#' keyword or the rest of the line is a comment
        case STATE_COMMENT_DASH2:
          // "--#" starts a keyword whose text begins with '#'; next() rejects it if SymKeyword
          // does not know it.
          if (cur == '#')
          {
            initNextString (cur);
            state= STATE_KEYWORD_NAME1;
            continue;
          }

          // The break falls through to the end-of-line check below, so "--" directly before a
          // newline ends the comment at once.
          state= STATE_COMMENT;
          break;

        case STATE_STRING:
          // No escape sequences are handled; the string runs to the next '"', and newlines are
          // kept in the text.
          if (m_gotEof) // Unterminated string!
            throw new AppException ("LexAn.getSymbol: unterminated string.");

          if (cur == '\"')
          {
            return SYM_STRING;
          }

          m_nextString.append ((char)cur);
          continue;

        case STATE_IS_CODE:
          if (m_gotEof) // Unterminated string!
            throw new AppException ("LexAn.getSymbol: unterminated string.");

          // With m_useSingleQuotes set, single-quoted text is returned as SYM_STRING, the same as
          // double-quoted text.
          if (cur == '\'')
          {
            return SYM_STRING;
          }

          m_nextString.append ((char)cur);
          continue;

        case STATE_IS_COLON:
          if (cur == ':')
          {
            state= STATE_IS_EQ;
            continue;
          }

          throw new AppException ("LexAn.getSymbol: unexpected character.");

        // Reached only after "::"; with '=' the text "::=" becomes a separator.
        case STATE_IS_EQ:
          if (cur == '=')
          {
            m_nextString= new StringBuffer ("::=");
            return SYM_SEPARATOR;
          }

          throw new AppException ("LexAn.getSymbol: unexpected character.");

        // Only ".." is a token; a single dot throws.
        case STATE_IS_DOT:
          if (cur == '.')
          {
            m_nextString= new StringBuffer ("..");
            return SYM_SEPARATOR;
          }

          throw new AppException ("LexAn.getSymbol: unexpected character.");

        // A digit run followed by a letter, '-' or '_' becomes a name, so "2abc" is a SymName and
        // not a number.
        case STATE_NUMBER:
          if (isNumeric (cur))
          {
            m_nextString.append ((char)cur);
            continue;
          }

          if (isLetter (cur) || (cur == '-') || (cur == '_'))
          {
            m_nextString.append ((char)cur);
            state= STATE_KEYWORD_NAME1;
            continue;
          }

          // The terminating character is pushed back, and the text, which always has at least one
          // digit, is converted.
          ungetChar ();
          m_nextNum= parseDecNum (m_nextString.toString ());
          return SYM_NUMBER;

        // This stage handles numeric constants such as '0C3AB'H
        case STATE_IN_NUMBER:
          // A quoted constant must close on the same line.
          if (m_gotEof || (cur == '\r') || (cur == '\n'))
            throw new AppException ("LexAn.getSymbol: unterminated numeric constant.");

          // The closing quote moves on to read the radix letter, for example the 'H' in '0C3AB'H.
          if (cur == '\'')
          {
            state= STATE_NUM_RADIX; // Check the radix symbol
            continue;
          }

          m_nextString.append ((char)cur);
          continue;

        case STATE_NUM_RADIX:
          if (m_gotEof || (cur == '\r') || (cur == '\n'))
            throw new AppException ("LexAn.getSymbol: unterminated numeric constant.");

          // For empty quotes such as ''H the radix character is consumed without being checked,
          // and the value is 0.
          if (m_nextString.length () == 0) // An empty string means 0
          {
            m_nextNum= 0;
            return SYM_NUMBER;
          }

          // The radix letter is case-insensitive, so 'h', 'd', 'o' and 'b' are accepted too.
          char radix= Character.toUpperCase ((char)cur);

          if (radix == 'H')
          {
            // Up to 8 hex digits fit in 32 bits, so only longer text becomes octets.
            if (m_nextString.length () > 8) // Too long for a number, treat as octets
            {
              return SYM_OCTETS;
            }
            else
              try
              {
                // Example: '0C3AB'H parses as 0xC3AB = 49152 + 768 + 160 + 11 = 50091.
                m_nextNum= Long.parseLong (m_nextString.toString (), 16);
                return SYM_NUMBER;
              }
              catch (NumberFormatException e)
              {
                throw new AppException ("LexAn.getSymbol: hex number format error: " + m_nextString);
              }
          }

          if (radix == 'D')
          {
            try
            {
              m_nextNum= Long.parseLong (m_nextString.toString (), 10);
              return SYM_NUMBER;
            }
            catch (NumberFormatException e)
            {
              throw new AppException ("LexAn.getSymbol: decimal number format error: " + m_nextString);
            }
          }

          if (radix == 'O')
          {
            try
            {
              m_nextNum= Long.parseLong (m_nextString.toString (), 8);
              return SYM_NUMBER;
            }
            catch (NumberFormatException e)
            {
              throw new AppException ("LexAn.getSymbol: octal number format error: " + m_nextString);
            }
          }

          if (radix == 'B')
          {
            try
            {
              // A binary constant with more than 63 significant digits overflows parseLong and
              // ends in the error below.
              m_nextNum= Long.parseLong (m_nextString.toString (), 2);
              return SYM_NUMBER;
            }
            catch (NumberFormatException e)
            {
              throw new AppException ("LexAn.getSymbol: binary number format error: " + m_nextString);
            }
          }

          // cur is an int, so the message shows the character's numeric code.
          throw new AppException ("LexAn.getSymbol: incorrect radix character: " + cur);

        default:
          throw new AppException ("LexAn.getSymbol: invalid state detected.");
      }

      // Only the comment state gets here: skip until the end of the line

      if ((cur == '\r') || (cur == '\n') || isEof ())
      {
        // At a line end or at end of input, a comment ends; scanning resumes in STATE_INIT, which
        // then reports SYM_EOF if input is exhausted.
        state= STATE_INIT;
        Thread.yield ();
      }
    }
  }

  /***************************************************************************************************
   *
   * close()
   */
  public void close () throws AppException
  {
    try
    {
      m_file.close ();
    }
    catch (IOException e)
    {
      // The IOException is wrapped so callers only handle AppException.
      throw new AppException (e.toString ());
    }
  }

  /***************************************************************************************************
   *
   * isEof()
   */
  public boolean isEof ()
  {
    // End of input is decided by available() reaching zero, and the result is cached in m_eof.
    if (m_eof) return true; // Avoid checking

    // While bytes are still counted as available, the stream is not queried again.
    if (m_isAvailable > 0) return false; // There are chars to be read

    try
    {
      if ((m_isAvailable= m_file.available ()) == 0)
        m_eof= true;
    }
    catch (Exception e)
    {
      // Any failure of available() also counts as end of input.
      m_eof= true;
    }

    return m_eof;
  }

  /***************************************************************************************************
   *
   * ungetChar()
   */
  private void ungetChar ()
  {
    // At end of input nothing is pushed back; the next getChar reports end of input again anyway.
    if (! m_gotEof)
      m_toUnget= true;
  }

  /***************************************************************************************************
   *
   * getChar()
   */
  private int getChar () throws AppException
  {
    int chr;

    // Replays m_current once; only one character can be pushed back.
    if (m_toUnget)
    {
      m_toUnget= false;
      return m_current;
    }

    // Check end of file
    if (isEof ())
    {
      m_gotEof= true;
      // Sentinel returned at end of input; callers rely on m_gotEof, not on this value.
      return 27;
    }

    // Read next char
    try
    {
      // m_current keeps the character so ungetChar can replay it.
      chr= m_current= m_file.read ();
      m_gotEof= false;

      m_isAvailable--;

      // A newline advances the line but does not update the exposed position, so getLine/getPos
      // keep pointing at the last visible character.
      if ((char)chr == '\n')
      {
        m_line++;
        m_pos=0;
      }
      else
      {
        m_lineActual=m_line;
        m_posActual=m_pos++;
      }
    }
    catch (IOException e)
    {
      // On a read error the file is closed and input treated as ended; the previous m_current is
      // returned with m_gotEof set.
      close ();
      m_eof= true;
      m_gotEof= true;
    }

    return m_current;
  }

  //**************************************************************************************************
  //
  // Constructors
  //
  /***************************************************************************************************
   *
   * LexAn()
   */
  public LexAn (String mibFileName) throws AppException
  {
    //
    // Open input file
    //
    try
    {
      // Any failure to open the file, such as a missing file, becomes an AppException carrying the
      // original exception text.
      m_file= new BufferedInputStream (new FileInputStream (FileName.getAbsolutePath (mibFileName)));
    }
    catch (Exception e)
    {
      throw new AppException (e.toString ());
    }

    // Initial positions
    m_toUnget= false;
    m_eof= false;
    m_isAvailable= 0;
    m_line= 1;
    m_lineActual= 1;
    m_pos= 0;
    m_posActual= 0;
  }

  /***************************************************************************************************
   *
   * unget()
   */
  public void unget (Symbol sym)
  {
    // The symbol is handed back by the next call to next().
    m_ungetSymbol = sym;
  }

  /***************************************************************************************************
   *
   * setUseSingleQuotes
   */
  public void setUseSingleQuotes(boolean useSingleQuotes)
  {
    m_useSingleQuotes = useSingleQuotes;
  }

  //**************************************************************************************************
  //
  // Private methods
  //
  /***************************************************************************************************
   *
   * parseDecNum() returns a decimal number possible negative parsed to long
   */
  private long parseDecNum(String str)
  {
    // Digits are accumulated as a negative value so Long.MIN_VALUE can be reached; instead of
    // throwing, overflow clamps to Long.MAX_VALUE or Long.MIN_VALUE.
    long result = 0;
    boolean negative = false;
    int i = 0, len = str.length();
    // The limit is -Long.MAX_VALUE for positive text and Long.MIN_VALUE for negative text.
    long limit = -Long.MAX_VALUE;
    long multmin;
    int digit;

    // str is never empty here, since it always holds at least one digit from STATE_NUMBER.
    if (str.charAt(0) == '-')
    {
        negative = true;
        limit = Long.MIN_VALUE;
        i++;
    }

    multmin = limit / 10;

    while (i < len)
    {
      digit = str.charAt(i++) - '0';

      // If result is below limit/10, multiplying by 10 would pass the limit.
      if (result < multmin)
      {
        return (negative) ? Long.MIN_VALUE : Long.MAX_VALUE;
      }
      result *= 10;

      // Checks before subtracting that the digit keeps result within the limit.
      if (result < limit + digit)
      {
        return (negative) ? Long.MIN_VALUE : Long.MAX_VALUE;
      }
      result -= digit;
    }
    // Example "-12": 0*10-1 = -1, then -1*10-2 = -12, returned as is; "123" gives -123, negated to
    // 123.
    return negative ? result : -result;
  }
}
