/*
 * Loads host and URI rules from a text file and runs their actions against each incoming request.
 * Each rule line holds a host, a URI and one or more actions, and is stored under a lowercase
 * "host uri" key with its action list. initialize builds a new table and flags in locals and then
 * swaps them in under the object lock. handleRequest and dump copy those references under the same
 * lock and work outside it, because a published table is never changed afterwards.
 */
package com.seltevia.Http2;

import com.seltevia.General.AppException;
import com.seltevia.General.CSLinkedList;
import com.seltevia.General.FileName;
import com.seltevia.General.StringParser;
import com.seltevia.General.Tools;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class VirtualHostHandler
{
    public VirtualHostHandler( HttpServer server, String fileName)
    {
        initialize( server, fileName);
    }
    
    /**
     * True only when the last load produced at least one rule; handleRequest returns at once while
     * it is false.
     */
    private boolean m_virtualHostsDefined = false;
    private Hashtable m_virtualHosts = new Hashtable();
    /**
     * Set when some rule names a concrete host with the URI "*", so handleRequest also tries the
     * "host *" key.
     */
    private boolean m_starURIDefined = false;
    /**
     * Set when a rule uses the host "*" with a concrete URI, enabling the "* uri" lookup.
     */
    private boolean m_starHostDefined = false;
    /**
     * Set when a "* *" rule exists, enabling the final catch-all lookup.
     */
    private boolean m_starStarDefined = false;

    /**
     * Can be called again to reload; if the file is missing or unreadable, or yields no valid
     * rule, the handler ends up with an empty table and all flags false, which disables virtual
     * hosting.
     */
    public void initialize( HttpServer server, String fileName)
    {
        Hashtable virtualHosts = new Hashtable();
        boolean starURIDefined = false;
        boolean starHostDefined = false;
        boolean starStarDefined = false;

        BufferedReader reader = null;
        String line;
        boolean success = false;

        try
        {
            reader = new BufferedReader( new FileReader( FileName.getAbsoluteFile( fileName)));

            for(;;)
            {
                line = reader.readLine();
                if( line == null)
                break;

                if( line.trim().length() == 0)
                continue;

                line = line.trim();
                // Lines starting with "#" are comments, and a line holding only "*" is skipped
                // like a blank one.
                if( line.startsWith( "#") || line.equals( "*"))
                continue;

                int pos = line.indexOf( " ");
                if( pos == -1)
                {
                    server.error( 
                        server.s().getString( 
                            "log.virtualhost.syntax.error.in.line.ignored", 
                            line));

                    continue;
                }

                // The host is the text before the first space, the URI the next word, and the rest
                // of the line is the action text, so fewer than three parts logs a syntax error
                // and skips the line.
                String host = line.substring( 0, pos);
                String substring = line.substring( pos).trim();
                pos = substring.indexOf( " ");
                if( pos == -1)
                {
                    server.error( 
                        server.s().getString( 
                            "log.virtualhost.syntax.error.in.line.ignored", 
                            line));

                    continue;
                }

                String uri = substring.substring( 0, pos);
                String text = substring.substring( pos).trim();

                CSLinkedList actionList = new CSLinkedList();

                VirtualHostAction action;
                try
                {
                    // The action text is split on spaces, parentheses and commas, and the factory
                    // reads as many tokens as one action needs per call. A failure in any action
                    // drops the whole line rather than keeping a partial list.
                    StringParser parser = new StringParser( text, " (,)");

                    while( parser.hasMoreTokens())
                    {
                        action = VirtualHostActionFactory.createVirtualHostAction( parser);
                        actionList.add( action);
                    }
                }
                catch( AppException x)
                {
                    server.error( 
                        server.s().getString( 
                            "log.virtualhost.syntax.error.in.action.on.line", 
                            line, 
                            x.toString()));

                    continue;
                }

                // The wildcard flags are set before the URI is normalised, so they reflect the URI
                // exactly as written in the file.
                if( host.equals( "*"))
                {
                    if( uri.equals( "*"))
                    starStarDefined = true;
                    else
                    starHostDefined = true;
                }
                else
                {
                    if( uri.equals( "*"))
                    starURIDefined = true;
                }

                // A URI without a leading slash gets one, so "Host1 Docs/Index.html ..." is stored
                // under "host1 /docs/index.html"; the URI "*" is kept as is.
                if( !uri.equals( "*") && !uri.startsWith( "/"))
                uri = "/" + uri;

                // A later line with the same host and URI replaces the earlier one's actions.
                virtualHosts.put( 
                    host.toLowerCase() + " " + uri.toLowerCase(), 
                    actionList);
            } // for(;;)

            // Reached only when the whole file was read; an empty result also counts as failure
            // and is cleared in finally.
            success = virtualHosts.size() > 0;
        } // try{}
        catch( FileNotFoundException x)
        {
            ; // we donot print the error message
        } // catch( FileNotFoundException x)
        catch( Exception x)
        {
            server.error( 
                server.s().getString( 
                    "log.virtualhost.config.file.read.error", 
                    fileName, 
                    x.getMessage()));

            virtualHosts.clear();
        } // catch( Exception x)
        finally
        {
            Tools.closeStream( reader);
            if( !success)
            {
                virtualHosts.clear();
                starURIDefined = false;
                starHostDefined = false;
                starStarDefined = false;
            }
        } // finally{}

        // The new table and flags are published together under the lock, so a concurrent
        // handleRequest sees either the old set or the new one, never a mix.
        synchronized( this)
        {
            m_virtualHosts = virtualHosts;

            m_virtualHostsDefined = m_virtualHosts.size() > 0;
            m_starURIDefined = starURIDefined;
            m_starHostDefined = starHostDefined;
            m_starStarDefined = starStarDefined;
        }
    } // public void initialize( HttpServer server, String fileName)

    /**
     * Does nothing for a null stream. Otherwise prints one line per key with its actions, in hash
     * table order.
     */
    public void dump( PrintStream ps)
    {
        if( ps == null)
        return;

        Hashtable virtualHosts;
        boolean virtualHostsDefined;
        synchronized( this)
        {
            virtualHosts = m_virtualHosts;
            virtualHostsDefined = m_virtualHostsDefined;
        }

        ps.println( "******************");
        if( virtualHostsDefined)
        {
            ps.println( "Host URI => Action (s)");

            for( Enumeration e = virtualHosts.keys(); e.hasMoreElements(); )
            {
                String key = (String)e.nextElement();
                CSLinkedList actionList = (CSLinkedList)virtualHosts.get( key);

                ps.print( "  " + key + " =>");
                Enumeration ea = actionList.elements();
                while( ea.hasMoreElements())
                {
                    VirtualHostAction action = (VirtualHostAction)ea.nextElement();
                    ps.print( " " + action);
                }
                ps.println();
            } // for( Enumeration e = m_virtualHosts.keys(); e.hasMoreElements(); )
        } // if( m_virtualHostsDefined)
        else
        ps.println( "No virtual hosts defined");
    } // public void dump( PrintStream ps)

    /**
     * Tries up to four keys, most specific first: "host uri", then "* uri", "host *" and "* *",
     * each wildcard only when its flag is set. Any action returning false stops all later ones. A
     * request without a Host header uses an empty host, giving a key like " /index.html".
     */
    public void handleRequest( 
        HttpRequest req, 
        HttpHeaderPrintStream ps)
    throws URLFilterException
    {
        Hashtable virtualHosts;
        boolean starURIDefined;
        boolean starHostDefined;
        boolean starStarDefined;
        synchronized( this)
        {
            if( !m_virtualHostsDefined)
            return;

            virtualHosts = m_virtualHosts;
            starURIDefined = m_starURIDefined;
            starHostDefined = m_starHostDefined;
            starStarDefined = m_starStarDefined;
        }

        String host = req.getHeader().getProperty( "host", "").trim().toLowerCase();
        String uri = req.getURIStem().toLowerCase();

        if( !processActions( virtualHosts, host + " " + uri, req, ps))
        return;

        if( starHostDefined)
        {
            if( !processActions( virtualHosts, "* " + uri, req, ps))
            return;
        }

        if( starURIDefined)
        {
            if( !processActions( virtualHosts, host + " *", req, ps))
            return;
        }

        if( starStarDefined)
        processActions( virtualHosts, "* *", req, ps);
    } // public void handleRequest( HttpRequest req, HttpHeaderPrintStream ps)

    /**
     * Returns true when the key has no rule or every action returned true; otherwise stops at the
     * first action that returns false and returns false.
     */
    private boolean processActions( 
        Hashtable virtualHosts, 
        String key, 
        HttpRequest req, 
        HttpHeaderPrintStream ps)
    throws URLFilterException
    {
        CSLinkedList actionList = (CSLinkedList)virtualHosts.get( key);
        if( actionList == null)
        return true;

        Enumeration e = actionList.elements();
        while( e.hasMoreElements())
        if( !((VirtualHostAction)e.nextElement()).perform( req, ps))
        return false;
        
        return true;
    } // private boolean processActions( String key, HttpRequest req, HttpHeaderPrintStream ps)
} // public class VirtualHostHandler
