package BralaLio;

import BralaLio.SnmpVariables.VarGroup;
import BralaLio.SnmpVariables.VarScannerManager;
import BralaLio.SnmpVariables.VariableHolder;

import com.seltevia.General.AppException;
import com.seltevia.Graph.GraphDirectInterface;
import com.seltevia.Graph.GraphImageProcessor;
import com.seltevia.Graph.GraphLogEntry;
import com.seltevia.Graph.GraphManager;
import com.seltevia.Graph.GraphVariableReadValue;
import com.seltevia.Graph.GraphWebInterface;
import com.seltevia.Graph.Xml.PageGenerator;
import com.seltevia.Http2.HttpServer;

import java.io.IOException;
import java.util.Vector;

/**
 * Joins the graphs to the program: owns the GraphManager (graph definitions under "Graphs", images
 * under the server's template location), gives the graphs their SNMP variables through the
 * VarScannerManager, and serves the graph images through a static hook of the web server.
 */
public class GraphOperator implements GraphDirectInterface, GraphWebInterface
{
	private GraphManager m_manager = null;
	private VarScannerManager m_scanner = null;

	public GraphOperator ()
	{
	}

	/**
	 * Directory of the graph images, relative to the server's template location.
	 */
	public String getGraphImagePath ()
	{ return GraphImageProcessor.DIR_IMAGES; }

	/**
	 * Loads the graphs; they start scanning on start().
	 */
	public void initialize (HttpServer server, VarScannerManager scanner, int schedulerThreads) throws IOException
	{
		m_scanner = scanner;
		m_manager = new GraphManager ("Graphs", getGraphImagePath (), server.getTemplateLocation (),
			this, this, schedulerThreads, Main.getTotalLicenses ());
		m_manager.initialize ();
		server.registerStaticHook (new PageGenerator (server));
	}

	public GraphManager getManager ()
	{ return m_manager; }

	public void start ()
	{ m_manager.start (); }

	public void stop ()
	{
		if (m_manager != null)
			m_manager.stop ();
	}

	/**
	 * A variable of a graph: address is the variable's name in the graph's expression, decoder its
	 * SNMP settings "[host]:port:name:oid:community:timeout:retries[:version]". An equal variable
	 * already scanned is shared.
	 */
	public GraphVariableReadValue createVariableForGraph (String address, String decoder, int readPeriod, boolean useForIncrement)
	{
		VariableHolder var = VariableHolder.createVariableHolder (address, decoder, readPeriod);
		if (var == null)
			return null;
		return m_scanner.AddVariable (var, false);
	}

	/**
	 * The variables' own scan times serve when they are all read by one request (one group).
	 */
	public boolean canUseNaturalScanTime (Vector vars)
	{
		VarGroup group = null;
		for (int i = 0; i < vars.size (); i++)
		{
			if (!(vars.get (i) instanceof VariableHolder))
				return false;
			VarGroup g = ((VariableHolder)vars.get (i)).getGroup ();
			if (g == null || (group != null && g != group))
				return false;
			group = g;
		}
		return true;
	}

	public void askToRemoveVariable (GraphVariableReadValue var)
	{
		if (var instanceof VariableHolder)
			m_scanner.removeVariable ((VariableHolder)var);
	}

	/**
	 * Graphs that keep no scanned variables read the value when they need it.
	 */
	public GraphLogEntry getValueForGraph (String graphName, String valueName)
	{
		VariableHolder var = VariableHolder.createVariableHolder (graphName, valueName, 0);
		if (var == null || var.testValue () == Long.MIN_VALUE)
			return null;
		return var.getValue ();
	}

	/**
	 * Graphs of the program's users may be seen from outside (RemoteAccess page, RemoteImage.jpg).
	 */
	public boolean remoteAccessAllowed (String user)
	{
		try
		{
			UserManager.get ().getUserNode (user);
			return true;
		}
		catch (AppException e)
		{
			return false;
		}
	}

	public String getServerURL ()
	{ return Main.getMain ().getServerURL (); }
}
