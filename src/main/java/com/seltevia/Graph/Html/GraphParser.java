/*
 * Turns an HTML template file into an ordered list of literal code, macro and definition elements,
 * then writes that list to a stream. parse splits the text into elements and indexes every macro
 * and definition name by the position just after its element. outputTemplate walks the list from a
 * position: it prints code, skips definition blocks and hands macros to the listener. The listener
 * may call outputDefinition to render a named block from its indexed position up to its matching
 * end marker.
 */
package com.seltevia.Graph.Html;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Vector;

public class GraphParser
{
  /**
   * Ordered parse result; outputTemplate, skipDefinition and outputDefinition index into it.
   */
  Vector m_elements;
  /**
   * Maps a macro or definition name to the list position right after that element; a repeated name
   * keeps only its last position.
   */
  Hashtable m_elemTable;
  GraphMacroListener m_macroListener;
  
  public static String DEF_SEPARATOR = "_";
  public static String DEF_BEGIN = "begin";
  public static String DEF_END = "end";
  public static String MACRO_METHODPREFIX = "macro_";
  
  public GraphParser( GraphMacroListener listener )
  {
    m_elements = new Vector();
    m_elemTable = new Hashtable();
    m_macroListener = listener;
  }
  
  /**
   * Returns false if reading fails; elements are appended to the existing list, so calling it
   * twice merges both templates.
   */
  public boolean parse( File templateFile )
  {
    boolean ok = true;
    RandomAccessFile in = null;
    String htmlContent = null;  // html template file contents
    
    try {
      
      //	Throws a FileNotFoundException if the file cannot be found
      in = new RandomAccessFile( templateFile, "r" );
      byte[] inData = new byte[(int)in.length()] ;
      in.read( inData ) ;
      // Decodes the bytes with the platform default charset.
      htmlContent = new String( inData ) ;
    
    } catch( IOException ie )  {
      System.err.println( ie.getMessage() );
      ok = false;
    } finally {
      if( in != null ) try { in.close(); } catch( IOException ie ) {}
    }
    
    if( htmlContent == null ) return( ok );
    
    int pos = 0;
    String keyWord = GraphParseElement.HTML_MACROBEGIN;
    int kwType = GraphParseElement.HTML_CODE;
    // Alternates code and macro segments. A missing delimiter takes the rest of the text, and pos
    // then passes the end, which stops the loop.
    while( pos < htmlContent.length() ) {
      int posEnd = htmlContent.indexOf( keyWord, pos );
      if( posEnd < 0 ) posEnd = htmlContent.length();
      createAndSaveElement( htmlContent.substring( pos, posEnd ), kwType );
      pos = posEnd + keyWord.length();
      if( kwType == GraphParseElement.HTML_CODE ) {
        kwType = GraphParseElement.HTML_MACRO;
        keyWord = GraphParseElement.HTML_MACROEND;
      } else {
        kwType = GraphParseElement.HTML_CODE;
        keyWord = GraphParseElement.HTML_MACROBEGIN;
      }
    }
    
    return( ok );
  }
  
  protected void createAndSaveElement( String text, int type )
  {
    // Empty segments, such as two adjacent macros, add no element.
    if( text.length() < 1 ) return;
    GraphParseElement elem = null;
    if( type == GraphParseElement.HTML_CODE ) {
      elem = new GraphParseElement( type, text.toString() );
    } else if( type == GraphParseElement.HTML_MACRO 
        && text.charAt( 0 ) == '&' ) {
      elem = new GraphParseElement( GraphParseElement.HTML_DEF, 
                                           text.substring( 1 ) );
    } else if( type == GraphParseElement.HTML_MACRO ) {
      elem = new GraphParseElement( type, text.toString() );
    }
    if( elem != null ) {
      m_elements.add( elem );
      // This tests the parameter, not the element type, so definition markers are indexed too.
      if( type == GraphParseElement.HTML_MACRO ) {
        // maps the macro name to the position just after its element
        m_elemTable.put( elem.getText(), new Integer( m_elements.size() ) );
      }
    }
  }
  
  /**
   * Processes elements from pos and stops before the first element whose text equals defEnd; a
   * null defEnd renders to the end.
   */
  public void outputTemplate( PrintStream ps, Object[] objs, int pos, 
                                     String defEnd )
  {
    int i = pos;
    while( i < m_elements.size() ) {
      GraphParseElement elem = (GraphParseElement)m_elements.get( i );
      if( defEnd != null && defEnd.equals( elem.getText() ) ) break;
      if( elem.getType() == GraphParseElement.HTML_CODE ) {
        ps.print( elem.getText() );
        ++i;
      } else if( elem.getType() == GraphParseElement.HTML_DEF ) {
        i = skipDefinition( i, elem );
      } else if( elem.getType() == GraphParseElement.HTML_MACRO ) {
        outputMacro( elem, ps, objs );
        ++i;
      }
    }
  }
  
  /**
   * Returns the index after the matching end marker. For "row_begin" it looks for "row_end"; if
   * that is not found, it returns the list size.
   */
  protected int skipDefinition( int pos, GraphParseElement defElem )
  {
    String defName = defElem.getText();
    // An empty name skips only this element.
    if( defName.length() < 1 ) return( pos + 1 );
    int posSep = defName.indexOf( DEF_SEPARATOR );
    if( posSep < 0 ) posSep = defName.length();
    String defEnd = defName.substring( 0, posSep )+DEF_SEPARATOR+DEF_END;
    int i = pos + 1;
    while( i < m_elements.size() ) {
      GraphParseElement elem = (GraphParseElement)m_elements.get( i );
      if( defEnd.equals( elem.getText() ) ) return( i + 1 );
      ++i;
    }
    return( m_elements.size() );
  }
  
  protected void outputMacro( GraphParseElement elem, 
                                     PrintStream ps, 
                                     Object[] objs )
  {
    if( m_macroListener == null ) {
      System.err.println( "Graph Macro Listener undefined !" );
      return;
    }
    m_macroListener.outputMacro( elem.getText(), ps, this, objs );
  }
  
  /**
   * For example, ("row", 2, "begin") gives "row2_begin", and iter -1 gives "row_begin".
   */
  public String getDefinitionName( String defBaseName, int iter, String tagName )
  {
    String defName;
    if( iter >= 0 ) {
      String itStr = Integer.toString( iter );
      defName = defBaseName+itStr+DEF_SEPARATOR+tagName;
    } else {
      defName = defBaseName+DEF_SEPARATOR+tagName;
    }
    return( defName );
  }
  
  /**
   * "row2_begin" becomes "row2_end"; a name without "_begin" gets "_end" appended.
   */
  protected String getDefinitionEnd( String defName )
  {
    int x = defName.indexOf( DEF_SEPARATOR + DEF_BEGIN );
    if( x < 0 ) {
      return( defName+DEF_SEPARATOR+DEF_END );
    }
    return( defName.substring( 0, x )+DEF_SEPARATOR+DEF_END );
  }
  
  /**
   * True for any indexed name, plain macros included.
   */
  public boolean isDefinition( String defName )
  {
    if( m_elemTable.get( defName ) == null ) return( false );
    return( true );
  }
  
  public void outputDefinition( String defName, PrintStream ps, Object[] objs )
  {
    Integer iPos = (Integer)m_elemTable.get( defName );
    if( iPos == null ) return;
    // Rendering starts after the definition element, so nested definitions inside it are skipped.
    outputTemplate( ps, objs, iPos.intValue(), getDefinitionEnd( defName ) );
  }
}
