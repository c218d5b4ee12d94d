package BralaLio.handler;

import BralaLio.Main;
import BralaLio.SnmpVariables.VarScannerManager;

import com.seltevia.Graph.GraphManager;
import com.seltevia.Http2.HttpParams;

import java.io.IOException;
import java.util.Vector;

/**
 * Performance options: the threads of the SNMP scanner and of the graph schedulers
 * (options/performance SnmpThreads and GraphShedulerThreads, applied as the console command r
 * applies them) and their statistics. Posting "apply" stores and applies the numbers; "clear"
 * starts the statistics anew.
 */
public class OptionsPerformance extends HtmlHandler
{
	private static final String NODE = "options/performance";
	
	public OptionsPerformance ()
	{
		super ("handler/OptionsPerformance.html");
	}
	
	protected void processPage (HttpParams params) throws IOException
	{
		VarScannerManager scanner = Main.getMain ().getVarScannerManager ();
		GraphManager graphs = Main.getGraphOperator ().getManager ();
		if (params.has ("apply"))
		{
			int snmp = params.getInt ("SnmpThreads", Main.getPrefInt (NODE, "SnmpThreads", 4));
			int graph = params.getInt ("GraphShedulerThreads", Main.getPrefInt (NODE, "GraphShedulerThreads", 4));
			Main.putPrefInt (NODE, "SnmpThreads", snmp);
			Main.putPrefInt (NODE, "GraphShedulerThreads", graph);
			Main.flushPrefs ();
			if (scanner != null)
				scanner.setMaxThreads (snmp);
			if (graphs != null)
				graphs.setMaxThreads (graph);
		}
		if (params.has ("clear"))
		{
			if (scanner != null)
				scanner.clearThreadsStatistics ();
			if (graphs != null)
				graphs.clearThreadsStatistics ();
		}
		super.processPage (params);
	}
	
	// Macro: the stored value of the setting named by the argument.
	public void setting (Vector args, HttpParams params)
	{
		if (m_expired)
			return;
		params.ps ().print (Main.getPrefInt (NODE, (String)args.get (0), 4));
	}
	
	// Macro: table rows with the threads' statistics.
	public void statistics (Vector args, HttpParams params)
	{
		if (m_expired)
			return;
		VarScannerManager scanner = Main.getMain ().getVarScannerManager ();
		GraphManager graphs = Main.getGraphOperator ().getManager ();
		if (scanner != null)
		{
			row (params, "SNMP threads", scanner.size ());
			row (params, "SNMP threads waiting", scanner.countWaitingThreads ());
			row (params, "SNMP threads work time (%)", scanner.averageRelativeWorkTime ());
			row (params, "SNMP variable groups", scanner.getCountGroups ());
		}
		if (graphs != null)
		{
			row (params, "Graph threads", graphs.getThreadCount ());
			row (params, "Graph threads work time (%)", graphs.averageRelativeWorkTime ());
		}
	}
	
	private static void row (HttpParams params, String name, int value)
	{
		params.ps ().println ("<TR><TD>" + name + "</TD><TD>" + value + "</TD></TR>");
	}
}
