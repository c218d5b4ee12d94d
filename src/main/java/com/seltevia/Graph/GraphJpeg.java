/*
 * Draws a chart into an in-memory RGB image and encodes it as JPEG. The first setVariable call
 * runs initializePixels. That step sizes the image from the shared bitmap font and the inherited
 * plot sizes (interval wide, limit high), fills the background and draws the title, frame and axis
 * labels. Later calls plot series columns onto the same image through m_gr. drawGrid and
 * drawTimelineArrow add overlays, and either save method encodes the result at quality 0.75. The
 * static font must be set and setMinMaxValues called before the first setVariable, because the
 * layout and the zero line are fixed at that moment.
 */
package com.seltevia.Graph;

import com.seltevia.General.AppLog;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GraphJpeg extends com.seltevia.Graph.Graph
{
	/**
	 * The image and its Graphics2D are shared by all drawing; m_gr being null is what tells
	 * setVariable that the layout has not been built yet.
	 */
	private BufferedImage m_img = null;
	private Graphics2D    m_gr = null;

	/**
	 * Shared by every instance. initializePixels reads its glyph width and height, so one of the
	 * setFontFile methods must run first.
	 */
	protected static BitmapFontJpeg fontJpeg;
	
	/**
	 * Colours are packed 0xRRGGBB ints, because java.awt.Color(int) reads only the low 24 bits.
	 */
	private int INTCOLOR_BLACK = 0x00000000;
	private int INTCOLOR_GRAY0 = 0x00808080;
	private int INTCOLOR_GRAY1 = 0x00C0C0C0;
	private int INTCOLOR_GRAY2 = 0x00E0E0E0;
	private int INTCOLOR_RED   = 0x00FF0000;		
	
	protected int m_bgColor     = 0x00F0F0F0;
	
	protected int m_axisColor   = INTCOLOR_BLACK;
	protected int m_labelColor  = INTCOLOR_BLACK;
	protected int m_titleColor  = INTCOLOR_BLACK;
	protected int m_periodColor = INTCOLOR_RED;
	
	private BasicStroke m_normalStroke = null;
	private BasicStroke m_dottedStroke = null;
	
	private long m_minValue = 0;
	/**
	 * With these defaults computeZeroPoint yields 0, so the zero line sits on the bottom axis.
	 */
	private long m_maxValue = Long.MAX_VALUE;
	/**
	 * Height in pixels of the value-zero row above gy, kept between 0 and limit.
	 */
	private int m_zeroPoint = 0;
	
	public static void setFontFile(File f) throws IOException
	{
		fontJpeg = new BitmapFontJpeg(f);
	}
	
	public static void setFontFile(InputStream in) throws IOException
	{
		fontJpeg = new BitmapFontJpeg(in);
	}
	
	public void setBgColor(int color)
	{
		m_bgColor = color;
	}
	
	public void setAxisColor(int color) 
	{
		m_axisColor = color;
	}

	public void setLabelColor(int color)
	{
		m_labelColor = color;
	}

	public void setTitleColor(int color)
	{
		m_titleColor = color;
	}
	
	public void setPeriodDividerColor(int color)
	{
		m_periodColor = color;
	}
	
	/**
	 * Plots column j of the series as one pixel at x gx+j and y gy minus the value. The pixel is
	 * written straight into the image with setRGB, ignoring the zero point, and negative values
	 * are skipped.
	 */
	public void setVariable(long[] logValues,int color)
	{
		if (m_gr == null) initializePixels();
		for (int j = 0; j < logValues.length; j++)
		{
			long v = logValues[j];
			if (v >= 0L)
				m_img.setRGB(gx + j,gy - (int)v,color);
		}
	}
	
	/**
	 * Long.MIN_VALUE marks a missing sample: nothing is drawn and the next value starts
	 * unconnected. v is the value relative to the zero line, so gy-v-m_zeroPoint is the value's
	 * own row, gy-value.
	 */
	public void setVariable(long[] logValues,int color,boolean lineMode)
	{
		if (m_gr == null) initializePixels();
		final int NOVAL = Integer.MIN_VALUE;
		int prev = NOVAL,v;
		int previdx = -1;
		long prevt = -1;
		m_gr.setColor(new Color(color));
		for (int j=0; j<logValues.length; j++)
		{
			long logValue  = logValues[j];
			
			if (logValues[j] == Long.MIN_VALUE)
			{
				prev = NOVAL;
				continue;
			}
			
			v = (int)logValue-m_zeroPoint;

			// Bar mode draws a vertical line from the zero row to the value's row; for example,
			// zero point 25 and value 60 give v 35, drawn from gy-25 to gy-60.
			if (lineMode)
			{
				setVertLineFast(gx+j,gy-m_zeroPoint,-1 * v);
			}
			else
			{
				// Line mode joins each column to the previous value with a vertical segment. It
				// does so only when the previous value was present and its magnitude is below
				// limit; otherwise it draws just a dot at the value.
				if (prev != NOVAL && Math.abs(prev) < limit)
				{
					if (prev < v)
					{
						setVertLineFast(gx+j,gy-v-m_zeroPoint,v-prev);
					}
					else if (prev == v)
					{
						setVertLineFast(gx+j,gy-v-m_zeroPoint,1);
					}
					else if (prev > v)
					{
						// For a falling value the segment starts one row below the previous row;
						// with prev 30, v 10 and zero point 0 it runs from gy-29 to gy-9. When v
						// is 0 the length drops by one, so the segment ends on the zero row.
						int prevv = prev;
						prevv -= v;
						if (v == 0) prevv--;
						setVertLineFast(gx+j,gy-prev+1-m_zeroPoint,prevv);
					}
				}
				else
				{
					setVertLineFast(gx+j,gy-v-m_zeroPoint,1);
				}
				prev = v;
			}
		}
	}

	/**
	 * Creates a 128 by 128 image and its Graphics2D. setVariable lays out only while m_gr is null,
	 * so later setVariable calls draw on this image without running initializePixels.
	 */
	public void preLoad()
	{
		this.m_img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
	    try {
	    	m_gr = m_img.createGraphics();
	    }
	    catch (Exception e) 
	    {
	    	AppLog.logln("   Cannot create Graphics:"+e.getMessage());
	    }
	    catch (Throwable t)
	    {
	    	AppLog.logln("   Cannot create Graphics:"+t.getMessage());
	    }		
	}
	
	/**
	 * Builds the layout and the static parts of the chart. The left margin is m + SPACE_TOP + font
	 * height + six glyph widths + SPACE0 + SPACE1 + 1; with a 6x10 font that gives gx 68 and width
	 * gx+interval+23. The baseline gy sits limit+15 from the top, with the label band below it;
	 * limit 100 and font height 10 give gy 115 and height 137.
	 */
	private void initializePixels()
	{
		m_normalStroke = new BasicStroke();
		float[] dashptn = {1.0f,2.0f};
		m_dottedStroke = new BasicStroke(1,BasicStroke.CAP_SQUARE,
										 BasicStroke.JOIN_MITER,
				                         10.0f,dashptn,0.0f);
		final int m = 2;  
		
        final int SPACE_TOP = 8; 		
		
        final int SPACE0 = 4; 

        final int SPACE1 = 7; 
        
		final int SPACE2 = 20;   
		
		final int SPACE3 = 12; 
		
		final int SPACE4 = 5;
		
		final int SPACE5 = 5;
		
		final int SPACEX = 6;
		
		int spaceLeft = 0;
		
	    int endHband = spaceLeft;
	    spaceLeft += fontJpeg.getHeight();
	    
		spaceLeft += SPACEX * fontJpeg.getWidth();
		
		// The zero point is computed here from the min and max set earlier and stays fixed for
		// this image.
		m_zeroPoint = computeZeroPoint();
		
		spaceLeft += SPACE0;

		gx = m + SPACE_TOP + spaceLeft + SPACE1 + 1;

		spaceLeft += 0;   

		int spaceRight = SPACE2;

		width = gx + interval + 1 + spaceRight + m;

		int CO0 = SPACE3;  
		
		int CO1 = 1;  
		
		int CO2 = SPACE4 + fontJpeg.getHeight() + SPACE5;
		
		gy = m + CO0 + CO1 + limit;  
		
		height = gy + CO2 + m;
		
		this.m_img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	    try {
	    	m_gr = m_img.createGraphics();
	    }
	    catch (Exception e) 
	    {
	    	AppLog.logln("   Cannot create Graphics:"+e.getMessage());
	    }
	    catch (Throwable t)
	    {
	    	AppLog.logln("   Cannot create Graphics:"+t.getMessage());
	    }
	  
    	// The background fill covers the whole image first, because every later step only paints
    	// over it.
    	m_gr.setColor(new Color(m_bgColor));
	    m_gr.fillRect(0,0,width,height);
	    
	    // the title is drawn vertically, centered along the image height
	    if (title != null)
	    {
	    	int titleWidth = fontJpeg.getWidth()*title.length();
	    	// Example: height 137 and a 10-glyph title 60 px wide give a start of 38.
	    	int titlePos = (height - titleWidth)/2;
	    	fontJpeg.setPixels(this.title,m_titleColor,m_img,width,
	    			m+SPACE_TOP,titlePos,true);
	    }
	    
	    // The frame has horizontal lines at the top (gy-limit) and at the baseline gy, both
	    // interval+2 long from gx-1. Its vertical sides at gx-1 and gx+interval cover the limit
	    // rows above the baseline.
	    m_gr.setColor(new Color(m_axisColor));
	    setHorizLineFast(gx-1,gy-limit,interval+2);
	    setVertLineFast(gx-1,gy-limit+1,limit);
	    setHorizLineFast(gx-1,gy,interval+2);
	    setVertLineFast(gx + interval,gy - limit + 1,limit);
	    	    
	    // Y labels come from entries 0..4 of m_gridY, index 0 at the baseline and 4 at the top,
	    // spaced limit/4 apart (limit 100 gives rows 0, 25, 50, 75, 100). A label longer than 8
	    // characters becomes its first 7 plus "..". Each label is right-aligned to end SPACE1
	    // pixels left of the axis and centred on its tick.
	    if (m_gridY != null)
	    {
	    	int ntick = 4;
	    	int dY    = limit/ntick;
	    	for (int j = 0; j <= ntick; j++)
	    	{
	    		int y = j*dY;
	    		
				String vs = (String)m_gridY.get(j);
				if (vs != null && vs.length() > 8)
				{
					vs = vs.substring(0,7)+".."; 
				}
				if (vs != null && vs.length() != 0)
				{
					int vwidth = vs.length() * fontJpeg.getWidth();
					int vx = gx-1-SPACE1-vwidth;
					int vy = gy-y-fontJpeg.getHeight()/2;
					fontJpeg.setPixels(vs,m_labelColor,m_img,width,vx,vy,false);
				}
	    	}
	    }
	    
	    // m_gridX holds pairs: an Integer pixel offset from gx at each even index, followed by its
	    // String label. Each label is centred on its offset below the baseline.
	    if (m_gridX != null)
	    {
	    	final int y = gy + SPACE4 + 1;
	    	
	    	for (int i = 0; i < m_gridX.size(); i += 2)
	    	{
	    		String gridx = (String)m_gridX.get(i+1);
	    		if (gridx != null && gridx.length() != 0)
	    		{
	    			int w = gridx.length()*fontJpeg.getWidth();
	    			int offset = ((Integer)m_gridX.get(i)).intValue();
	    			fontJpeg.setPixels(gridx,m_labelColor,m_img,width,gx+offset-w/2,
	    					y,false);
	    		}
	    	}
	    }
	}
	
	/**
	 * Places value 0 at the same fraction of limit as it has within [min,max]; for example, min
	 * -50, max 150 and limit 100 give 0.25, so 25 pixels. A range not containing 0 clamps to 0 or
	 * limit (min 10, max 110 gives -10, clamped to 0), and an empty range returns 0.
	 */
	private int computeZeroPoint()
	{
		if (m_maxValue - m_minValue == 0) return 0;
		
		double zeropos = ((double)m_minValue * -1)/((double)m_maxValue - (double)m_minValue); 
		long z = (long)((double)limit * zeropos);
		if (z < 0) z = 0; else if (z > limit) z = limit;
		return (int)z;
	}
	
	/**
	 * Needs initializePixels to have run, since it switches between the strokes made there. It
	 * draws dotted lines at the three inner quarter rows and short solid ticks on both sides at
	 * all five quarter rows. A solid zero line follows only when it lies strictly inside the plot.
	 * Then come x ticks and dotted verticals at the m_gridX offsets, and finally solid
	 * period-colour lines at each offset in period.
	 */
	public void drawGrid(int color)
	{
		m_gr.setColor(new Color(color));
		m_gr.setStroke(m_dottedStroke);
		for (int i = 1; i < 4; i++)
		{
			int y = gy - i*(limit/4);
			setHorizDottedLineFast(gx,y,interval);
		}	
		m_gr.setStroke(m_normalStroke);
		for (int i = 0; i <= 4; i++)
		{
			int y = gy - i*(limit/4);
			setHorizLineFast(gx-3,y,4);
			setHorizLineFast(gx+interval-2,y,4);
		}

		if (m_zeroPoint > 0 && m_zeroPoint < limit)
		{
			setHorizLineFast(gx,gy-m_zeroPoint,interval);
		}

		if (m_gridX != null)
		{
			for (int i = 0; i < m_gridX.size(); i += 2)
			{
				int offset = ((Integer)m_gridX.get(i)).intValue();
				setVertLineFast(gx+offset,gy-1,4);
			}

			m_gr.setStroke(m_dottedStroke);
			for (int i = 0; i < m_gridX.size(); i += 2)
			{
				int offset = ((Integer)m_gridX.get(i)).intValue();
				setVertDottedLineFast(gx+offset,gy-limit+1,limit);				
			}
			m_gr.setStroke(m_normalStroke);
		}
		
		m_gr.setColor(new Color(m_periodColor));
		for (int i = 0; i < period.size(); i++)
		{
			int pv = ((Integer)period.get(i)).intValue();
			
			setVertLineFast(gx+pv,gy-limit+1,limit);
		}
	}
	
	private void setHorizLine(int color,int xpos,int ypos,int dXpos)
	{
		m_gr.setColor(new Color(color));
		m_gr.drawLine(xpos,ypos,xpos+dXpos,ypos);
	}

	private void setHorizLineFast(int xpos,int ypos,int dXpos)
	{
		m_gr.drawLine(xpos,ypos,xpos+dXpos,ypos);
	}

	private void setVertLine(int color,int xpos,int ypos,int dYpos)
	{
		m_gr.setColor(new Color(color));
		m_gr.drawLine(xpos,ypos,xpos,ypos+dYpos);
	}

	private void setVertLineFast(int xpos,int ypos,int dYpos)
	{
		m_gr.drawLine(xpos,ypos,xpos,ypos+dYpos);
	}

	private void setHorizDottedLine(int color,int xpos,int ypos,int dXpos)
	{
		m_gr.setStroke(m_dottedStroke);
		m_gr.setColor(new Color(color));
		m_gr.drawLine(xpos,ypos,xpos+dXpos,ypos);
		m_gr.setStroke(m_normalStroke);
	}

	/**
	 * Makes the same call as setHorizLineFast; the dotted look comes only from the stroke the
	 * caller has already set, as drawGrid does.
	 */
	private void setHorizDottedLineFast(int xpos,int ypos,int dXpos)
	{
		m_gr.drawLine(xpos,ypos,xpos+dXpos,ypos);
	}
	
	private void setVertDottedLine(int color,int xpos,int ypos,int dYpos)
	{
		m_gr.setStroke(m_dottedStroke);
		m_gr.setColor(new Color(color));
		m_gr.drawLine(xpos,ypos,xpos,ypos+dYpos);
		m_gr.setStroke(m_normalStroke);
	}

	private void setVertDottedLineFast(int xpos,int ypos,int dYpos)
	{
		m_gr.drawLine(xpos,ypos,xpos,ypos+dYpos);
	}
	
	/**
	 * Any existing file is deleted first. An IOException is logged rather than thrown, a null file
	 * is ignored, and the stream is closed in finally even when encoding fails.
	 */
	public void save(File f)
	{
		if (f == null) return;
		f.delete();
		try
		{
			FileOutputStream out = new FileOutputStream(f);
			try
			{
		
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
			
			JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(m_img);
			param.setQuality(0.75f,false);
			encoder.setJPEGEncodeParam(param);
			encoder.encode(m_img);
			
			}
			finally
			{
				out.close();
			}
		}
		catch(IOException e)
		{
			AppLog.logln("Exception while save JPG:"+e.getMessage());
		}
	}	
	
	/**
	 * Closing the buffered wrapper flushes the encoded bytes into out. Closing a
	 * ByteArrayOutputStream has no effect, so its contents stay readable. Exceptions propagate to
	 * the caller.
	 */
	public void save(ByteArrayOutputStream out) throws IOException
	{
		BufferedOutputStream bout = new BufferedOutputStream(out);
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(bout);
		
		JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(m_img);
		param.setQuality(0.75f,false);
		encoder.setJPEGEncodeParam(param);
		encoder.encode(m_img);
		
		bout.close();
	}
	
	/**
	 * These values are read only by initializePixels, so this must be called before the first
	 * setVariable to affect the zero line.
	 */
	public void setMinMaxValues(long min,long max)
	{
		m_minValue = min;
		m_maxValue = max;
	}

	/**
	 * Draws an arrowhead at the right end of the baseline. Rows y, y±1, y±2 and y±3 start at
	 * gx+interval-2 with lengths 6, 5, 3 and 2, forming a triangle that points right.
	 */
	public void drawTimelineArrow()
	{
		m_gr.setColor(new Color(m_periodColor));
		
		int x = gx + interval - 2;
		int y = gy;
		
		setHorizLineFast(x,y,6);
		
		
		setHorizLineFast(x,y-1,5);
		setHorizLineFast(x,y+1,5);
		setHorizLineFast(x,y+2,3);
		setHorizLineFast(x,y-2,3);
		setHorizLineFast(x,y+3,2);
		setHorizLineFast(x,y-3,2);
	}
}
