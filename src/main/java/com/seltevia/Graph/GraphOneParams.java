package com.seltevia.Graph;

/**
 * Class used for trasporting graph specific parameters between classes.
 */
public class GraphOneParams
{
	public String    m_description     = "";
	
	/**
	 * The update peroid.
	 */
	 public int		m_period    		= 10000;
	 
	 /**
	  * When true, the scheduler refreshes the graph images right after each data load.
	  */
	 public boolean	m_refreshType	= true;
	 
	/**
	 * The background color.
	 */	 
	public int		m_bgColor   		= 0xfcfcfc;
	
	/**
	 * The axis color.
	 */
	public int		m_axisColor     = 0x000000;
	
	/**
	 * The grid color.
	 */
	public int		m_gridColor     = 0x000000;
	
	/**
	 * The color of the value dividers.
	 */
	public int		m_divideColor 	= 0xe00000;
	
	/**
	 * The visibility of the grids.
	 */
	public boolean	m_gridVisibility 	= true;
	
	/**
	 * The label font.
	 */
	public String	m_labelFont      = "font.bdf";
	
	/**
	 * The label color.
	 */
	public int		m_labelColor     = 0x000000;

	/**
	 * The axis label font.
	 */
	public String	m_axisLabelFont      = "font.bdf";
	
	/**
	 * The axis label color.
	 */
	public int		m_axisLabelColor     = 0x000000;
	
	/**
	 * The number of samples.
	 */
	public int m_samples = 360;
	
	/**
	 * The Y value size limit.
	 */
	public int m_yValueSizeLimit = 101;
	
	public int	m_yAxisDivider = -1;
	
	public String m_yLabel = null;
	
	/**
	 * The Y axis bounds.
	 */
	public long m_minY = 0;
	/**
	 * Long.MIN_VALUE is below every other long, so by default m_maxY starts below m_minY.
	 */
	public long m_maxY = Long.MIN_VALUE;
	
	public int m_build = -1;
	
	public boolean m_localTemplate = false;
	
	/** 
	 * These define the set of data points which will be
	 * plotted.
	 */
	public int  m_upperPercentil = 100;
	/**
	 * The defaults 0 and 100 take in the whole set of data points.
	 */
	public int  m_lowerPercentil = 0;
	
	/**
	 * Creates a new copy of the params from this group. 
	 */
	public GraphOneParams createCopy()
	{
		// Starts from the defaults, so any field not assigned below keeps its default value. Every
		// field is a primitive or an immutable String, so changes to the copy never reach this
		// object.
		GraphOneParams copy = new GraphOneParams();
		
		copy.m_description = m_description;
		copy.m_period = m_period;
		copy.m_refreshType = m_refreshType;
		copy.m_bgColor = m_bgColor;
		copy.m_axisColor = m_axisColor;
		copy.m_gridColor = m_gridColor;
		copy.m_divideColor = m_divideColor;
		copy.m_gridVisibility = m_gridVisibility;
		copy.m_labelFont = m_labelFont;
		copy.m_labelColor = m_labelColor;
		copy.m_axisLabelFont = m_axisLabelFont;
		copy.m_axisLabelColor = m_axisLabelColor;
		copy.m_samples = m_samples;
		copy.m_yValueSizeLimit = m_yValueSizeLimit;
		copy.m_yAxisDivider = m_yAxisDivider;
		copy.m_yLabel = m_yLabel;	
		copy.m_minY = m_minY;
		copy.m_maxY = m_maxY;
		copy.m_build = m_build;
		copy.m_localTemplate = m_localTemplate;
		copy.m_upperPercentil = m_upperPercentil;
		copy.m_lowerPercentil = m_lowerPercentil;
		
		return copy;	
	}
}
