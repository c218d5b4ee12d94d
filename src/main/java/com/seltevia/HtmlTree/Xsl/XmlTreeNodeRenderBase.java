package com.seltevia.HtmlTree.Xsl;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

// Custom render that may be added to HtmlTree to override
// the way HTML is generated for a HtmlTree node.
public interface XmlTreeNodeRenderBase
{
    // Render the root of the tree.
    // It will be included into parent first and then everything
    // else will be added as child of the root.
    public Element renderHtmlTreeRoot(Node parent, String target)
        throws IOException;

    // Render a node of the tree.
    // The root of the tree will be invoked first.
    // The return value will be used as parent of the node's children.
    public Node renderHtmlNode(XslTreeNodeBase node,
        Object childrenToken, String target, String params,
        String btnUrl, boolean btnOpened,
        String anchor, boolean selected, String nameUrl,
        String tooltip, String icon, Node parent) throws IOException;
}
