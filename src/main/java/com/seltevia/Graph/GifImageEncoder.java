/*
 * Takes the producer's image through a PixelGrabber, copies the pixels into an RGB BufferedImage
 * and has ImageIO write it as GIF to the stream given at construction.
 */
package com.seltevia.Graph;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes the image of a producer as GIF to a stream; javax.imageio does the GIF coding. The stream
 * is left open.
 */
public class GifImageEncoder
{
	private ImageProducer m_producer;
	private OutputStream  m_out;

	public GifImageEncoder(ImageProducer producer, OutputStream out)
	{
		m_producer = producer;
		m_out = out;
	}

	public void encode() throws IOException
	{
		// With forceRGB true, getPixels yields an int[] in the default RGB model, and width and
		// height of -1 grab the whole image.
		PixelGrabber grabber = new PixelGrabber(Toolkit.getDefaultToolkit().createImage(m_producer), 0, 0, -1, -1, true);
		try
		{
			grabber.grabPixels();
		}
		catch (InterruptedException e)
		{
			throw new InterruptedIOException(e.getMessage());
		}
		int w = grabber.getWidth();
		int h = grabber.getHeight();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, w, h, (int[])grabber.getPixels(), 0, w);
		// ImageIO.write returns false when no GIF writer is found.
		if (!ImageIO.write(img, "gif", m_out))
			throw new IOException("no GIF writer");
	}
}
