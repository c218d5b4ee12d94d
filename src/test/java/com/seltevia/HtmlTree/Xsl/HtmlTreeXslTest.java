/*
 * Builds an HtmlTreeXsl over fixed Node objects and checks the XML document it generates for three
 * requests. With no action, the folder is closed and its children are absent. With tree_ac=o, the
 * folder opens and its leaf and its empty child appear nested inside it. With tree_ac=c, it closes
 * again.
 */
package com.seltevia.HtmlTree.Xsl;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.seltevia.xml.DOMTools;

public class HtmlTreeXslTest
{
	/** A node with fixed values, as the tree's users supply. */
	static class Node implements XslTreeNodeBase
	{
		String name, url, tooltip;
		List children;

		Node(String name, String url, String tooltip, Object[] children)
		{
			this.name = name;
			this.url = url;
			this.tooltip = tooltip;
			// A null array stays null rather than becoming an empty list. A leaf therefore returns
			// null children, while an empty folder returns an empty iterator, and the two render
			// as leafNode and emptyNode.
			this.children = children == null ? null : Arrays.asList(children);
		}

		public String getHtmlTreeNodeName(Object token) { return name; }
		public String getHtmlTreeNodeURL(Object token) { return url; }
		public Iterator getHtmlTreeNodeChildren() { return children == null ? null : children.iterator(); }
		public Object getHtmlTreeNodeChildrenToken() { return null; }
		public String getHtmlTreeNodeId(Object token) { return null; }
		public String getHtmlTreeNodeTooltip(Object token) { return tooltip; }
		public String getHtmlTreeNodeIcon(Object token) { return null; }
	}

	@Test
	public void rendersTreeAsXml() throws Exception
	{
		final Node hosts = new Node("Hosts", null, null, new Object[] {
			new Node("router", "host.jsp", "a <b> router", null), new Node("empty", null, null, new Object[0]) });
		HtmlTreeXsl tree = new HtmlTreeXsl(new XslTreeRootNode() {
			public Iterator getHtmlTreeNodeChildren()
			{
				return Arrays.asList(new Object[] { hosts }).iterator();
			}
		}, "main", "tree.xml", null);
		// The space in the value comes out form-encoded as + in every generated URL.
		tree.putParam("user", "a b");

		String closed = DOMTools.tranformDocToString(tree.generateXML(new Properties()));
		assertTrue(closed, closed.contains("<HtmlTree target=\"main\">"));
		assertTrue(closed, closed.contains("<Name>closedFolder</Name>"));
		assertTrue(closed, closed.contains("<Expander>expand</Expander>"));
		assertTrue(closed, closed.contains("<UrlTree>tree.xml?user=a+b&amp;tree_ac=o&amp;tree_id=486f737473#486f737473</UrlTree>"));
		assertFalse(closed, closed.contains("router"));

		Properties open = new Properties();
		open.setProperty("tree_id", "486f737473");
		open.setProperty("tree_ac", "o");
		Document doc = tree.generateXML(open);
		String xml = DOMTools.tranformDocToString(doc);
		assertTrue(xml, xml.contains("<Name>openedFolder</Name>"));
		assertTrue(xml, xml.contains("<Current/>"));
		assertTrue(xml, xml.contains("<Name>leafNode</Name>"));
		// The serialized &amp;lt; means the element's text already held &lt;, so the tree escapes
		// the tooltip once before serialization escapes it again.
		assertTrue(xml, xml.contains("<Tooltip>a &amp;lt;b&amp;gt; router</Tooltip>"));
		assertTrue(xml, xml.contains("<UrlTarget>host.jsp?user=a+b</UrlTarget>"));
		assertTrue(xml, xml.contains("<Name>emptyNode</Name>"));
		// the children are nested in the opened node's element
		assertEquals(3, doc.getElementsByTagName("Node").getLength());
		// The first Node is Hosts, and both other nodes are found among its descendants.
		assertEquals(2, ((Element) doc.getElementsByTagName("Node").item(0))
			.getElementsByTagName("Node").getLength());

		open.setProperty("tree_ac", "c");
		assertFalse(DOMTools.tranformDocToString(tree.generateXML(open)).contains("router"));
	}
}
