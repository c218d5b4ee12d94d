package com.seltevia.Graph;

import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Graph
{
	/**
	 * Static, so one font is shared by every Graph; setting it affects all instances.
	 */
	protected static BitmapFont font;

	/**
		request the specified font file to use for labels
	*/

	public static void setFontFile( File fontFile )
		throws IOException
	{
		font = new BitmapFont( fontFile );
	}

	/*
		private utilities
	*/

	private void initializePixels() {
		pixels = new byte[width*height];
	}

	/*
		public interface for setting title,interval,period,etc.
	*/

	public void setTitle( String title ) {
		this.title = title;
	}
	protected String title;

	public void setInterval( int interval ) {
		this.interval = interval;
	}
	protected int interval = 0;

	public void setPeriod( Vector period ) {
		this.period = period;
	}
	protected Vector period;

	public void setGridX( Vector gridX ) {
		this.m_gridX = gridX;
	}
	public void setGridY( Vector gridY ) {
		this.m_gridY = gridY;
	}
	protected Vector m_gridX = null;
	protected Vector m_gridY = null;

	public void setLimit( int limit ) {
		this.limit = limit;
	}
	protected int limit = 100;

	/**
	set observation values to be graphed; empty in this class
	*/

	public void setVariable( int[] variable, int mask ) {
	}

	public void setVariable( int[] variable, int mask, boolean select ) {
	}

	/*
		drawing
	*/

	private byte[] pixels;
	protected int width;
	protected int height;
	protected int gx;
	protected int gy;

	public static final int COLOR_GREEN = 5;
	public static final int COLOR_BLUE = 6;
	public static final int COLOR_MAGENTA = 7;

	/**
		start and xSize horizontal, ySize vertical
		fill line with current color
	*/

	private void setHorizLine( int color, int start, int xSize, int ySize )
	{
		// ySize is the row and start the column; e.g. width 200, row 3, column 5 gives index 605.
		start = width*ySize+start;
		for( int i = 0; i < xSize; ++i ) {
			int j = start+i;
			// Clipping is against the whole array, so a line past the right edge wraps onto the
			// next row.
			if( !(j < 0 || j >= pixels.length) ) {
				pixels[j] = (byte)color;
			}
		}
	}

	/**
		start horizontal, ySize and xSize (length) vertical
		fill line with current color
	*/

	private void setVertLine( int color, int start, int xSize, int ySize )
	{
		start = width*ySize+start;
		for( int i = 0; i < xSize; ++i ) {
			// Each step moves down one row of width pixels.
			int j = start+i*width;
			if( !(j < 0 || j >= pixels.length) ) {
				pixels[j] = (byte)color;
			}
		}
	}

	/**
		start and xSize horizontal, ySize vertical
		set every other pixel of the line to the color
	*/

	private void setHorizDottedLine( int color, int start, int xSize, int ySize )
	{
		boolean on = true;
		start = width*ySize+start;
		// Only even i are set: pixels 0, 2, 4 ... of the line.
		for( int i = 0; i < xSize; ++i ) {
			int j = start+i;
			if( on && !(j < 0 || j >= pixels.length) ) {
				pixels[j] = (byte)color;
			}
			on = !on;
		}
	}

	/**
		start horizontal, ySize and xSize (length) vertical
		set every other pixel of the line to the color
	*/

	private void setVertDottedLine( int color, int start, int xSize, int ySize )
	{
		boolean on = true;
		start = width*ySize+start;
		for( int i = 0; i < xSize; ++i ) {
			int j = start+i*width;
			if( on && !(j < 0 || j >= pixels.length) ) {
				pixels[j] = (byte)color;
			}
			on = !on;
		}
	}

	/*
		file utilities
	*/

	public void save( File file )
		throws IOException
	{
		if( file == null ) {
			return;
		}
		// delete old file if it exists
		file.delete();
		BufferedOutputStream output = new BufferedOutputStream(
										new FileOutputStream( file ) );
		// delete's result is ignored, so a file that did not exist is no error.
		try {
			new GifImageEncoder( createImage(), output ).encode();
		} finally {
			output.close();
		}
	}

	public void save( ByteArrayOutputStream memory )
		throws IOException
	{
		BufferedOutputStream output = new BufferedOutputStream( memory );
		new GifImageEncoder( createImage(), output ).encode();
		// Closing flushes the GIF into memory; ByteArrayOutputStream.close has no effect, so
		// memory stays readable.
		output.close();
	}

	/*
		implementation of supporting objects/data
	*/

	protected static final byte[] red   = {(byte)224, (byte)192, (byte)128, 0, (byte)240, 0, 0, (byte)240};
	protected static final byte[] green = {(byte)224, (byte)192, (byte)128, 0, 0, (byte)240, 0, 0};
	protected static final byte[] blue  = {(byte)224, (byte)192, (byte)128, 0, 0, 0, (byte)240, (byte)128};

	private ImageProducer createImage()
	{
		if( pixels == null ) {
			initializePixels();
		}

		// Parallel tables: entry n of red, green and blue gives palette index n; there are 8
		// entries, so pixel values and the COLOR_ constants must stay in 0..7.
		IndexColorModel model = new IndexColorModel(8,8,red,green,blue);
		// Offset 0 and scan width mean pixels is read row-major as width*height bytes.
		return( new MemoryImageSource(width,height,model,pixels,0,width) );
	}
}
