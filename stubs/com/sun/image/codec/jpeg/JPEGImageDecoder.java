/*
 * Stand-in for the removed JDK-internal com.sun.image.codec.jpeg.JPEGImageDecoder: javax.imageio
 * reads the image.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class JPEGImageDecoder
{
	private InputStream in;

	JPEGImageDecoder(InputStream in)
	{
		this.in = in;
	}

	public BufferedImage decodeAsBufferedImage() throws IOException
	{
		return ImageIO.read(in);
	}
}
