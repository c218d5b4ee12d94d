/*
 * Renders a collapsible tree as HTML and remembers between calls which nodes are expanded.
 * renderHtml applies the open, close or select action from the request, then walks the tree depth
 * first, handing header, node and sub-table output to the renderer. Nodes are keyed by a path of
 * hex-encoded node ids, which the open set, the current item and the generated links all share.
 * Open ids that match no node in the latest walk are dropped.
 */
package com.seltevia.HtmlTree;

import java.io.IOException;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public final
class HtmlTree
{
  /**
   * Request parameter names and action codes that renderHtml reads and that the generated links
   * carry.
   */
  private final static String    PARAM_ID           = "tree_id";
  private final static String    PARAM_ACTION       = "tree_ac";
  private final static String    PARAM_ACTION_OPEN  = "o";
  private final static String    PARAM_ACTION_CLOSE = "c";
  private final static String    PARAM_ACTION_SELECT = "s";

  /**
   * Path ids of expanded nodes, kept across renders and pruned to the ids seen in the latest walk.
   */
  private Set                    m_openItems;
  /**
   * Path id from the last request that carried both an id and an action; that node is drawn as
   * current.
   */
  private String		 m_currentItem;
  private HtmlTreeRootNode       m_root;
  private HtmlTreeNodeRenderBase m_render;
  private String	         m_target;
  /**
   * Query text without a leading '?', appended to node URLs and, through setParams, to the
   * handler.
   */
  private String                 m_params;
  private String                 m_handler;

  public
  HtmlTree( HtmlTreeRootNode root, 
			String target,
			String handler,
			HtmlTreeNodeRenderBase render )
  {
    m_root = root;
    m_target = target;
    m_handler = handler;
    m_render = (render != null) ? render : new HtmlTreeNodeRender();
    m_params = null;
    m_openItems = new HashSet();
    m_currentItem = null;
  }

  /**
   * Example: handler "tree.jsp?x=1" with params "?a=b" stores "a=b" and turns the handler into
   * "tree.jsp?a=b". A later call replaces that query rather than adding to it, and null params
   * leave the handler unchanged.
   */
  public synchronized
  void setParams( String params )
  {
    if (( params != null ) && ( params.startsWith( "?" )))
    {
      m_params = params.substring( 1, params.length());
    }
    else
    {
      m_params = params;
    }

    if (( m_handler != null ) && 
        ( m_params != null ))
    {
      int i = m_handler.indexOf( '?' );

      if ( i != -1 )
      {
        m_handler = m_handler.substring( 0, i );
      }

      m_handler += '?' + m_params;
    }
  }

  public synchronized
  void renderHtml( PrintStream out, Properties params )
    throws IOException
  {
    // params must not be null. A select action only moves the current item, while open and close
    // also change the open set.
    String id = params.getProperty( PARAM_ID );
    String ac = params.getProperty( PARAM_ACTION );

    if (( id != null ) && ( ac != null ))
    {
      m_currentItem = id;
 
           if ( PARAM_ACTION_OPEN.equals(  ac )) { openItem(  id ); }
      else if ( PARAM_ACTION_CLOSE.equals( ac )) { closeItem( id ); }
    }

    m_render.renderHtmlTreeHeader( out, m_target );

    {
      // The walk removes each id it visits from this copy. Whatever is left afterwards is an open
      // id with no matching node, and it is forgotten.
      Set tmp = new HashSet( m_openItems );
      
      renderHtmlNode( out, m_root, 0, null, null, tmp, true );

      m_openItems.removeAll( tmp );
    }

    m_render.renderHtmlTreeFooter( out );
  }

  private
  void renderHtmlNode( PrintStream      out, 
                       HtmlTreeNodeBase node, 
                       int              depth, 
                       Object           childrenToken,
                       String           base,
                       Set              notUsed,
                       boolean          render
                       )
    throws IOException
  {
    if ( node == null ) { return; }

    Iterator iterator = node.getHtmlTreeNodeChildren();
    // The same iterator is reused for the child loop below, because hasNext does not consume an
    // element.
    boolean  leaf     = ( iterator == null ) || ( iterator.hasNext() == false );
    String   nodeID   = node.getHtmlTreeNodeId( childrenToken );

    if ( nodeID == null )
    {
      nodeID = node.getHtmlTreeNodeName( childrenToken );
    }

    if ( nodeID != null )
    {
      // Each char becomes its 2-digit hex code, or 'u' and a 4-digit one above 0xff, e.g. "Ab"
      // becomes "4162". That keeps the id usable in a URL and as an anchor name.
      StringBuffer buf = new StringBuffer( nodeID.length() * 2 );
      
      for( int i = 0; i < nodeID.length(); i++ )
      {
        int c = nodeID.charAt(i);
        // OR-ing in 0x100 supplies the leading zero before substring drops the top digit: '\n'
        // (0xa) gives "10a" and then "0a".
        buf.append(( c < 0x100 ) ? Integer.toHexString( 0x100 | c ).substring( 1 )
                                 : "u" + Integer.toHexString( 0x10000 | c ).substring( 1 ));
      }

      nodeID = buf.toString();
    }

    // A child's id is its parent's id followed by '_' and its own code. The same name under different
    // parents therefore keeps a separate open state.
    String  id   = ( base == null ) ? nodeID
                                    : base + "_" + nodeID;
    boolean open = isOpen( id );
    boolean curr = ( m_currentItem == null ) ? false
                                             : m_currentItem.equals( id );
    // The unnamed depth-0 node is never drawn, and its children are listed whatever its open
    // state. When its id is also null, as HtmlTreeRootNode's is, its children's ids get no prefix.
    boolean root = ( depth == 0 ) && // pre-header
                   ( node.getHtmlTreeNodeName( childrenToken ) == null );

    // This happens before the render check, so nodes inside collapsed branches also keep their
    // open state.
    notUsed.remove( id );

    if (( render == true ) && ( root == false ))
    {
      String address = null;
      String anchor  = id;
      // The query is joined with '&' when the handler already has one, so the handler's own
      // parameters survive.
      String sep     = (( m_handler != null ) && ( m_handler.indexOf( '?' ) != -1 )) ? "&" : "?";
      String select  = m_handler + sep + PARAM_ACTION + "=" + PARAM_ACTION_SELECT +
                                   "&" + PARAM_ID     + "=" + id + "#" + anchor;

      // Only nodes with children get a toggle URL. It closes an open node or opens a closed one,
      // and its #anchor scrolls the page back to this row.
      if ( leaf == false )
      {
        address = m_handler + sep + PARAM_ACTION + "=" + (( open ) ? PARAM_ACTION_CLOSE : PARAM_ACTION_OPEN ) +
                              "&" + PARAM_ID     + "=" + id + "#" + anchor;
      }

      m_render.renderHtmlNode( out, node, depth, childrenToken, m_target, m_params, address, open, anchor, curr, select );
    }

    if ( leaf == true )
    {
      // we are done -- we have rendered the node and it has no kids
      return;
    }
    else if (( render == false ) || (( open == false ) && ( root == false )))
    {
      // the sub-tree is not rendered; kids are still walked
      // so that their open state is kept
      render = false;
    }
    else
    {
      // we are not done -- we have rendered the node and it has something to add
      // let's add it and then process kids

      m_render.renderHtmlTreeSubHeader( out );
    }

    {
      Object newChildrenToken = node.getHtmlTreeNodeChildrenToken();

      while( iterator.hasNext())
      {
        renderHtmlNode( out, 
                        (HtmlTreeNodeBase)iterator.next(), 
                        depth + 1, 
                        newChildrenToken, 
                        id, 
                        notUsed, 
                        render );
      }
    }

    // Here render is false for every branch that was not opened above, so each sub-footer pairs
    // with a sub-header.
    if ( render == true )
    {
      // we have rendered sub-tree and are done with it
      
      m_render.renderHtmlTreeSubFooter( out );
    }
  }

  private synchronized
  void openItem( String id )
  {
    m_openItems.add( id );
  }

  private synchronized
  void closeItem( String id )
  {
    m_openItems.remove( id );
  }

  private synchronized
  boolean isOpen( String id )
  {
    return m_openItems.contains( id );
  }

  /**
   * Prints the open ids one per line, in the HashSet's unspecified order.
   */
  private synchronized
  void dumpOpenItems( PrintStream out )
    throws IOException
  {
    out.println( "Open Items:" );

    Iterator iterator = m_openItems.iterator();

    while( iterator.hasNext() )
    {
      out.println( " " + (String)iterator.next());
    }
  }
}
