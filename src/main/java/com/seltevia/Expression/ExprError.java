package com.seltevia.Expression;

/**
 * Base class for expression evaluation or type checking exceptions.
 *
 */
public abstract class ExprError extends Exception
{
  private int m_start;
  private int m_end;

  protected ExprError(String msg, int start, int end)
  {
    super(msg);
    m_start = start;
    m_end = end;
  }

  /**
   * Get the character position of the error.
   * @return the start (index of the first character in error) position
   */
  public int getStart()
  {
    return m_start;
  }

  /**
   * Get the end (index of the next char after the error) position.
   * 
   * @return the end position of the error
   */
  public int getEnd()
  {
    return m_end;
  }

  /**
   * Get the character position of the error in the form of an arrow string.
   * For example:
   * "  <-->"
   * or
   * "^"
   * 
   * @return the arrow string
   */
  public String getArrow()
  {
    // Pads with m_start spaces so the marker lines up under the input text when printed below it.
    StringBuffer buf = new StringBuffer();
    for (int i = m_start; i-- > 0;)
      buf.append(' ');
    // Example: start 2 and end 6 give length 3 and "  <--->". End equal to start gives "^", and a
    // one-character span gives "^^".
    int length = m_end - m_start - 1;
    if (length < 0)
      buf.append('^');
    else if (length == 0)
      buf.append("^^");
    else
    {
      buf.append('<');
      for (int i = length; i-- > 0;)
        buf.append('-');
      buf.append('>');
    }
    return buf.toString();
  }
}
