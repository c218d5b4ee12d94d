/*
 * Renders a GraphOne's variables into a chart image file and builds the file names for such images
 * under the manager's image location and a per-user directory. createImage drives the work:
 * prepareGraphValues gathers each variable's series for one log type, clips them to percentiles
 * and finds shared bounds; roundValues widens those bounds and rescales values to 0..100; then the
 * X time grid, Y labels and period dividers are built and handed to GraphJpeg, which saves the
 * file. The fields m_min, m_max, m_last, m_maxLength and m_currRound carry state between these
 * steps, so calls on one instance must follow that order. Long.MIN_VALUE marks a missing sample
 * throughout.
 */
package com.seltevia.Graph;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class GraphImageProcessor
{
	public static final String DIR_IMAGES = "graphs";
	public static final String EXT_IMAGE = "jpg";
        
        public static final String OLDEXT_IMAGE = "gif";
	
	private static final char SEPARATOR = '_';
        
        private long m_max;//max value which was found in all variables	
        private long m_min;//min value which was found in all variables	
        private long m_average;
        private int m_logType;   //1 - 5 minutes
	/**
	 * Number of sample slots across the X axis: the larger of the graph's configured sample count
	 * and the longest log. Used as the drawing width and to place grid ticks.
	 */
	private int m_maxLength;
	/**
	 * The newest timestamp among all variables' logs; it is the right edge of the X axis, and the
	 * left edge is m_last minus m_maxLength sample periods.
	 */
	private long m_last;//last time added to the graph 

	/**
	 * Only decides which weekday label marks a week divider in createPeriodGrid for log type 4.
	 */
	private int m_firstDayInWeek = Calendar.SUNDAY;

	/**
	 * Creates a new instance of GraphImageProcessor
	 */
	public GraphImageProcessor()
	{
		// The font is looked up on the classpath first, then in the working directory. A failure
		// is only printed, so the object is still built without a font.
		InputStream in = null;
		try
		{
			in = openFromResource("com/seltevia/Graph/font.bdf");
			if (in == null)
				in = openFromApplicationsRoot("font.bdf");
			if (in == null)
				throw new IOException("Cannot found the font file named font.bdf");
			// The stream is closed in the finally block as soon as preLoad returns, whether or not
			// loading succeeded.
			GraphJpeg.setFontFile(in);
			(new GraphJpeg()).preLoad();
		}
		catch (IOException io)
		{
			System.err.println(io.getMessage());
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException ioe)
				{
				}
			}
		}
	}

	/**
	 * The reallyOld flag is passed on as useMasterLocation.
	 */
	public String getImageName(GraphOne graph, int logType, boolean reallyOld)
	{
		return getImageName(graph.getGraphManager(), graph.getUser(),
				graph.getGraphID(), logType, reallyOld);
	}
        

	/**
	 * getImageName
	 * @param manager
	 * @param user
	 * @param graphID
	 * @param logType time interval
	 * @param useMasterLocation
	 * @return Full filename   
	 */
        
	public String getImageName(GraphManager manager, String user, String graphID, 
					int logType, boolean useMasterLocation)
	{
		// This path is only used to make sure the user's directory exists; the returned name is
		// assembled separately below from the same parts.
		String path = null;
		if (useMasterLocation && manager.getImgMasterLocation() != null)
		{
			path = manager.getImgMasterLocation() + File.separator + manager.getImageLocation();
		}
		else
		{
			path = manager.getImageLocation();
		}

		// mkdir creates only the last level, so if the image location itself is missing, creation
		// fails and null is returned.
		File dir = new File(path, user);
		if (!dir.exists())
		{
			if (!dir.mkdir())
			{
				System.err.println("cannot create directory " + dir.getPath());
				return null;
			}
		}

		// Example: master "/m", location "graphs", user "bob", graph "g1" gives
		// "/m/graphs/bob/g1_<ext>.jpg", where <ext> comes from GraphManager.getExtension(logType).
		StringBuffer s = new StringBuffer();		

		if (useMasterLocation && manager.getImgMasterLocation() != null)
		{
			s.append(manager.getImgMasterLocation());
			s.append(File.separator);
		}
		s.append(manager.getImageLocation());
		s.append(File.separator);
		s.append(user);
		s.append(File.separator);
		s.append(getShortImageName(manager, graphID, logType));

		return s.toString();
	}
	
	/**
	 * getImageName_Relative
	 * @param graph   
	 * @param logType time interval
	 * @return String
	 */
	public String getImageName_Relative(GraphOne graph, int logType)
	{
		// Unlike getImageName, the master location is always used when it is set. It is used to
		// create the directory, but the returned path leaves it out, so the result is relative to
		// the master root.
		GraphManager manager = graph.getGraphManager();
		String user = graph.getUser();
		String path = null;
		if (manager.getImgMasterLocation() != null)
		{
			path = manager.getImgMasterLocation() + File.separator + manager.getImageLocation();
		}
		else
		{
			path = manager.getImageLocation();
		}

		File dir = new File(path, user);
		if (!dir.exists())
		{
			if (!dir.mkdir())
			{
				System.err.println("cannot create directory " + dir.getPath());
				return null;
			}
		}

		StringBuffer s = new StringBuffer();
		s.append(manager.getImageLocation());
		s.append(File.separator);
		s.append(user);
		s.append(File.separator);
		s.append(getShortImageName(graph, logType));
		return s.toString();
	}
	
	/**
	 * getShortImageName
	 * @param graph
	 * @param logType time interval
	 * @return filename without directory
	 */
	public String getShortImageName(GraphOne graph, int logType)
	{
		graph.getGraphManager();
		// Name format: graph ID, '_', the log type's extension, then ".jpg".
		StringBuffer s = new StringBuffer();
		s.append(graph.getGraphID());
		s.append(SEPARATOR);
		s.append(GraphManager.getExtension(logType));
		s.append('.');
		s.append(EXT_IMAGE);

		return s.toString();
	}
	
	/**
	 * getShortImageName
	 * @param manager
	 * @param graphID
	 * @param logType time interval
	 * @return filename without directory
	 */
	public String getShortImageName(GraphManager manager, String graphID, int logType)
	{
		StringBuffer s = new StringBuffer();
		s.append(graphID);
		s.append(SEPARATOR);
		s.append(GraphManager.getExtension(logType));
		s.append('.');
		s.append(EXT_IMAGE);

		return s.toString();
	}

	/**
	 * get20ImageName
	 * @param graph
	 * @param good
	 * @param logType time interval
	 * @return full filename
	 */
	public String get20ImageName(GraphOne graph, String good, int logType)
	{
		// Builds a flat name in the image location with no per-user directory: user, '_', good,
		// '_', extension, ".gif".
		StringBuffer s = new StringBuffer();
		GraphManager manager = graph.getGraphManager();
		s.append(manager.getImgMasterLocation());
		s.append(File.separator);
		s.append(manager.getImageLocation());
		s.append(File.separator);
		s.append(graph.getUser());
		s.append(SEPARATOR);
		s.append(good);
		s.append(SEPARATOR);
		s.append(GraphManager.getExtension(logType));
		s.append('.');
		s.append(OLDEXT_IMAGE);

		return s.toString();
	}

	/**
	 * imageExist
	 * @param graph
	 * @param logType
	 * @return
	 */
	public boolean imageExist(GraphOne graph, int logType)
	{
		// A null name, which comes from a failed directory creation, counts as no image.
		String fn = getImageName(graph, logType, true);
		if (fn == null)
		{
			return false;
		}
		else
		{
			File f = new File(fn);
			return f.exists();
		}
	}
        
	public static SimpleDateFormat m_dateFormatter = new SimpleDateFormat("MM.dd.yyyy HH:mm:ss");
	/**
	 * Returns the written file's path, or null when there is nothing to draw or no directory. The
	 * steps must run in this order: prepareGraphValues sets the bounds, overrides and rounding
	 * change them, and only then are the Y labels built from the final bounds.
	 */
	public String createImage(GraphOne graph, int logType) 
						throws IOException
	{
		String fn = null;
		Vector v = prepareGraphValues(graph, logType);
		if (v==null)
		{
			return null; //nothing to draw
		}
		fn = getImageName(graph, logType, true);
		if (fn == null)
		{
			return fn;
		}
		//////////////////////////////////////////////////////
		//if params applied to the graph, than it renders
		//not full graph to image as it done in function
		//prepareGraphValues
		//it such case values lover than (upper) lowerpercentil value
		//and higher than (upper) highpercentil value will not appers
                //////////////////////////////////////////////////////

		if (graph.getMaxY() != 0 && graph.getMaxY() != Long.MIN_VALUE)
		{
			m_max = graph.getMaxY(); //length of Y
		}
		// As in the max check, 0 or Long.MIN_VALUE from the graph means no fixed bound, and the
		// computed one is kept.
		if (graph.getMinY() != 0 && graph.getMinY() != Long.MIN_VALUE)
		{
			m_min = graph.getMinY(); //length of Y
		}

		roundValues(v); //here, max and min may be modified

		graph.getGraphManager();

		GraphJpeg g = new GraphJpeg();
		g.setTitle(graph.getYLabel());
		g.setLimit(101);
		g.setInterval(m_maxLength);
		g.setBgColor(graph.getParams().m_bgColor);

		// gridX must be built before createPeriodGrid, which scans its labels to find the divider
		// positions.
		Vector gridX = createVerticalGrid(graph, logType);
		Vector gridY = createHorizGrid(graph);
		Vector gridPeriod = createPeriodGrid(graph, logType, gridX); 

		g.setMinMaxValues(m_min, m_max);
		g.setGridX(gridX);
		g.setGridY(gridY);
		g.setPeriod(gridPeriod);
		g.setAxisColor(graph.getParams().m_axisColor); 
		g.setLabelColor(graph.getParams().m_axisLabelColor);
		g.setTitleColor(graph.getParams().m_labelColor);
		g.setPeriodDividerColor(graph.getParams().m_divideColor);

		Vector variables = graph.getAllVariables();
		// v was filled in graph.get(i) order, so index i of v is assumed to match index i of
		// getAllVariables. The last argument is true only for the first variable, and only when
		// there is more than one.
		for (int i = 0; i < variables.size(); i++)
		{
			GraphValuesLong gr = (GraphValuesLong) v.get(i);
			GraphVariable var = (GraphVariable)variables.get(i);
			g.setVariable(gr.values, var.getColor(), i == 0 ? 
							(variables.size() > 1) : false); 
		}

		if (graph.getParams().m_gridVisibility)
		{
			g.drawGrid(graph.getParams().m_gridColor);
		}
		g.drawTimelineArrow();

		File f = new File(fn);
		g.save(f);
		return fn;
	}

	/**
	 * Returns a flat list of pairs: an Integer X pixel, then its label String ("" when the tick is
	 * unlabeled). Ticks fall on calendar-rounded times between the left edge minTotal and m_last.
	 */
	private Vector createVerticalGrid(GraphOne graph, int logType)
	{
		Vector gridX = new Vector(48); //max size of grid
		
		long periodTemp = graph.getPeriod(logType); //ms
		long periodTotal = m_maxLength * periodTemp; //ms
		long minTotal = m_last - periodTotal;

		long gridPeriod = m_horizGridPeriod[logType]; //ms
		// For log type 6 the real step is one calendar month (see nextGridTime), so gridPeriod
		// only sets the tick estimate and the start offset here.
		int x = (int)(periodTotal / gridPeriod);
		int offset = m_maxLength / x; //in pixels

		//faster is calc grid points from start of chart + offset
		//but for daily grid scale we must catch everi 24 hour
		//but very slowly or more precisly in
		Calendar mytime = Calendar.getInstance();
		// Starting one grid period before the left edge and rounding down makes sure the first
		// tick at or after minTotal is not skipped; earlier ticks are filtered out by the check
		// below.
		mytime.setTime(new Date(minTotal - gridPeriod));
		long currentElement = getRoundTime(mytime, logType); //start of row
		while (currentElement <= m_last)
		{
			// The pixel is proportional to the time offset. Example: width 288, span 24 h, a tick
			// 6 h after minTotal gives 288/24h * 6h = 72.
			if (currentElement >= minTotal)
			{
				//mytime point on first grid point
				int xPos = (int)(((float)m_maxLength / (m_last - minTotal))
						* (currentElement - minTotal));				
				gridX.add(new Integer(xPos));

				// getRoundTime and nextGridTime leave mytime at currentElement, so the label is
				// read from the tick's own time.
				String str = getStringForGrid(mytime, logType);
				if (str != null)
				{
					gridX.add(str);
				}
				else
				{
					gridX.add(""); //that mens that not all points labeled
				}
			}
			currentElement = nextGridTime(currentElement, mytime, 
										  logType, gridPeriod);
		} 
		return gridX;
	}
	
	/**
	 * Returns the X pixels where period divider lines go. For every type except 5 they are picked
	 * from gridX by matching the label that starts a new day, week or year.
	 */
	private  Vector createPeriodGrid(GraphOne graph, int logType, Vector gridX)
	{
		Vector v = new Vector();
		if (logType == 1 || logType == 2)
		{
			for (int i=1; i < gridX.size(); i+=2)
			{
				String str = (String)gridX.get(i);
				// With 10-minute ticks from a 5-minute-rounded start, the first tick after
				// midnight is "0:00" or "0:05", and the "0:0" prefix matches either one. Unlabeled
				// ticks are "", which never match.
				if (str.startsWith("0:0") || str.equalsIgnoreCase("24:00"))
				{
					v.add(gridX.get(i - 1));
				}
			}
			return v;
		}
		else if (logType == 3)
		{
			for (int i=1; i < gridX.size(); i+=2)
			{
				String str = (String)gridX.get(i);
				// Hour labels are only even hours, so "0" is the first tick of each day.
				if (str.equalsIgnoreCase("0"))
				{
					v.add(gridX.get(i - 1));
				}
			}
			return v;
		}
		else if (logType == 4)
		{
			// The week starts on the day chosen in setFirstDayOfWeek.
			String s = "Sun";
			if (m_firstDayInWeek == Calendar.MONDAY)
			{
				s = "Mon";
			}

			for (int i=1; i < gridX.size(); i+=2)
			{
				String str = (String)gridX.get(i);
				if (str.equalsIgnoreCase(s))
				{
					v.add(gridX.get(i - 1));
				}
			}
			return v;
		}
		else if (logType == 6)
		{
			for (int i=1; i < gridX.size(); i+=2)
			{
				String str = (String)gridX.get(i);
				if (str.equalsIgnoreCase("Jan"))
				{
					v.add(gridX.get(i - 1));
				}
			}
			return v;
		}
		else if (logType == 5)
		{
			// Monthly divider for weekly charts: a single line at the first of the month that
			// contains m_last, added only if that moment falls inside the visible span.
			long periodTemp = graph.getPeriod(logType); //ms
			long periodTotal = m_maxLength * periodTemp; //ms
			long minTotal = m_last - periodTotal;

			Calendar mytime = Calendar.getInstance();
			mytime.setTime(new Date(m_last));
			mytime.set(Calendar.DAY_OF_MONTH, 1);
			long currentElement = mytime.getTime().getTime();
			if (currentElement >= minTotal && currentElement <= m_last)
			{
				int xPos = (int)(((float)m_maxLength / (m_last - minTotal))
							* (currentElement - minTotal));				
				v.add(new Integer(xPos));
			}
			return v;
		}

		//not periods
		return v; 
	}
	
	/**
	 * Makes five Y labels at m_min and at each quarter step up to m_max. m_currRound is reset here
	 * because the first label sets the precision for the rest.
	 */
	private Vector createHorizGrid(GraphOne graph)
	{
		//create grid labels
		m_currRound = 5;
		long divider = graph.getYAxisDivider() ;
		BigInteger diff = BigInteger.valueOf(m_max).subtract(BigInteger.valueOf(m_min));
		// A negative divider from the graph means pick one from the value span. Example: span
		// 2,000 gives KILO, so 500 shows as "0.5k".
		if(divider < 0) {
		   divider = getDivider(diff);
		}

		Vector gridY = new Vector(5);
		gridY.add(getLabelValue(m_min, divider, 0));
		// A double division keeps fractional quarter steps; for example a span of 10 gives steps
		// of 2.5.
		double part = (diff.doubleValue()) / 4;
		for (int i = 1; i <= 4; i++)
		{			
			double h = m_min + part * i;
			String label = getLabelValue(h, divider, i);
			gridY.add(label);
		}

		return gridY; 
	}

	private static long KILO = 1000; // 10^3
	private static long MEGA = KILO * 1000; // 10^6
	private static long GIGA = MEGA * 1000; // 10^9
	private static long TERRA = GIGA * 1000; // 10^12
	/**
	 * Returns the largest of 10^12, 10^9, 10^6, 10^3 that is not greater than v, or 1. Example:
	 * 2,500,000 gives MEGA.
	 */
	public long getDivider(BigInteger v) {
           long div = 1;
           if (v.compareTo(BigInteger.valueOf(TERRA)) >=0) {
               div = TERRA;       // 10^12
           } else if (v.compareTo(BigInteger.valueOf(GIGA)) >=0) {
               div = GIGA;         // 10^9
           } else if (v.compareTo(BigInteger.valueOf(MEGA)) >=0) {
               div = MEGA;   // 10^6
           } else if (v.compareTo(BigInteger.valueOf(KILO)) >=0) {
               div = KILO;   // 10^3
           }
           return div;
        }
        /**
         * Scales the value by the divider, then multiplies it up by powers of ten until it reaches
         * 10^m_currRound, rounds, and divides back, which keeps about m_currRound significant
         * digits. Example: value 500, divider 1000, m_currRound 2: h1 goes 0.5, 5, 50, 500 with m1
         * 1000, giving 0.5 and then "0.5k".
         */
        public String getLabelValue(double value, double divider, int i) {
              double h1 = value/divider; //for ex. 1.234
              int m1 = 1;
              // A value too small for the divider falls back one unit. Example: 50 with KILO gives
              // 0.05, which becomes 50 with divider 1, so no suffix is added.
              while(Math.abs(h1) < .1 && h1 != 0) {
                   h1 *= 1000;
                   divider /= 1000;
              }
              double h;
              int c = 1;
              double limit = Math.pow(10, m_currRound);
              while(Math.abs(h1) < limit && h1 != 0) {
                   m1 *= 10;
                   h1*=10;
                   c++;
              }
              // The first (lowest) label fixes the precision for the later ones. Example: value 0
              // leaves c at 1, so m_currRound becomes 2; it is capped at 6.
              if (i==0) {
                   m_currRound = c+1;
              }
              if (m_currRound > 6) {
                   m_currRound = 6;
              }
              h = (Math.round(h1));
              h = h/m1;
              String suff="";
              // The suffix only appears when the divider is still exactly one of the unit
              // constants, that is, when the small-value fallback above did not run.
              if(divider == KILO) {
                 suff = "k";
              } else if(divider == MEGA) {
                 suff = "M";
              } else if(divider == GIGA) {
                 suff = "G";
              } else if(divider == TERRA) {
                 suff = "T";
              }

              return roundString(Double.toString(h)+suff, 3);
        }
        /**
         * Only shortens scientific notation. It keeps the point and round-1 mantissa digits, then
         * the exponent and any suffix. Example: "1.23456E7k" with round 3 becomes "1.2E7k";
         * strings with no exponent come back unchanged.
         */
        private String roundString(String s, int round) {
             int e_pos = s.indexOf('E');
             if (e_pos<0) {
                  e_pos = s.indexOf('e');
             }
             if (e_pos<0) {
                  return s;
             }
             int d_pos = s.indexOf('.');
             if (d_pos<0 || e_pos - d_pos <= round ) {
                  return s;
             }
             if ( d_pos + round >= e_pos) {
                  return s;
             }
             return s.substring(0, d_pos + round) + s.substring(e_pos);
        }
	/**
	 * Truncates the given calendar in place to the start of the grid unit and returns that time.
	 * Each type falls through and clears every smaller field: 5-minute, 30-minute, hour, day,
	 * first day of the week (as the calendar defines it), first of the month. An unknown type
	 * gives 0.
	 */
	private long getRoundTime(Calendar mycal, int logType)
	{
		mycal.set(Calendar.MILLISECOND, 0);
		mycal.set(Calendar.SECOND, 0);

		if (logType == 1)
		{		
			mycal.set(Calendar.MINUTE, (mycal.get(Calendar.MINUTE) / 5 ) * 5);
			return mycal.getTime().getTime();
		}
		else if (logType == 2)
		{
			mycal.set(Calendar.MINUTE, (mycal.get(Calendar.MINUTE) / 30) * 30);
			return mycal.getTime().getTime();
		}

		mycal.set(Calendar.MINUTE, 0);
	
		if (logType == 3)
		{
			return mycal.getTime().getTime();
		}

		mycal.set(Calendar.HOUR_OF_DAY, 0);
	
		if (logType == 4)
		{
			return mycal.getTime().getTime();
		}

		// This uses the calendar's own first day of week, not m_firstDayInWeek.
		mycal.set(Calendar.DAY_OF_WEEK, mycal.getFirstDayOfWeek());

		if (logType == 5)
		{
			return mycal.getTime().getTime();
		}

		mycal.set(Calendar.DAY_OF_MONTH, 1);

		if (logType == 6)
		{
			return mycal.getTime().getTime();
		}
		return 0;
	}

	/**
	 * Advances both the returned time and mycal to the next tick. Types 1 to 5 add a fixed period;
	 * type 6 steps one calendar month. Any other type returns 0, which ends the caller's loop only
	 * if m_last is below 0.
	 */
	private long nextGridTime(long currTime, Calendar mycal, int logType, long gridPeriod)
	{
		if (logType >= 1 && logType <= 5)
		{
			currTime += gridPeriod;
			mycal.setTime(new Date(currTime));
			// Daily ticks are 24 fixed hours, so across a clock change they drift. Midnight before
			// a 25-hour day plus 24 h is 23:00, so an hour is added. Midnight before a 23-hour day
			// plus 24 h is 01:00, so an hour is taken off. Both land back on midnight.
			if (logType == 4)
			{
				if (mycal.get(Calendar.HOUR_OF_DAY) == 23) //stupid hack for summer/winter change
				{
					currTime += 1000 * 60 * 60;
					mycal.setTime(new Date(currTime));
				}
				if (mycal.get(Calendar.HOUR_OF_DAY) == 1) //stupid hack for summer/winter change
				{
					currTime -= 1000 * 60 * 60;
					mycal.setTime(new Date(currTime));
				}
			}
			return currTime;
		}
		// December wraps to January of the next year.
		if (logType == 6)
		{
			int m = mycal.get(Calendar.MONTH);
			if (++m > Calendar.DECEMBER)
			{
				int y = mycal.get(Calendar.YEAR);
				y++;
				mycal.set(Calendar.YEAR, y);
				m = Calendar.JANUARY;				
			}

			mycal.set(Calendar.MONTH, m);
			return mycal.getTime().getTime();			
		}
		return 0;
	}

	private int getTimeValueFor(long time, int logType,
						long gridPeriod)
	{
		Calendar mycal = Calendar.getInstance();

		if (logType == 1)
		{		
			mycal.setTime(new Date(time));
			return (mycal.get(Calendar.MINUTE) / 5) * 5;
		}
		else if (logType == 2)
		{
			mycal.setTime(new Date(time));
			return (mycal.get(Calendar.MINUTE) / 30) * 30;
		}	
		else if (logType == 3)
		{
			mycal.setTime(new Date(time));
			return mycal.get(Calendar.HOUR);
		}
		else if (logType == 4)
		{
			mycal.setTime(new Date(time));
			return mycal.get(Calendar.DAY_OF_WEEK);
		}
		else if (logType == 5)
		{
			mycal.setTime(new Date(time));
			return mycal.get(Calendar.WEEK_OF_YEAR);
		}
		else if (logType == 6)
		{
			mycal.setTime(new Date(time));
			return mycal.get(Calendar.MONTH);
		}		

		return 0;
	}

	/**
	 * Returns null for ticks that stay unlabeled and "?" for an unknown type. Example: type 1 at
	 * 9:05 gives "9:05".
	 */
	private String getStringForGrid(Calendar cal, int logType)
	{
		if (logType == 1)
		{		
			int hours = cal.get(Calendar.HOUR_OF_DAY);
			int mins = cal.get(Calendar.MINUTE);
			if (mins < 10)
			{
				return new StringBuffer()
						.append(Integer.toString(hours))
						.append(":0")
						.append(Integer.toString(
								mins)).toString();
			}
			else
			{
				return new StringBuffer()
						.append(Integer.toString(hours))
						.append(":")
						.append(Integer.toString(
								mins)).toString();
			}
		}
		else if (logType == 2)
		{
			int mins = cal.get(Calendar.MINUTE);

			// Half-hour ticks are left unlabeled, so only whole hours get text.
			if (mins == 30)
			{
				return null;
			}
			
			int hours = cal.get(Calendar.HOUR_OF_DAY);

			if (mins < 10)
			{
				return new StringBuffer()
						.append(Integer.toString(hours))
						.append(":0")
						.append(Integer.toString(
								mins)).toString();
			}
			else
			{
				return new StringBuffer()
						.append(Integer.toString(hours))
						.append(":")
						.append(Integer.toString(
								mins)).toString();
			}
		}	
		else if (logType == 3)
		{

			int hours = cal.get(Calendar.HOUR_OF_DAY);
			// Only even hours are labeled.
			if ((hours % 2) != 0)
			{
				return null;
			}
			return Integer.toString(hours);
		}
		else if (logType == 4)
		{
			switch (cal.get(Calendar.DAY_OF_WEEK))
			{
				case Calendar.SUNDAY : return "Sun";
				case Calendar.MONDAY : return "Mon";
				case Calendar.TUESDAY : return "Tue";
				case Calendar.WEDNESDAY : return "Wed";
				case Calendar.THURSDAY : return "Thu";
				case Calendar.FRIDAY : return "Fri";
				case Calendar.SATURDAY : return "Sat";			
			}
		}
		else if (logType == 5)
		{
			return new StringBuffer().append("Week ").append(
					Integer.toString(cal.get(Calendar.WEEK_OF_YEAR))).toString();
		}
		else if (logType == 6)
		{
			switch (cal.get(Calendar.MONTH))
			{
				case Calendar.JANUARY : return "Jan";
				case Calendar.FEBRUARY : return "Feb";
				case Calendar.MARCH : return "Mar";
				case Calendar.APRIL : return "Apr";
				case Calendar.MAY : return "May";
				case Calendar.JUNE : return "Jun";
				case Calendar.JULY : return "Jul";
				case Calendar.AUGUST : return "Aug";
				case Calendar.SEPTEMBER : return "Sep";
				case Calendar.OCTOBER : return "Oct";
				case Calendar.NOVEMBER : return "Nov";
				case Calendar.DECEMBER : return "Dec";
			}
		}
		return "?";

	}

	/**
	 * Returns one GraphValuesLong per variable, or null if the graph is empty or any variable's
	 * log has no values. As side effects it sets m_maxLength, m_last and the shared m_min/m_max,
	 * and stores each log's visible bounds.
	 */
	private Vector prepareGraphValues(GraphOne graph, int logType)
	{
		if (graph == null || graph.size() < 1)
		{
			return null;
		}
		Vector v = new Vector(graph.size());
		
		m_max = Long.MIN_VALUE;
		m_min = Long.MAX_VALUE;
		m_average = 0;
		m_last = 0;
		// Starts from the configured sample count and only grows if a log holds more entries.
		m_maxLength = graph.getParams().m_samples; //in most cases samples == size
		for (int i = 0; i < graph.size(); i++)
		{
			GraphVariable var = graph.get(i);
			GraphLog log = var.getLog(logType);
			GraphValuesLong gr = new GraphValuesLong();
			// The log is locked only while its values, size and last time are read, so the three
			// are consistent with each other.
			synchronized(log)
			{
				// use GraphLog directly to optimize speed
				if (var.isCounter())
				{
					gr.values = log.getDeltasLong(); 
				}
				else
				{
					gr.values = log.getValuesLong();
				}

				if (log.getSize() > m_maxLength) 
				{
					m_maxLength = log.getSize(); 
				}

				//search for m_last
				long logLast = log.getLastTime();
				if (logLast > m_last)
				{
					m_last = logLast;
				}
			}
			
			if (gr.values.length < 1)
			{
				return null;
			}
			
			// The bounds are reset before every computeMinMaxAvg call because that method only
			// widens them; here its return value is the count of present samples, which sizes the
			// filter array.
			m_max = Long.MIN_VALUE;
			m_min = Long.MAX_VALUE;
			int samples = computeMinMaxAvg(gr);
                                           		
			//sort values, apply percentile
			if (samples > 0 && (graph.getParams().m_upperPercentil < 100  || graph.getParams().m_lowerPercentil > 0))
			{
				//this calculations makes sence only if we will deal with results below 100%
				ValuesFilterElement[] arr = new ValuesFilterElement[samples];
				// Missing samples are left out of the array, so the percentile is taken only over
				// present values.
				samples = 0;//recount filtered array length
				for (int j = 0; j < gr.values.length; j++)
				{
					long value = gr.values[j];
					if (value == Long.MIN_VALUE)
					{
						continue;
					}
					arr[samples] = new ValuesFilterElement();
					arr[samples].m_origPosition = j;
					arr[samples].m_value = value;
					samples++;
				}
				
				applyFilter(arr, gr, graph.getParams().m_upperPercentil, graph.getParams().m_lowerPercentil);
                                   		
			}

			//after all for small smaples finding max and min
			m_max = Long.MIN_VALUE;
			// Recomputed after clipping so the stored visible bounds reflect the clipped series.
			// The current value is the last slot and may be Long.MIN_VALUE.
			m_min = Long.MAX_VALUE;
			computeMinMaxAvg(gr);
                                   	
			//set New Visible Max, min and curr
			long currVal = gr.values[gr.values.length - 1];//cur == last
			log.setVisibleMinMaxCurr(m_min, m_max, currVal);

			v.add(gr);
		}

		//search for min/max
		//work only with visible area
		m_max = Long.MIN_VALUE;
		// Only bounds reported by the logs are merged here. If none is usable, both stay at their
		// starting extremes, and the clamps below turn them into 0 and 0.
		m_min = Long.MAX_VALUE;
		
		for (int i = 0; i < graph.size(); i++)
		{
			GraphVariable var = graph.get(i);
			GraphLog log = var.getLog(logType);
			long vmax = log.getVisibleMax();
			if (vmax != Long.MIN_VALUE && vmax > m_max)
			{
				m_max = vmax;
			}
			
			long vmin = log.getVisibleMin();
			if (vmin != Long.MIN_VALUE && vmin < m_min)
			{
				m_min = vmin;
			}
		}
		/////////////////////////////////////////////////////////////
		//workaround chart where Y < 0 is not displaied properly
		if (m_min > 0)
		{
			// Zero is always kept inside the range. Example: visible 20..80 becomes 0..80, and
			// -5..-1 becomes -5..0.
			m_min = 0;		
		}
		if (m_max < 0)
		{
			m_max = 0;		
		}		
		///////////////////////////////////////////////////////
		return v;
	}
                           	
	/**
	 * Widens m_max and m_min with every present value and returns how many values were present.
	 * The caller must reset the bounds first.
	 */
	private int computeMinMaxAvg(GraphValuesLong gr)
	{
		int sz = 0;
		for (int j = 0; j < gr.values.length; j++)
		{
			long value = gr.values[j];
			if (value == Long.MIN_VALUE)
			{
				continue;
			}

			sz++;
			if (value > m_max)
			{
				m_max = value;
			}
			if (value < m_min)
			{
				m_min = value;
			}
		}

		return sz;
	}

	/**
	 * Clips the series in place at the interpolated percentile values; missing samples are left
	 * alone. Example: values 10, 20, 30, 40, 50 with upper 90 give a cutoff of 46, so 50 becomes
	 * 46.
	 */
	private void applyFilter(ValuesFilterElement[] arr, GraphValuesLong gr, int upperPercentil, int lowerPercentil)
	{
           	// Sorting comes before the size check; with fewer than two elements there is nothing
           	// to interpolate, so no clipping is done.
           	Arrays.sort(arr);
		if (arr.length < 2)
		{
		    return; 
		}

		//workaround only with upper limit!
		if (upperPercentil < 100)
		{
			long[] vals = getPercentil(arr, upperPercentil);
                	
			for (int j = 0; j < gr.values.length; j++)
			{
			   	if (gr.values[j] > vals[0]  && gr.values[j]!=Long.MIN_VALUE )
			   	{
			       	gr.values[j] = vals[0];
			   	}
			}
		}

		if (lowerPercentil > 0)
		{
		    //workaround only with lower limit!
			long[] vals = getPercentil(arr, lowerPercentil);
                	
			for (int j = 0; j < gr.values.length; j++)
			{
			    if (gr.values[j] < vals[0] && gr.values[j]!=Long.MIN_VALUE )
			    {
			    	gr.values[j] = vals[0];
			    }
			}
		}
	}

	/**
	 * Linear interpolation at the 1-based rank (n-1)*p/100 + 1. It returns the value and the
	 * dropped fraction in thousandths, but the callers use only the value. Example: n=5, p=90
	 * gives rank 4.6, so 40 + (50-40)*0.6 = 46.
	 */
	private long[] getPercentil(ValuesFilterElement[] arr, long percentil)
	{
        	BigDecimal bpercent = BigDecimal.valueOf(percentil);
		BigDecimal bdlength = BigDecimal.valueOf(arr.length - 1);
		BigDecimal bdone = BigDecimal.valueOf(1);
		//interleve value
		BigDecimal bdcount = bdlength.multiply(bpercent.divide(BigDecimal.valueOf(100), 6, BigDecimal.ROUND_FLOOR)).add(bdone);
		// For p from 0 to 100 the rank is between 1 and n, so index lcount-1 is valid. p=100 gives
		// rank n with no fraction, which is the maximum.
		long lcount = bdcount.longValue();

		//fractional part is returned in thousandths
                   	
		BigDecimal bdfrac = bdcount.subtract(BigDecimal.valueOf(lcount));
		long avgfrac = 0;
		long avgval = arr[(int)lcount - 1].m_value;

		BigDecimal bdavgdelta = null;
		// Interpolation only happens when there is a fraction and a next element to move toward.
		if (bdfrac.compareTo(BigDecimal.valueOf(0)) != 0 && lcount < arr.length)
		{
			bdavgdelta = BigDecimal.valueOf(arr[(int)lcount].m_value).subtract(BigDecimal.valueOf(avgval)).multiply(bdfrac);
			long bdv = bdavgdelta.longValue();
			avgval += bdv;
			avgfrac = bdavgdelta.subtract(BigDecimal.valueOf(bdv)).multiply(BigDecimal.valueOf(1000)).
				longValue();
		}

                return new long[]{avgval, avgfrac};
	}

	private void makeNewValue(ValuesFilterElement el, GraphValuesLong gr)
	{
		int origPos = el.m_origPosition;
		long prevval = Long.MIN_VALUE;
		long nextval = Long.MIN_VALUE;
		long newval = Long.MIN_VALUE;

		for (int i = origPos - 1; i > 0; i--)
		{
			if (gr.values[i] != Long.MIN_VALUE)
			{
				prevval = gr.values[i];
				break;
			}
		}

		for (int i = origPos + 1; i < gr.values.length; i++)
		{
			if (gr.values[i] != Long.MIN_VALUE)
			{
				nextval = gr.values[i];
				break;
			}
		}

		if (prevval != Long.MIN_VALUE && nextval != Long.MIN_VALUE)
		{
			//safe version with average
			newval = safeAverage(prevval, nextval);
		}
		else if (prevval != Long.MIN_VALUE)
		{
			newval = prevval;
		}
		else if (nextval != Long.MIN_VALUE)
		{
			newval = nextval;
		}

		gr.values[origPos] = newval;
	}

	/**
	 * Halves the difference instead of summing the two values, so the result cannot overflow for
	 * large values of the same sign.
	 */
	private long safeAverage(long l1, long l2)
	{
		if (l1 == l2)
		{
			return l1;
		}

		if (l1 > l2)
		{
			return l2 + (l1 - l2) / 2;
		}
		return l1 + (l2 - l1) / 2;
	}

	/**
	 * Widens the bounds to round numbers, then maps each present value to
	 * 100*(value-min)/(max-min), truncated. Example: bounds 0..200, value 150 gives 75. Because
	 * the bounds may also come from the graph's fixed Y settings, the results are not guaranteed
	 * to stay within 0..100.
	 */
	private void roundValues(Vector v)
	{
		//because cores work with 0 to 100 limit of Y
		Vector vResult = new Vector();
		m_max = roundMaxY(m_max);
		m_min = roundMinY(m_min);
		// Forces a nonzero span, so the scaling below never divides by zero when all data is 0.
		if (m_max == 0 && m_min == 0)
		{
			m_max = 8;
		}

		for (int i = 0; i < v.size(); i++)
		{
			GraphValuesLong gr = (GraphValuesLong)v.get(i);
			int sz = gr.values.length;
			for (int j = 0; j < sz; j++)
			{
				long value = gr.values[j];
				if (value != Long.MIN_VALUE)
				{
					//value - m_min - all values in [0,m_max] interval 
					//(update: this actually not true, m_max can become larger after rounding than real maximum value in values array)
					//then max value became 100
					// * 100 / (m_max - m_min) shrinks values to 100 range
					gr.values[j] = (long)(100.0 / (m_max - m_min) * (value - m_min));
					// Keeps a tiny nonzero value off the zero line. Example: bounds 0..200, value
					// 1 gives 0.5, which truncates to 0 and is then set to 1; a negative value
					// becomes -1. The check uses the original value's sign.
					if (gr.values[j] == 0 && value > 0)
					{
						//corner case where value < m_max is so small so rounding moves it to 0 but original was not 0.
						//this mean that avg of this value will not show crossing Y = 0
						gr.values[j] = 1;
					}
                                           		    
					if (gr.values[j] == 0 && value < 0)
					{
						gr.values[j] = -1;
					}
				}
			}
		}
	}

	/**
	 * Step tables for rounding: m_boundsLow lists absolute bounds up to 100, and m_boundsHigh
	 * lists multipliers of a power of ten for larger magnitudes.
	 */
	private int[] m_boundsLow = new int[]{4, 8, 12, 16, 20, 30, 40, 60, 80, 100};
	private float[] m_boundsHigh = new float[] { 0.2f, 0.3f, 0.4f, 0.6f, 0.8f, 1.0f, 1.2f, 1.5f, 2.0f, 3.0f, 5.0f, 8.0f, 10.0f };

	/**
	 * Values up to 100 go up to the next step, for example 13 becomes 16. Larger values use the
	 * nearest power of ten e10 and the first multiplier covering 1.1*value/e10. Example: 2500
	 * gives e10 1000 and ratio 2.75, so 3000; 4000 gives e10 10000 and ratio 0.44, so 6000.
	 */
	private long roundMaxY(double value)
	{
		if (value == 0)
		{
			return 0;
		}
		
		//simple round
		if (value <= m_boundsLow[m_boundsLow.length - 1])
		{
			for (int i = 0; i < m_boundsLow.length; i++)
			{
				if (value <= m_boundsLow[i])
				{
					return m_boundsLow[i];
				}
			}
		}

		//smart round
		double e10 = Math.pow(10, Math.round(Math.log(value) 
				/ Math.log(10)));

		double relValue = 1.1 * value / e10;

		for (int j=0; j < m_boundsHigh.length; j++)
		{
			if (relValue <= m_boundsHigh[j])
			{
				return (long)(e10 * m_boundsHigh[j]);
			}
		}

		//error
		return 50;
	}
	
	/**
	 * Rounds away from the data so the range grows. A positive value up to 100 goes down to a
	 * step, for example 13 becomes 12. Below 4, or above 100, the positive value is only
	 * truncated. Negatives mirror roundMaxY: -13 becomes -16, and -2500 becomes -3000.
	 */
	private long roundMinY(double value)
	{
		if (value == 0)
		{
			return 0;
		}
		
		if (value > 0)
		{
			//simple round      for positive
			if (value <= m_boundsLow[m_boundsLow.length - 1])
			{
				for (int i = m_boundsLow.length - 1; i >= 0; i--)
				{
					if (value >= m_boundsLow[i])
					{
						return m_boundsLow[i];
					}
				}			
			}
			return (long)value;
		}
		else
		{
			//simple round max called "high" but should called "low", but working same as High
			if ( value >= -1 * m_boundsLow[m_boundsLow.length - 1])
			{
				for (int i = 0; i < m_boundsLow.length; i++)
				{
					if (value >= -1 * m_boundsLow[i])
					{
						return -1 * m_boundsLow[i];
					}
				}			
			}
		}

		//smart round
		double value1 = -1 * value;
		double e10 = Math.pow(10, Math.round(Math.log(value1) 
				/ Math.log(10)));

		double relValue = 1.1 * value1 / e10;

		for (int j=0; j < m_boundsHigh.length; j++)
		{
			if (relValue <= m_boundsHigh[j])
			{
				return (long)(-1 * e10 * m_boundsHigh[j]);
			}
		}

		//error
		return -50;
	}

	/**
	 * Tick spacing in ms, indexed by log type: 1 is 10 min, 2 is 30 min, 3 is 1 h, 4 is 1 day, 5
	 * is 7 days, 6 is 27 days. Index 0 is not a log type.
	 */
	private long[] m_horizGridPeriod = new long[] { -1, 10 * 60 * 1000,
			30 * 60 * 1000, 60 * 60 * 1000, 24 * 60 * 60 * 1000,
			7 * 24 * 60 * 60 * 1000, 27L * 24 * 60 * 60 * 1000};

	/**
	 * One variable's series as drawn: first the raw values, then clipped, then scaled in place by
	 * roundValues.
	 */
	private class GraphValuesLong
	{
		public long[] values;
	}
	
	private class GraphValues
	{
		public BigInteger[] values;
	}
		
	/**
	 * Pairs a value with its index in the series, so it can be sorted for percentiles and still
	 * traced back to its slot.
	 */
	private class ValuesFilterElement implements Comparable
	{
		public long m_value;
		public int m_origPosition;
    	
		public int compareTo(Object o)
		{
			ValuesFilterElement el = (ValuesFilterElement)o;
                                   		
			// Uses explicit comparisons instead of subtraction, which could overflow for widely
			// separated longs. Equal values compare as 0.
			if (m_value < el.m_value)
			{
				return -1;
			}
			else if (m_value > el.m_value)
			{
				return 1;
			}
			else
			{
				return 0;
			}
				
		}
	}

	/**
	 * Any value other than "monday" (case-insensitive), including null, resets to Sunday.
	 */
	public void setFirstDayOfWeek(String value)
	{
		m_firstDayInWeek = Calendar.SUNDAY;
		if (value != null && value.equalsIgnoreCase("monday"))
		{
			m_firstDayInWeek = Calendar.MONDAY;	
		}
	}

    /**
     * Number of digits getLabelValue keeps; reset to 5 per Y axis and then set by the lowest
     * label.
     */
    private int m_currRound = 5;
    private long m_minPercentilValue = Long.MIN_VALUE;
    private long m_maxPercentilValue = Long.MIN_VALUE;
     
    /**
     * Looks in the process working directory. Returns null if the file cannot be opened, which
     * lets the constructor report a missing font.
     */
    private InputStream openFromApplicationsRoot(String file)
    {
        InputStream in = null;
        String path = System.getProperty("user.dir");
        File font = new File(new StringBuffer().append(path)
				.append(File.separator).append(file).toString());
        try
        {
            in = new FileInputStream(font);
        }
        catch (IOException myex)
        {
        }
        return in;
    }

    /**
     * Classpath lookup through this class's loader; it gives null when the resource is not found.
     */
    private InputStream openFromResource(String rawRes)
    {
	return this.getClass().getClassLoader().getResourceAsStream(rawRes);
    }
}
