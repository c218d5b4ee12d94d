/*
 * Decodes a quoted-printable style character stream one atom at a time, writing the decoded bytes
 * to the output stream. An '=' followed by two hex digits becomes one byte, and '=' followed by
 * CRLF produces nothing. A bare CRLF is copied through. Runs of tabs and spaces are kept unless a
 * CRLF or the end of input follows them. Characters read ahead are pushed back into m_buffer and
 * read again on the next atom.
 */
package com.seltevia.General;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QuotedDecoder extends CharDecoder
{
	/**
	 * Returned as the line length from bytesPerLine.
	 */
	private static final int MAX_ROW_LEN = 76;
	
	/**
	 * Pushback of characters read ahead, consumed by nextChar before the stream.
	 */
	private String m_buffer;

	public QuotedDecoder()
	{
	}

	int bytesPerAtom()
	{
		return 1;
	}
	
	int bytesPerLine()
	{
		return MAX_ROW_LEN;
	}
	
	void decodeBufferPrefix( InputStream is, OutputStream os ) throws IOException
	{
		super.decodeBufferPrefix( is, os );
		// Clears pushback left over from any earlier buffer.
		m_buffer = "";
	}
	
	void decodeBufferSuffix( InputStream is, OutputStream os ) throws IOException
	{
		super.decodeBufferSuffix( is, os );
	}

	int decodeLinePrefix( InputStream is, OutputStream os ) throws IOException
	{
		return super.decodeLinePrefix( is, os );
	}
	
	void decodeLineSuffix( InputStream is, OutputStream os ) throws IOException
	{
		super.decodeLineSuffix( is, os );
	}

	/**
	 * Printable ASCII 33..126 except '=' (61), which starts an escape.
	 */
	private boolean isLiteral( int c )
	{
		return ( c >= 33 && c <= 60 ) || ( c >= 62 && c <= 126 );
	}

	/**
	 * Returns -1 only when the pushback is empty and the stream is at its end.
	 */
	private int nextChar( InputStream is ) throws IOException
	{
		if ( m_buffer.length() > 0 )
		{
			char c = m_buffer.charAt( 0 );
			m_buffer = m_buffer.substring( 1 );
			return c;
		}
		else
		{
			return is.read();
		}
	}

	/**
	 * Throws ISExhausted when input ends at the start of an atom or inside an escape or CRLF.
	 */
	void decodeAtom( InputStream is, OutputStream os, int length ) throws IOException
	{
		int first = nextChar( is );
		int second = -1;
		int third = -1;
		if ( first == -1 )
		{
			throw new ISExhausted();
		}
		
		if ( !isLiteral( first ) )
		{
			if ( first == '=' )
			{
				second = nextChar( is );
				if ( second == -1 )
				{
					throw new ISExhausted();
				}
				
				third = nextChar( is );
				if ( third == -1 )
				{
					throw new ISExhausted();
				}
				
				// Only the digits 0-9 and uppercase A-F are accepted. For example, "=3D" gives
				// parseInt("3D", 16) = 61, which is written as one byte.
				if ( ( ( second >= 'A' && second <= 'F' ) || ( second >= '0' && second <= '9' ) ) && ( ( third >= 'A' && third <= 'F' ) || ( third >= '0' && third <= '9' ) ) )
				{
					char c = (char) Integer.parseInt( "" + ((char)second) + ((char)third), 16 );
					os.write( c );
				}
				else if ( second == '\r' && third == '\n' )
				{
				}
				else
				{
					throw new IOException( "Base4Decoder: Invalid character." );
				}
			}
			else if ( first == '\r' )
			{
				second = nextChar( is );
				if ( second == -1 )
				{
					throw new ISExhausted();
				}
				
				if ( second != '\n' )
				{
					throw new IOException( "Base4Decoder: Invalid character." );
				}
				
				os.write( '\r' );
				os.write( '\n' );
			}
			else if ( first == '\t' || first == ' ' )
			{
				// Trace: " \t\r\n" reads last='\r' and lastcr='\n', writes nothing, then pushes
				// back "\r\n" so the next atom emits CRLF. For " x", the space is written and 'x'
				// is pushed back.
				StringBuffer sb = new StringBuffer();
				sb.append( (char) first );
				int last = -1;
				
				while ( true )
				{
					last = nextChar( is );
					if ( last == '\t' || last == ' ' )
					{
						sb.append( (char) last );
					}
					else
					{
						break;
					}
				}
				
				int lastcr = -1;
				// A CR after whitespace must be followed by LF, including at end of input.
				if ( last == '\r' )
				{
					lastcr = nextChar( is );
					if ( lastcr != '\n' )
					{
						throw new IOException( "Base4Decoder: Invalid character." );
					}
				}

				// trailing whitespace before a line end or end of input is dropped
				if ( last != -1 && !( last == '\r' && lastcr == '\n' ) )
				{
					for ( int i = 0; i < sb.length(); i++ )
					{
						os.write( sb.charAt( i ) );
					}
				}
				if ( last != -1 )
				{
					m_buffer = m_buffer + (char) last;
					if ( lastcr != -1 )
					{
						m_buffer = m_buffer + (char) lastcr;
					}
				}
			}
			else
			{
				throw new IOException( "Base4Decoder: Invalid character." );
			}
		}
		else
		{
			os.write( first );
		}
	}

}
