package com.seltevia.Graph.Html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seltevia.General.Cwd;
import com.seltevia.Graph.GraphLog;
import com.seltevia.Graph.GraphLogEntry;
import com.seltevia.Graph.GraphMainInterface;
import com.seltevia.Graph.GraphManager;
import com.seltevia.Graph.GraphOne;
import com.seltevia.Graph.GraphWebInterface;
import com.seltevia.Graph.Xml.PageGenerator;
import com.seltevia.Http2.HttpParams;
import com.seltevia.Http2.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The graph pages of one graph: folder and detail HTML from the default templates the program
 * installs under its template location, and the graph's XML nodes.
 */
public class GraphPagesTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private GraphManager manager;
	private GraphOne graph;

	@Before
	public void setUp() throws Exception
	{
		Cwd.set(tmp.getRoot().getPath());
		for (String t : new String[] {"DefaultFolderStandard.html", "DetailDefault.html"})
		{
			// The copy keeps the classpath resource's relative path under the temporary root.
			File f = new File(tmp.getRoot(), "Templates/com/seltevia/Graph/Html/" + t);
			f.getParentFile().mkdirs();
			try (InputStream in = getClass().getResourceAsStream("/Templates/com/seltevia/Graph/Html/" + t))
			{
				// Files.copy without REPLACE_EXISTING throws if the target exists; this works
				// because the rule gives each test a new root.
				Files.copy(in, f.toPath());
			}
		}
		server = new HttpServer(null, 0, null, InetAddress.getByName("127.0.0.1"));
		GraphMainInterface main = new GraphMainInterface() {
			public GraphLogEntry getValueForGraph(String graphName, String valueName) { return null; }
		};
		GraphWebInterface web = new GraphWebInterface() {
			// Grants remote access to alice alone, who is the user in every request these tests
			// build.
			public boolean remoteAccessAllowed(String user) { return user.equals("alice"); }
			public String getServerURL() { return "http://monitor"; }
		};
		// The relative name graphs reappears in every image URL checked below, and under the
		// template location in the file path the XML test looks for.
		manager = new GraphManager(tmp.newFolder("Graphs").getPath(), "graphs", server.getTemplateLocation(), main, web, 1, 0);
		manager.initialize();
		graph = manager.createGraph(main, "alice", "cpu");
		graph.getParams().m_description = "CPU load";
		graph.createVariable("x", false);
		GraphLog log = graph.getVariable(0).getLog(GraphManager.SCAN);
		long now = System.currentTimeMillis();
		log.initialize(now);
		// Two scans 5 s apart, with values 41 and 42; these are the values the detail page test
		// expects in the variable's row.
		log.writeSCAN(BigInteger.valueOf(41), now, now, false);
		log.writeSCAN(BigInteger.valueOf(42), now + 5000, now + 5000, false);
	}

	private HttpParams params(String query)
	{
		// Builds parameters for a request to page.class with the given query; the three trailing
		// arguments are left null.
		return new HttpParams("page.class?" + query, server, null, null, null) {};
	}

	@Test
	public void folderPage() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(new FolderPageGenerator(server).generateHtml(params("user=alice"), "S1", "page.class",
			new PrintStream(out, true), manager.getFolder("alice"), null, null));
		String html = out.toString();
		assertTrue(html, html.contains("<H3>Graphs of alice: alice</H3>"));
		assertTrue(html, html.contains("<TD>CPU load</TD>"));
		// With session S1, the link carries sid first, then user and graphID, and the image is
		// cpu_gh6.jpg from the graphs folder.
		assertTrue(html, html.contains("<a href=\"page.class?sid=S1&user=alice&graphID=cpu\" ><img src=\"graphs/alice/cpu_gh6.jpg?sid=S1\""));
		assertTrue(html, html.contains("http://monitor/BralaLio.handler.RemoteAccess.class?user=alice&folder=alice"));

		// seen from outside: images through RemoteImage.jpg, no session
		out.reset();
		// A null session with remoteaccess set switches links to the remote handler and images to
		// RemoteImage.jpg with type HOUR6.
		new FolderPageGenerator(server).generateHtml(params("user=alice&remoteaccess=remoteaccess"), null,
			"BralaLio.handler.RemoteAccess.class", new PrintStream(out, true), manager.getFolder("alice"), null, null);
		html = out.toString();
		assertTrue(html, html.contains("<a href=\"BralaLio.handler.RemoteAccess.class?user=alice&graphID=cpu\" >"
			+ "<img src=\"http://monitor/RemoteImage.jpg?user=alice&graphid=cpu&type=HOUR6\""));
	}

	@Test
	public void detailPage() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(new DetailPageGenerator(server).generateHtml(params("user=alice"), "S1", "page.class",
			new PrintStream(out, true), graph, null, null));
		String html = out.toString();
		assertTrue(html, html.contains("<H3>Graph cpu</H3>"));
		assertTrue(html, html.contains("<TR><TD>x</TD><TD>No</TD><TD>42</TD><TD>41</TD><TD>42</TD></TR>"));
		// images not drawn yet are announced
		assertTrue(html, html.contains("<P>Last hour</P>[will be generated later]"));

		// Draws the graph's images, so the next rendering finds the hour image and links it in
		// place of the notice.
		graph.refreshImages(true, 1, 1);
		out.reset();
		new DetailPageGenerator(server).generateHtml(params("user=alice"), "S1", "page.class",
			new PrintStream(out, true), graph, null, null);
		html = out.toString();
		assertTrue(html, html.contains("<P>Last hour</P><a href=\"page.class?sid=S1&user=alice&graphID=cpu\" >"
			+ "<img src=\"graphs/alice/cpu_gh.jpg?sid=S1\""));
	}

	@Test
	public void xmlNodes() throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element folder = doc.createElement("folder");
		new PageGenerator(server).generateFolderNode(doc, folder, params("user=alice"), "S1", manager.getFolder("alice"), GraphManager.HOUR);
		// For HOUR, the folder node's source is the hour image cpu_gh.jpg with the session
		// appended.
		assertEquals("graphs/alice/cpu_gh.jpg?sid=S1", text(folder, "source"));

		Element node = doc.createElement("graph");
		new PageGenerator(server).generateGraphNode(doc, node, params("user=alice"), "S1", graph, false);
		assertEquals("cpu", text(node, "internalName"));
		assertEquals("CPU load", text(node, "graphDescription"));
		assertEquals("x", text(node, "expression"));
		assertEquals("graphs/alice/cpu_gh6.jpg?sid=S1", ((Element)node.getElementsByTagName("detHour6").item(0)).getElementsByTagName("source").item(0).getTextContent());
		assertEquals("http://monitor/RemoteImage.jpg?user=alice&graphid=cpu&type=hour", text(node, "url"));
		// Once the nodes are generated, the year image cpu_gy.jpg exists on disk under the
		// template location.
		assertTrue(new File(server.getTemplateLocation(), "graphs/alice/cpu_gy.jpg").exists());
	}

	private static String text(Element e, String tag)
	{
		// Returns the text of the first descendant with that tag; if the tag is missing, item(0)
		// gives null and the call throws NullPointerException.
		return e.getElementsByTagName(tag).item(0).getTextContent();
	}
}
