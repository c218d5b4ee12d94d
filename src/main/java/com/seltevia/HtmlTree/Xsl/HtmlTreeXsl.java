package com.seltevia.HtmlTree.Xsl;

import com.seltevia.HtmlTree.HtmlTreeNodeBase;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

// HtmlTreeXsl generates a XML document containing an HTML tree.
// This class encapsulates the tree generator and tree state
// and does not assume anything about request parameters,
// session controllers, etc.
public class HtmlTreeXsl
{
    // Variables for handling tree action request parameters.
    private static final String PARAM_ID = "tree_id";
    private static final String PARAM_ACTION = "tree_ac";

    private static final String PARAM_ACTION_OPEN = "o";
    private static final String PARAM_ACTION_CLOSE = "c";
    private static final String PARAM_ACTION_SELECT = "s";

    // Tree state
    private Set m_openItems;
    private String m_currentItem;
    private XslTreeNodeBase m_root;

    // Render of this class's tree nodes.
    private XmlTreeNodeRenderBase m_render;

    // The target frame for this tree.
    private String m_target;

    // Current URL params.
    private Map m_paramsMap;

    private String m_params;

    // User define handler.
    private String m_handler;

    public XslTreeNodeBase getRoot()
    {
        return m_root;
    }

    public HtmlTreeXsl(XslTreeNodeBase root, String target,
            String handler, XmlTreeNodeRenderBase render)
    {
        m_root = root;
        m_target = target;
        m_handler = handler;
        m_render = (render != null ? render : new XmlTreeNodeRender());
        m_paramsMap = new HashMap();
        m_params = null;
        m_openItems = new HashSet();
        m_currentItem = null;
    }

    public synchronized void putParam(String key, String value)
    {
        m_paramsMap.put(key, value);
        paramsChanged();
    }

    public synchronized void removeParam(String key)
    {
        m_paramsMap.remove(key);
        paramsChanged();
    }

    public synchronized void clearParams()
    {
        m_paramsMap.clear();
        paramsChanged();
    }

    /**
     * Rebuilds m_params from the map and replaces everything from the first '?' in m_handler with
     * them. For example, {a="x y"} gives "a=x+y" and handler "h?a=x+y". With an empty map the
     * handler keeps no query. Pair order follows HashMap iteration.
     */
    private void paramsChanged()
    {
        if (m_handler != null) {
            int index = m_handler.indexOf('?');
            if (index != -1) {
                m_handler = m_handler.substring(0, index);
            }
        }
        if (m_paramsMap.isEmpty()) {
            m_params = null;
        }
        else {
            StringBuffer sb = new StringBuffer();
            boolean first = true;
            for (Iterator it = m_paramsMap.entrySet().iterator();
                    it.hasNext();) {
                Map.Entry entry = (Map.Entry)it.next();
                if (first) {
                    first = false;
                }
                else {
                    sb.append('&');
                }
                // Java always supports UTF-8, so the empty catch is not reached.
                try {
                    sb.append(URLEncoder.encode((String)entry.getKey(),
                        "UTF-8")).append('=').append(
                        URLEncoder.encode((String)entry.getValue(),
                        "UTF-8"));
                }
                catch (UnsupportedEncodingException e) {
                }
            }
            m_params = sb.toString();
            if (m_handler != null) {
                m_handler = (new StringBuffer(m_handler)).append('?')
                    .append(m_params).toString();
            }
        }
    }

    // Document builder, created once and reused.
    private DocumentBuilder m_documentBuilder = null;

    // Build an XML document containing this tree.
    public synchronized Document generateXML(Properties parms)
        throws IOException
    {
        // The builder is created on the first call and reused. A configuration failure is rethrown
        // as IOException so callers handle one checked type.
        if (m_documentBuilder == null) {
            DocumentBuilderFactory factory =
                DocumentBuilderFactory.newInstance();
            try {
                m_documentBuilder = factory.newDocumentBuilder();
            }
            catch (ParserConfigurationException e) {
                throw new IOException(e.getMessage());
            }
        }

        // Create an empty document.
        Document document = m_documentBuilder.newDocument();

        addTree(parms, document);

        return document;
    }

    public synchronized void addXMLNode(Properties parms,
        Node node, String target) throws IOException
    {
        // The new target stays in effect for later generateXML calls too.
        m_target = target;
        addTree(parms, node);
    }

    protected void beforeTraversal()
    {
    }

    private void addTree(Properties parms, Node node)
        throws IOException
    {
        // Decode the action if any from the parameters ...
        String id = parms.getProperty(PARAM_ID);
        String action = parms.getProperty(PARAM_ACTION);
        // Both parameters must be present. Any action other than open or close, such as select,
        // only marks the node current.
        if (id != null && action != null) {
            m_currentItem = id;
            if (PARAM_ACTION_OPEN.equals(action)) {
                m_openItems.add(id);
            }
            else if (PARAM_ACTION_CLOSE.equals(action)) {
                m_openItems.remove(id);
            }
        }

        // Render our tree into XML.
        Element htmlTree = m_render.renderHtmlTreeRoot(node, m_target);
        // Starts as every open id, and the traversal removes each id it reaches. Whatever is left
        // names open ids no longer found in the tree, and those are dropped afterwards.
        Set closedArrows = new HashSet(m_openItems);
        // Runs before every traversal, both here and in select.
        beforeTraversal();
        renderHtmlNode(m_root, true, null, null, closedArrows,
            true, htmlTree);
        m_openItems.removeAll(closedArrows);
    }

    public synchronized HtmlTreeNodeBase select(String[] path)
    {
        // The path is consumed with removeFirst, which the fixed-size list from Arrays.asList does
        // not allow, so a LinkedList copy is used.
        List pathList = Arrays.asList(path);
        LinkedList stack = ((pathList instanceof LinkedList) ?
            (LinkedList)pathList : new LinkedList(pathList));
        // Cleared so the root id gets no prefix. After the walk it holds the id of the deepest
        // matched node.
        m_currentItem = null;
        beforeTraversal();
        return select(m_root, null, stack);
    }

    // Search the tree and generate all required node names of the
    // path which is the outer leaf node.
    private HtmlTreeNodeBase select(HtmlTreeNodeBase node,
        Object childrenToken, LinkedList stack)
    {
        // Each matched node with children is opened, even when the path ends or no child matches.
        // The deepest matched node is returned. Path names are compared with the raw child id, not
        // its hex form.
        m_currentItem = getNodeId(node, m_currentItem, childrenToken);
        Iterator children = node.getHtmlTreeNodeChildren();
        if (children != null && children.hasNext()) {
            // Since last node was selected, open ancestors too.
            m_openItems.add(m_currentItem);

            // If no more names, do nothing.
            if (stack.isEmpty())
                return node;

            // Try to find the selected node.
            String name = (String)stack.removeFirst();
            Object token = node.getHtmlTreeNodeChildrenToken();
            for (; children.hasNext();) {
                HtmlTreeNodeBase child = (HtmlTreeNodeBase)children.next();
                String childId = child.getHtmlTreeNodeId(token);
                if (childId == null) {
                    childId = child.getHtmlTreeNodeName(token);
                }
                if (name.equals(childId)) {
                    return select(child, token, stack);
                }
            }
        }
        return node;
    }

    private static final String getNodeId(HtmlTreeNodeBase node,
        String parentId, Object childrenToken)
    {
        String id = node.getHtmlTreeNodeId(childrenToken);
        if (id == null) {
            id = node.getHtmlTreeNodeName(childrenToken);
        }

        // Encode the node id so there's no blank or url related
        // character in it.
        if (id != null) {
            // Each char becomes its 2-digit hex code, or 'u' and a 4-digit one above 0xff, so "a b"
            // gives "612062". The result is appended to the parent id after a '-', so every
            // descendant id starts with its ancestors' ids.
            StringBuffer sb = new StringBuffer(id.length() * 2);
            for (int i = 0; i < id.length(); i++) {
                int c = id.charAt(i);
                sb.append(c < 0x100 ? Integer.toHexString(0x100 | c).substring(1)
                    : "u" + Integer.toHexString(0x10000 | c).substring(1));
            }
            id = sb.toString();
        }

        return (parentId == null ? id : (parentId + "-" + id));
    }

    private Node renderHtmlNode(XslTreeNodeBase node,
        boolean isRoot, Object childrenToken, String parentId,
        Set closedArrows, boolean hasFullOpenedParents,
        Node parent) throws IOException
    {
        // Is node a leaf?
        Iterator children = node.getHtmlTreeNodeChildren();
        // A null or empty children iterator makes a leaf. The same iterator is reused below to
        // walk the children.
        boolean isLeaf = (children == null || !children.hasNext());

        // Get current node id and url.
        String id = getNodeId(node, parentId, childrenToken);
        closedArrows.remove(id);
        boolean opened = m_openItems.contains(id);
        boolean selected = (m_currentItem == null ? false :
                                m_currentItem.equals(id));
        // A root without a name is not rendered itself, but its children are, directly under the
        // tree element.
        boolean hidden = (isRoot && node.getHtmlTreeNodeName(
            childrenToken) == null);
        String anchor = id;
        String btnUrl = null;

        if (hasFullOpenedParents && !hidden) {
            // 1/ Compute the button link for opening/closing this node.
            // 2/ Compute the action (open/close/select) link for this node.
            char sep = (m_handler != null && m_handler.indexOf('?') != -1)
                ? '&' : '?';
            if (!isLeaf) {
                // For handler "h?a=1" and closed node "61", this gives
                // "h?a=1&tree_ac=o&tree_id=61#61". The fragment matches the node's bookmark
                // attribute.
                btnUrl = (new StringBuffer()).append(m_handler).append(sep)
                    .append(PARAM_ACTION).append('=').append(opened ?
                    PARAM_ACTION_CLOSE : PARAM_ACTION_OPEN)
                    .append("&").append(PARAM_ID).append("=").append(id)
                    .append("#").append(anchor).toString();
            }

            String nameUrl = (new StringBuffer()).append(m_handler).append(sep)
                .append(PARAM_ACTION).append('=').append(PARAM_ACTION_SELECT)
                .append("&").append(PARAM_ID).append("=").append(id)
                .append("#").append(anchor).toString();

            // Now, let the render do the work.
            parent = m_render.renderHtmlNode(node, childrenToken, m_target,
                m_params, btnUrl, opened, anchor, selected, nameUrl,
                node.getHtmlTreeNodeTooltip(childrenToken),
                node.getHtmlTreeNodeIcon(childrenToken), parent);
        }

        // If node is not a leaf and is opened,
        // render its children.
        if (!isLeaf && hasFullOpenedParents && (opened || hidden)) {
            // The renderer's return value becomes the children's parent. A hidden root leaves them
            // under the tree element.
            childrenToken = node.getHtmlTreeNodeChildrenToken();
            for (; children.hasNext();) {
                XslTreeNodeBase child = (XslTreeNodeBase)children.next();
                renderHtmlNode(child, false, childrenToken, id,
                    closedArrows, true, parent);
            }
        }
        else if (!isLeaf && !closedArrows.isEmpty()) {
            // Ids of descendants start with the id of their ancestor.
            boolean forceDisplay = false;
            Iterator it = closedArrows.iterator();
            while (it.hasNext()) {
                String startId = (String)it.next();
                if (startId.startsWith(id)) {
                    forceDisplay = true;
                    break;
                }
            }

            // Force node parents to open to remove arrows from them.
            if (forceDisplay) {
                childrenToken = node.getHtmlTreeNodeChildrenToken();
                for (; children.hasNext();) {
                    XslTreeNodeBase child = (XslTreeNodeBase)children.next();
                    renderHtmlNode(child, false,
                        childrenToken, id, closedArrows, false, parent);
                }
            }
        }

        return parent;
    }
}
