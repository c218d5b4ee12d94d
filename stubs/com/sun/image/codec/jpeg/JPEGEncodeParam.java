/*
 * Stand-in for the removed JDK-internal com.sun.image.codec.jpeg.JPEGEncodeParam: holds the
 * quality that JPEGImageEncoder hands to javax.imageio.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam
{
	float quality = 0.75f;

	public void setQuality(float quality, boolean forceBaseline)
	{
		this.quality = quality;
	}
}
