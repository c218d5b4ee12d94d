package com.seltevia.HtmlTree.Xsl;

import com.seltevia.HtmlTree.HtmlTreeNodeBase;

/**
 * HtmlTreeXsl passes both values straight to the renderer for every visible node.
 */
public interface XslTreeNodeBase extends HtmlTreeNodeBase
{
    // Return node tooltip.
    public String getHtmlTreeNodeTooltip(
        Object childrenToken);

    // Return node icon. See default icons.
    public String getHtmlTreeNodeIcon(
        Object childrenToken);
}
