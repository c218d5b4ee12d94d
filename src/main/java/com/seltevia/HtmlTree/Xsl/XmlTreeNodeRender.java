/*
 * Turns tree nodes into DOM elements: the root call appends an HtmlTree element carrying the
 * target, and each node call appends one Node element under the given parent and returns it, so
 * the caller nests children inside it. Each Node holds an Icon part (icon name, optional expander
 * and toggle link) and a Text part (escaped name, optional tooltip, target link with the current
 * params, select link and a Current marker when selected).
 */
package com.seltevia.HtmlTree.Xsl;

import com.seltevia.General.HtmlCharRefConverter;

import java.io.IOException;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class XmlTreeNodeRender implements XmlTreeNodeRenderBase
{
    private static final String LEAF_NODE = "leafNode";
    private static final String EMPTY_NODE = "emptyNode";
    private static final String OPENED_FOLDER = "openedFolder";
    private static final String CLOSED_FOLDER = "closedFolder";

    private static final String EXP_COLLAPSE = "collapse";
    private static final String EXP_EXPAND = "expand";

    public Element renderHtmlTreeRoot(Node parent, String target)
        throws IOException
    {
        // A Document has no owner document, so when rendering starts on a fresh document the
        // parent itself must be used to create elements.
        Document document = (parent instanceof Document ?
            (Document)parent : parent.getOwnerDocument());
        Element htmlTree = document.createElement("HtmlTree");
        htmlTree.setAttribute("target", target);
        parent.appendChild(htmlTree);
        return htmlTree;
    }

    public Node renderHtmlNode(XslTreeNodeBase node, Object childrenToken,
        String target, String params /* May be null */,
        String btnUrl, boolean btnOpened, String anchor,
        boolean selected, String nameUrl, String tooltip,
        String icon /* May be null */, Node parent) throws IOException
    {
        // A null node appends nothing and returns null.
        if (node == null)
            return null;

        // If btnUrl is null: the node is empty if it has an empty
        //  children list, otherwise it is a leaf.
        boolean isEmpty;
        // A toggle link is only passed for nodes with children, so its presence rules out leaf and
        // empty.
        if (btnUrl != null)
            isEmpty = false;
        else {
            // A null iterator means a leaf; a non-null but exhausted iterator means an empty node,
            // e.g. a folder with no entries.
            Iterator children = node.getHtmlTreeNodeChildren();
            isEmpty = (children != null && !children.hasNext());
        }

        Document document = parent.getOwnerDocument();

        Element aNode = document.createElement("Node");
        if (anchor != null) {
            aNode.setAttribute("bookmark", anchor);
        }

        // Add the node image name.
        // [Try to find the image name.]
        Element aIcon = document.createElement("Icon");
        String anExpander = null;
        // A default icon is picked only when none is supplied; a custom icon still gets an
        // expander below if the node has a toggle link.
        if (icon == null || icon.length() == 0) {
            if (btnUrl == null) {
                icon = (isEmpty ? EMPTY_NODE : LEAF_NODE);
            }
            else if (btnOpened) {
                icon = OPENED_FOLDER;
                anExpander = EXP_COLLAPSE;
            }
            else {
                icon = CLOSED_FOLDER;
                anExpander = EXP_EXPAND;
            }
        }
        else if (btnUrl != null) {
            anExpander = (btnOpened ? EXP_COLLAPSE : EXP_EXPAND);
        }
        // The icon Name is always written; Expander and UrlTree appear only for nodes that can
        // open or close.
        createElement("Name", icon, aIcon);
        if (anExpander != null) {
            createElement("Expander", anExpander, aIcon);
        }
        if (btnUrl  != null) {
            createElement("UrlTree", btnUrl, aIcon);
        }
        aNode.appendChild(aIcon);

        // Add the node name.
        Element aText = document.createElement("Text");
        String safeText = HtmlCharRefConverter.htmlSafe(
            node.getHtmlTreeNodeName(childrenToken));
        // A null name still yields an empty Name element, so every Text part has one.
        if (safeText != null) {
            createElement("Name", safeText, aText);
        } else {
            createElement("Name", "", aText);
        }

        if (tooltip != null && tooltip.length() > 0) {
            safeText = HtmlCharRefConverter.htmlSafe(tooltip);
            createElement("Tooltip", safeText, aText);
        }

        String nodeUrl = node.getHtmlTreeNodeURL(childrenToken);
        if (nodeUrl != null) {
            // The node's own link gets the tree's current params appended.
            createElement("UrlTarget",getUrl(nodeUrl, params), aText);
        }
        if (nameUrl != null) {
            createElement("UrlTree", nameUrl, aText);
        }
        // Selection is marked by an empty Current element, not by an attribute.
        if (selected) {
            Element aSelected = document.createElement("Current");
            aText.appendChild(aSelected);
        }

        aNode.appendChild(aText);

        // Returned so the caller adds this node's children under it.
        parent.appendChild(aNode);
        return aNode;
    }

    // Add default URL params.
    private static final String getUrl(String url, String params)
    {
        // With params "b=2", "page?a=1" becomes "page?a=1&b=2" and "page" becomes "page?b=2"; a
        // null url gives an empty string.
        if (url == null)
            return "";
        else if (params == null)
            return url;
        else if (url.indexOf('?') != -1) {
            return (new StringBuffer(url)).append('&')
                .append(params).toString();
        }
        else {
            return (new StringBuffer(url)).append('?')
                .append(params).toString();
        }
    }

    private static final Element createElement(String name,
        String value, Node aParent)
    {
        Document document = aParent.getOwnerDocument();
        Element aElement = document.createElement(name);

        // A null or empty value leaves the element without a text node, but it is still appended.
        if (value != null && value.length() > 0) {
            Node aValue = document.createTextNode(value);
            aElement.appendChild(aValue);
        }

        aParent.appendChild(aElement);
        return aElement;
    }
}
