/*
 * Stand-in for the removed JDK-internal com.sun.image.codec.jpeg.JPEGCodec: only the members the
 * graph engine calls; javax.imageio does the JPEG work.
 */
package com.sun.image.codec.jpeg;

import java.io.InputStream;
import java.io.OutputStream;

public class JPEGCodec
{
	public static JPEGImageEncoder createJPEGEncoder(OutputStream out)
	{
		return new JPEGImageEncoder(out);
	}

	public static JPEGImageDecoder createJPEGDecoder(InputStream in)
	{
		return new JPEGImageDecoder(in);
	}
}
