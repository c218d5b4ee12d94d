package BralaLio.handler;

import BralaLio.Main;

import com.seltevia.Graph.GraphFolder;
import com.seltevia.Graph.GraphManager;
import com.seltevia.Graph.GraphOne;
import com.seltevia.Graph.Html.DetailPageGenerator;
import com.seltevia.Graph.Html.FolderPageGenerator;
import com.seltevia.Http2.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Graph pages seen from outside the program, the URL the graph page generators give:
 * RemoteAccess.class?user=..&folder=..[&graphid=..] shows the user's graph folder, or with graphid
 * the detail page of one graph (the folder page links its graphs with graphID), drawn from the
 * default templates with images through RemoteImage.jpg. Only for users the graph operator
 * allows remote access.
 */
public class RemoteAccess extends HtmlHandler
{
	public RemoteAccess ()
	{
		super (null);
	}
	
	protected void processPage (HttpParams params) throws IOException
	{
		GraphManager gm = Main.getGraphOperator ().getManager ();
		String user = params.get ("user", "");
		if (gm == null || !gm.getWebInterface ().remoteAccessAllowed (user))
		{
			params.request ().writeErrorResponse (403, "No remote access to the graphs of " + user);
			return;
		}
		// the generators then link remote images and leave out the editing buttons
		params.set ("remoteaccess", "remoteaccess");
		
		ByteArrayOutputStream page = new ByteArrayOutputStream ();
		PrintStream out = new PrintStream (page, true);
		String url = FolderPageGenerator.REMOTE_URL_CLASS;
		String id = params.get ("graphid", params.get ("graphID"));
		boolean done = false;
		if (id != null)
		{
			GraphOne graph = gm.getGraph (user, id);
			done = graph != null && new DetailPageGenerator (params.server ()).generateHtml (params, null, url, out, graph, null, null);
		}
		else
		{
			GraphFolder folder = gm.getFolder (params.get ("folder", user));
			done = folder != null && folder.getUser ().equals (user)
				&& new FolderPageGenerator (params.server ()).generateHtml (params, null, url, out, folder, null, null);
		}
		if (!done)
		{
			params.request ().writeErrorResponse (404, "No such graph or folder");
			return;
		}
		params.request ().writeOKResponse ();
		params.ps ().write (page.toByteArray ());
	}
}
