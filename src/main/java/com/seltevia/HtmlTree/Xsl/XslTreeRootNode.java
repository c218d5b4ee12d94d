package com.seltevia.HtmlTree.Xsl;

import com.seltevia.HtmlTree.HtmlTreeRootNode;

// Root node for XSL trees, with no tooltip and the default icon.
public abstract class XslTreeRootNode extends
    HtmlTreeRootNode implements XslTreeNodeBase
{
    public String getHtmlTreeNodeTooltip(Object childrenToken) {
        return null;
    }

    /**
     * Null lets the default renderer choose the folder, leaf or empty icon.
     */
    public String getHtmlTreeNodeIcon(Object childrenToken) {
        return null;
    }
}
