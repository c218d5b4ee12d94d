/*
 * Default renderer, emitting nested HTML tables. The header writes a small script and opens the
 * outer table, each node becomes a two-cell row with an icon and a name, and an opened node's
 * children go into an inner table in a fresh row. Clicking a linked name runs the script function
 * sel, which reloads the tree page with the select URL and loads the node's URL, params appended,
 * into the named frame of the top window. attr escapes text for HTML attributes and jsString for
 * JavaScript string literals.
 */
package com.seltevia.HtmlTree;

import com.seltevia.General.HtmlCharRefConverter;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;

public final
class HtmlTreeNodeRender
  implements HtmlTreeNodeRenderBase
{
  /**
   * Icon base names, turned into img/<name>.gif: leaf, opened, closed, empty, and the opened and
   * closed forms for the current node.
   */
  private static final String ICON_LEAF           = "il";
  private static final String ICON_OPENED         = "io";
  private static final String ICON_CLOSED         = "ic";
  private static final String ICON_EMPTY          = "ie";
  private static final String ICON_OPENED_CURRENT = "ioc";
  private static final String ICON_CLOSED_CURRENT = "icc";
 
  public
  void renderHtmlTreeHeader( PrintStream out, String targetFrame )
    throws IOException
  {
    out.println( "<script language=\"JavaScript\">" );
    out.println( "<!--"                             );
    out.println( "function sel( tree_url, target_url) {" );
    out.println( "    self.location.href=tree_url;" );
    // The frame name sits inside a single-quoted script literal, so jsString escapes it; a null
    // name becomes the text null.
    out.println( "    top.frames['" + jsString( targetFrame ) + "'].location.href=target_url;" );
    out.println( "}"                                    );
    out.println( "//-->"                            );
    out.println( "</script>" );
    out.println( "<TABLE><TBODY><TR><TD><TABLE border=\"0\">" );
  }

  public
  void renderHtmlTreeFooter( PrintStream out )
    throws IOException
  {
    out.println( "</TABLE></TD></TR></TBODY></TABLE>" );
  }

  public
  void renderHtmlTreeSubHeader( PrintStream out )
    throws IOException
  {
    // The blank first cell indents the children's table under the name column, and
    // renderHtmlTreeSubFooter closes both.
    out.println( "<TR><TD>&nbsp;</TD><TD><TABLE border=\"0\">" );
  }

  public
  void renderHtmlTreeSubFooter( PrintStream out )
    throws IOException
  {
    out.println( "</TABLE></TD></TR>" );
  }

  public
  void renderHtmlNode( PrintStream      out, 
                       HtmlTreeNodeBase node,
                       int		depth,
                       Object		token,
                       String		target,
                       String		params,
                       String           expandUrl, 
                       boolean          expanded, 
                       String           anchor,
		       boolean		active,
		       String		selectUrl
                       )
    throws IOException
  {
    if ( node == null ) { return; }

    // a node with a children collection that holds nothing
    boolean empty = false;

    // Only leaves are checked here: a non-null iterator with nothing in it picks the empty icon,
    // and a null iterator picks the leaf icon.
    if ( expandUrl == null )
    {
      Iterator children = node.getHtmlTreeNodeChildren();

      empty = ( children != null ) && ( children.hasNext() == false );
    }

    String icon;
    
    // For example, an opened node that is the current item gets ioc, and a closed node that is not
    // current gets ic.
    if ( expandUrl == null ) { icon = ( empty ) ? ICON_EMPTY : ICON_LEAF; }
    else if ( expanded     ) { icon = ( active ) ? ICON_OPENED_CURRENT : ICON_OPENED; }
    else                     { icon = ( active ) ? ICON_CLOSED_CURRENT : ICON_CLOSED; }

    icon = "<img src='" + "img/" + icon + ".gif' border='0'>";

    String name = HtmlCharRefConverter.htmlSafe( node.getHtmlTreeNodeName( token ));

    if ( active )
    {
      name = "<font color=\"#D50000\"><strong>"+name+"</strong></font>";
    }

    out.print( "<tr><td>" );
    
    if ( anchor != null )
    {
      // The anchor name matches the #fragment on the toggle and select URLs, so the browser
      // returns to this row after reloading.
      out.print( "<a name=\""+attr( anchor )+"\">"+"&nbsp;"+"</a>" );
    }

    // With no expandUrl, getAHREF emits only the img tag; otherwise the icon links to the toggle
    // URL in the same frame.
    out.print( getAHREF( expandUrl, null, "_self", icon, null ));
    
    out.print( "</td><td nowrap>" );

    String url = node.getHtmlTreeNodeURL( token );

    if ( url != null )
    {
      String targetUrl = getUrl( url, params );

      // href and target load the node's URL in the target frame, and the onclick hands sel the
      // select URL together with that same params-appended URL.
      out.print( getAHREF( url, params, target, name, "javascript:sel('" + jsString( selectUrl ) + "','" + jsString( targetUrl ) + "')" ));
    }
    else
    {
      out.print( name );
    }

    out.println( "</td></tr>" );
  }
                  
  /**
   * Example: "a.jsp?x=1" with "y=2" gives "a.jsp?x=1&y=2", and "a.jsp" gives "a.jsp?y=2". A null
   * url gives null, and null params leave the url unchanged.
   */
  private
  String getUrl( String url, String params )
  {
    if ( url == null )
    {
      return null;
    }
    else if ( params == null )
    {
      return url;
    }
    else if ( url.indexOf( '?' ) != -1 )
    {
      return url + '&' + params;
    }
    else
    {
      return url + '?' + params;
    }
  }

  /**
   * name is inserted as given, so callers pass markup that is already escaped. The anchor tag is
   * emitted only for a non-null merged url.
   */
  private
  String getAHREF( String url, String params, String target, String name, String onclick )
  {
    url = getUrl( url, params );

    StringBuffer buf = new StringBuffer( "" );
    
    if ( url != null ) 
    { 
      buf.append( "<a" ); 

      if ( onclick != null ) { buf.append( " onclick=\"" + attr( onclick ) + "\"" ); }

      buf.append( " href=\"" + attr( url ) + "\"" );

      if ( target != null ) { buf.append( " target=\"" + attr( target ) + "\"" ); }

      buf.append( ">" ); 
    }
    buf.append( name );
    if ( url != null ) { buf.append( "</a>" ); }

    return buf.toString();
  }

  /**
   * Escapes the five HTML-special characters so that s fits inside a single- or double-quoted
   * attribute; s must not be null.
   */
  private static
  String attr( String s )
  {
    StringBuffer buf = new StringBuffer( s.length() + 16 );

    for( int i = 0; i < s.length(); i++ )
    {
      char c = s.charAt( i );

      switch( c )
      {
        case '&':  buf.append( "&amp;"  ); break;
        case '<':  buf.append( "&lt;"   ); break;
        case '>':  buf.append( "&gt;"   ); break;
        case '"':  buf.append( "&quot;" ); break;
        case '\'': buf.append( "&#39;"  ); break;
        default:   buf.append( c );
      }
    }

    return buf.toString();
  }

  /**
   * Writes control characters, quotes, backslash, angle brackets, ampersand and the two
   * line-separator characters as a backslash-u escape, which keeps the text from ending the
   * literal or the script block.
   */
  private static
  String jsString( String s )
  {
    s = String.valueOf( s );

    StringBuffer buf = new StringBuffer( s.length() + 16 );

    for( int i = 0; i < s.length(); i++ )
    {
      char c = s.charAt( i );

      if (( c < 0x20 ) || ( c == '\\' ) || ( c == '\'' ) || ( c == '"' ) ||
          ( c == '<' ) || ( c == '>' ) || ( c == '&' ) ||
          ( c == '\u2028' ) || ( c == '\u2029' ))
      {
        String hex = Integer.toHexString( c );

        buf.append( "\\u" );
        // The hex code is padded to four digits: '\n' is hex a, so it becomes 000a after the
        // backslash-u.
        for( int j = hex.length(); j < 4; j++ ) { buf.append( '0' ); }
        buf.append( hex );
      }
      else
      {
        buf.append( c );
      }
    }

    return buf.toString();
  }
}
