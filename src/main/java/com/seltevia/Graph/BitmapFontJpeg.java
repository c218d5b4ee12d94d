package com.seltevia.Graph;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Draws with setRGB, so color is a packed RGB value; coordinates are not clipped and setRGB
 * throws for points outside the image.
 */
public class BitmapFontJpeg extends BitmapFont
{
	public BitmapFontJpeg( File file )
		throws IOException
	{
		super( file );
	}

	public BitmapFontJpeg( InputStream stream )
		throws IOException
	{
		super( stream );
	}

	/**
	draw a string of chars into a given image
	*/

	public void setPixels( String text, int color, BufferedImage image,
							int depth, int x, int y, boolean rotate ) {
		if( text == null || text.length() == 0 ) {
			return;
		}

		if( rotate ) {
			// angled with rotation by 90 degrees counter-clock-wise,
			// text runs from bottom to top
			int start = y+width*text.length();
			for( int col = 0; col < height; ++col ) {
				int i = x+col;
				for( int row = 0; row < text.length(); ++row ) {
					int offset = (255&text.charAt( row ))*width*height+col*width;
					int j = start-width*row;
					int limit = j-width;
					for( ; j > limit; --j ) {
						if( glyphs[offset+(limit+width-j)] != 0 ) {
							image.setRGB( i, j, color );
						}
					}
				}
			}
		}
		else {
			// horizontal
			for( int row = 0; row < height; ++row ) {
				int i = y+row;
				for( int col = 0; col < text.length(); ++col ) {
					int offset = (255&text.charAt( col ))*width*height+row*width;
					int j = x+width*col;
					int limit = j+width;
					for( ; j < limit; ++j ) {
						if( glyphs[offset+(j-limit+width)] != 0 ) {
							image.setRGB( j, i, color );
						}
					}
				}
			}
		}
	}
}
