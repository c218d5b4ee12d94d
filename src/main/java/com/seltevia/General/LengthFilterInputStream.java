package com.seltevia.General;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream filter that allows reading only max length bytes from under
 * laying stream then signals EOF.
 */

public class LengthFilterInputStream extends FilterInputStream
{
  /**
   * Allocate reading from specified stream up to maximum length bytes. A
   * negative length means unlimited reading.
   *        @param in input stream to read from
   *        @param maxLen maximum number of bytes to read before signalling EOF
   */

  public LengthFilterInputStream (InputStream in, long maxLen)
  {
    super(in);
    // A negative maxLen means unlimited; 0 means already at end of stream.
    m_length = maxLen;
  }

  protected long m_length;

  /**
   * Return number of bytes that are available for reading without blocking.
   */

  public int available()
    throws IOException
  {
    if (m_length == 0)
      return 0;

    int nb = in.available();
    if (nb == 0)
      return 0;

    if (m_length < 0)
      return nb;

    // The int cast stays in range because m_length is below nb, which is an int.
    if (m_length < nb)
      return (int)m_length;
    else
      return nb;
  }

  /**
   * Does nothing. The wrapped stream stays open and remains the caller's to close.
   */
  public void close()
    throws IOException
  {
  }

  /**
   * Read one byte from input stream.
   */

  public int read()
    throws IOException
  {
    if (m_length == 0)
      return -1;

    int nb = in.read();
    if (m_length > 0)
      m_length--;
    return nb;
  }

  /**
   * Read up to len bytes from input stream, limited by remaining length.
   */

  public int read (byte [] buf, int off, int len)
    throws IOException
  {
    if (m_length == 0)
      return -1;

    if (m_length < 0)
      return in.read (buf, off, len);

    int nb;

    // Caps the request at what remains. With 10 bytes left and len 4096, at most 10 are read, and
    // the cast cannot overflow.
    if (m_length < len)
      nb = in.read (buf, off, (int)m_length);
    else
      nb = in.read (buf, off, len);

    // Only bytes actually read are counted. A -1 from the wrapped stream leaves the limit
    // unchanged.
    if (nb > 0)
      m_length -= nb;

    return nb;
  }

  /**
   * Return whether mark features are supported (always false).
   */

  public boolean markSupported()
  {
    // A reset would not restore m_length, so the limit would drift.
    return false;
  }

  /**
   * Skip given number of bytes from input.
   */

  public long skip (long n)
    throws IOException
  {
    if (m_length == 0)
      return 0;

    if (m_length < 0)
      return in.skip (n);

    long nb;

    if (m_length < n)
      nb = in.skip (m_length);
    else
      nb = in.skip (n);

    if (nb > 0)
      m_length -= nb;

    return nb;
  }

}
