package com.seltevia.Graph;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Parses a text font whose first line must be "STARTFONT 2.1". Each 8-bit char code gets one
 * fixed-size cell of width*height bytes, each 0 or 1, and strings are drawn from those cells.
 */
public class BitmapFont
{
	public int getWidth() {
		return( width );
	}

	public int getHeight() {
		return( height );
	}

	public BitmapFont( File file )
		throws IOException
	{
		compile( file );
	}

	public BitmapFont( InputStream stream )
		throws IOException
	{
		compile( stream );
	}

	private Hashtable props;

	protected int width;
	protected int height;
	private int xOffset;
	private int yOffset;

	private int firstChar;
	private int lastChar;
	protected byte[] glyphs;

	private BufferedReader input;

	/**
		compile font file
		get first and last chars,w,h
		build glyph array
	*/

	private boolean eof = false;
	private String keyword;
	private String args;

	private void compile( File file )
		throws IOException
	{
		if( file == null || !file.exists() ) {
			throw new IOException( "font file not found" );
		}

		input = new BufferedReader(
						new FileReader( file ) );

		try {
			// A wrong first line returns quietly, leaving glyphs null and width and height 0.
			if( !checkVersion() ) {
				return;
			}
			readHeader();
			readGlyphs();
		}
		finally {
			input.close();
		}
	}

	private void compile( InputStream stream )
		throws IOException
	{
		if( stream == null ) {
			throw new IOException( "font stream not found" );
		}

		input = new BufferedReader(
						new InputStreamReader( stream ) );

		try {
			if( !checkVersion() ) {
				return;
			}
			readHeader();
			readGlyphs();
		}
		finally {
			input.close();
		}
	}

	/**
		check for valid font file
	*/

	private boolean checkVersion()
		throws IOException
	{
		if( !readLine() ) {
			return( false );
		}

		return( keyword.equals( "STARTFONT" ) &&
				args.equals( "2.1" ) );
	}

	/**
		read header from font file
		valid keywords: COMMENT, FONTBOUNDINGBOX, STARTPROPERTIES,
		ENDPROPERTIES, ENDFONT, CHARS.
		add all other keywords to props
	*/

	private void readHeader()
		throws IOException
	{
		props = new Hashtable();

		// Stops after consuming CHARS or ENDFONT; a repeated property keyword keeps its last
		// value.
		while( readLine() && (!keyword.equals( "ENDFONT" ) &&
							  !keyword.equals( "CHARS" )) ) {
			if( keyword.equals( "COMMENT" ) ||
				keyword.equals( "STARTPROPERTIES" ) ||
				keyword.equals( "ENDPROPERTIES" ) ) {
				continue;
			}
			else if( keyword.equals( "FONTBOUNDINGBOX" ) ) {
				StringTokenizer st = new StringTokenizer( args );
				if( st.countTokens() < 4 ) {
					continue;
				}
				// Fields are set one at a time, so a bad token keeps the values parsed before it.
				try {
					width = Integer.parseInt( st.nextToken() );
					height = Integer.parseInt( st.nextToken() );
					xOffset = Integer.parseInt( st.nextToken() );
					yOffset = Integer.parseInt( st.nextToken() );
				}
				catch( NumberFormatException nfe ) {
				}
			}
			else {
				props.put( keyword, args );
			}
		}
	}

	/**
	read array of glyphs
	valid keywords: STARTCHAR, ENDCHAR, ENCODING, DWIDTH,
	SWIDTH, BBX, and BITMAP.

	get first and last chars
	build glyph array: indexed by char code
	*/

	private void readGlyphs()
		throws IOException
	{
		/* one glyph cell per 8-bit char code */
		glyphs = new byte[256*width*height];
		firstChar = 255;
		lastChar = 0;

		// readHeader already consumed CHARS, so each pass starts at a STARTCHAR line; any other
		// line ends the glyph list.
		while( readLine() && keyword.equals( "STARTCHAR" ) ) {
			int encoding = readCharSegment();
			// Encodings 0 and -1 never lower firstChar, and codes of 256 or more never raise
			// lastChar.
			if( encoding > 0 && encoding < firstChar ) {
				firstChar = encoding;
			}
			if( encoding < 256 && encoding > lastChar ) {
				lastChar = encoding;
			}
		}
	}

	/**
	read char metrics and bitmap
	valid keywords: DWIDTH, SWIDTH, ENCODING, BBX, BITMAP, ENDCHAR
	populate glyph bitmap
	*/

	private int readCharSegment()
		throws IOException
	{
		int encoding = -1;
		// Local copies default each glyph to the font bounding box when it has no BBX line.
		int width = this.width;
		int height = this.height;
		int xOffset = this.xOffset;
		int yOffset = this.yOffset;
		boolean bitmap = false;

		while( readLine() && (!keyword.equals( "ENDFONT" ) &&
							  !keyword.equals( "ENDCHAR" )) ) {
			if( keyword.equals( "SWIDTH" ) ||
				keyword.equals( "DWIDTH" ) ) {
				continue;
			}
			else if( keyword.equals( "ENCODING" ) ) {
				try {
					encoding = Integer.parseInt( args );
				}
				catch( NumberFormatException nfe ) {
				}
			}
			else if( keyword.equals( "BBX" ) ) {
				StringTokenizer st = new StringTokenizer( args );
				if( st.countTokens() < 4 ) {
					continue;
				}
				try {
					width = Integer.parseInt( st.nextToken() );
					height = Integer.parseInt( st.nextToken() );
					xOffset = Integer.parseInt( st.nextToken() );
					yOffset = Integer.parseInt( st.nextToken() );
				}
				catch( NumberFormatException nfe ) {
				}
			}
			else if( keyword.equals( "BITMAP" ) ) {
				bitmap = true;
				break;
			}
		}

		// no bitmap follows, or the char has no encoding
		if( !bitmap || encoding == -1 ) {
			// Without BITMAP or ENCODING the char's lines are consumed but nothing is drawn.
			return( encoding );
		}

		// line/row computations take xOffset and yOffset into account,
		// in order to position extra blank space at beginning and/or
		// end of bitmap.
		// place the glyph's top row within the font cell of its encoding
		int start = encoding*this.width*this.height+this.width*(this.height-(yOffset-this.yOffset+height));
		// Example: cell 8x12 with offsets 0,-2, glyph BBX 5 7 1 0, encoding 65 gives 65*96 +
		// 8*(12-9) = 6264, plus 1 for the x shift = 6265, three rows down and one column in.
		start += xOffset-this.xOffset;
		int rows = 0;
		while( readLine() && (!keyword.equals( "ENDFONT" ) &&
							  !keyword.equals( "ENDCHAR" )) ) {
			try {
				// Each bitmap line is one row in hex, with the leftmost pixel in the top bit.
				int row = Integer.parseInt( keyword, 16 );
				int bit = (4*(keyword.length()-1));
				// Mask for the top bit of the first digit: "F8" gives 4*(2-1)=4 and 8<<4=0x80;
				// (row<<col) then moves column col into that bit.
				bit = 8<<bit;
				// Columns past the row's digits test bits shifted in as zero, so they come out
				// blank.
				for( int col = 0; col < width; ++col ) {
					boolean set = ((row<<col)&bit) != 0;
					glyphs[start+col] = (set ? (byte)1 : (byte)0);
				}
			}
			catch( NumberFormatException nfe ) {
			}
			// An unparseable row is left as it was but still moves start down one cell row.
			++rows;
			start += this.width;
		}

		return( encoding );
	}

	/*
		lower-level reader
		read and parse font line
	*/

	private boolean unread = false;
	private String line;

	private boolean readLine()
		throws IOException
	{
		// eof is sticky: once the reader hits the end, every later call returns false.
		if( input == null || eof ) {
			return( false );
		}
		// A pushed-back line is returned again with keyword and args unchanged.
		if( unread == true ) {
			unread = false;
			return( true );
		}

		line = input.readLine();
		if( line == null ) {
			eof = true;
			return( false );
		}

		keyword = line;
		args = "";

		int boundary = line.indexOf( ' ' );
		// No space, or a space in column 0, leaves the whole line as keyword and args empty.
		if( boundary < 1 ) {
			return( true );
		}
		keyword = line.substring( 0, boundary );
		args = line.substring( boundary+1 ).trim();

		int length = args.length();
		// Only quotes around at least one char are stripped; "" stays as two quote chars.
		if( length > 2 && args.charAt( 0 ) == '"' &&
			args.charAt(  length-1 ) == '"' ) {
			args = args.substring( 1, length-1 );
		}

		return( true );
	}

	private void pushBack() {
		if( line != null && keyword != null && args != null ) {
			unread = true;
		}
	}

	/*
		public drawing
	*/

	/**
	draw a string of chars at the y-coordinate of a given pixel array
		text			string to be displayed
		color			color index
		pixels			pixel array
		width			width of pixel rectangle
		x				x-offset of left edge of first letter
		y				y-offset of top of bounding rect
		rotate			draw horiz (if false), or vert (if true)
	*/

	public void setPixels( String text, int color, byte[] pixels,
							int width, int x, int y, boolean rotate ) {
		if( text == null || text.length() == 0 ) {
			return;
		}

		// Parameter width is the pixel-row width; this.width and height are the font cell size.
		int start = width*y+x;
		if( rotate ) {
			// angled with rotation by 90 degrees counter-clock-wise
			// draw in reverse order, in order to obtain left-to-right,
			// top-to-bottom lines when page is rotated back
			// clock-wise
			for( int i = text.length(); i > 0; --i ) {
				// compute offset in glyph array to correct glyph
				int offset = (255&text.charAt( i-1 ))*this.width*height;
				// go across the glyph, starting with rightmost column
				for( int col = this.width; col > 0; --col ) {
					// compute start, end of each column in pixel array
					int j, k;
					// Char i-1 starts text.length()-i cells of rows down, so the last char is
					// drawn topmost; glyph column col maps to row this.width-col.
					j = start + (text.length()-i)*this.width*width;
					j += (this.width-col)*width;
					k = j+height;
					// move along the column, drawing pixels at each row
					for( ; j < k; ++j ) {
						// Clipping is against the array only, so a run past the row's right edge
						// continues on the next row.
						if( j < 0 || j >= pixels.length ) {
							continue;
						}
						// use col-1 in glyph offset, because col is used
						// as limit.
						int pixel = offset+(j-k+height)*this.width+(col-1);
						// j-k+height is the glyph row, so glyph row r lands at x+r.
						if( glyphs[pixel] != 0 ) {
							pixels[j] = (byte)color;
						}
					}
				}
			}
		}
		else {
			// horizontal
			for( int i = 0; i < height; ++i ) {
				int k = start+i*width;
				// go across the text by string character
				for( int j = 0; j < text.length(); ++j ) {
					// Masking with 255 folds codes above 255 into one cell, e.g. 0x141 uses cell
					// 0x41.
					int offset = (255&text.charAt( j ))*this.width*height+i*this.width;
					int end = k+j*this.width;
					int limit = end+this.width;
					for( ; end < limit; ++end ) {
						if( end < 0 || end >= pixels.length ) {
							continue;
						}
						// end-limit+this.width runs 0..this.width-1, the glyph column.
						if( glyphs[offset+(end-limit+this.width)] != 0 ) {
							pixels[end] = (byte)color;
						}
					}
				}
			}
		}
	}
}
