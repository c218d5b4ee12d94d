package com.seltevia.Graph.Xml;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Implementators of this interface (from graph package) can export object
 * properties in node 'params'.
 */

public interface PropertyExpander {
	/**
	 * Exports the properties specific for the underlying variable into the
	 * given params node.
	 */
	boolean addXMLParams(Document doc, Node params,
			String section);
}
