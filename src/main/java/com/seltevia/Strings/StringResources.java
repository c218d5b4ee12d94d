package com.seltevia.Strings;

import com.seltevia.General.FileName;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * String table for locale independent storage of strings
 * with arguments
 *
 */
public class StringResources {
    /**
     * Common constructor
     */
    protected StringResources() {
    }

    /**
     * Constructor used when given resources are used only
     */
    public StringResources(ResourceBundle resources) throws IOException {
        // Only the bundle is supplied, so the constructor throws IOException when that bundle is
        // null.
        this( resources, null );
    }

    /**
     * Constructor used when resources file is used only
     *
     */
    public StringResources(String relativeResourcesFileName) throws IOException {
        // Only the file is tried, so the constructor throws IOException when the file is neither
        // on disk nor on the classpath.
        this( null, relativeResourcesFileName );
    }

    /**
     * Constructor
     *
     */
    public StringResources(ResourceBundle resources, String relativeResourcesFileName)
        throws IOException {
        setResources( resources, relativeResourcesFileName );
    }

    /**
     * Returns locale for current resources
     */
    public Locale getLocale()
    {
        // getString returns "" for a missing key, so an absent or empty entry falls back to "en"
        // and "US".
        String sLanguage = getString( "locale.lang.code" );
        if( sLanguage.length() == 0 )
            sLanguage = "en";
        String sCountry = getString( "locale.country.code" );
        if( sCountry.length() == 0 )
            sCountry = "US";
        return new Locale(sLanguage, sCountry);
    }

    /**
     * localized form of the key with arg
     *
     */
    public String getString(String key, String arg)
    {
        return getString( key, new Object[]{ arg } );
    }

    /**
     * localized form of the key with arg1 and arg2
     *
     */
    public String getString(String key, String arg1, String arg2)
    {
        return getString( key, new Object[]{ arg1, arg2 } );
    }

    /**
     * localized form of the key with arg1, arg2 and arg3
     *
     */
    public String getString(String key, String arg1, String arg2, String arg3)
    {
        return getString( key, new Object[]{ arg1, arg2, arg3 } );
    }

    /**
     * localized form of the key with arg1, arg2, arg3 and arg4
     *
     */
    public String getString(String key, String arg1, String arg2, String arg3, String arg4)
    {
        return getString( key, new Object[]{ arg1, arg2, arg3, arg4 } );
    }

    /**
     * localized form of the key with args[]
     *
     */
    public String getString(String key, Object[] args)
    {
        // A missing or empty value returns "" without formatting. Otherwise MessageFormat rules
        // apply: "{0} of {1}" with "3", "7" gives "3 of 7", and single quotes act as escape
        // characters.
        String sValue = getString( key );
        if( sValue.length() > 0 )
            return new MessageFormat( sValue ).format( args );
        return "";
    }

    /**
     * Returns localized string for key
     *
     */
    public String getString(String key)
    {
        // Keys are trimmed, so " app.title " finds "app.title". A null or blank key gives ""
        // without any lookup.
        if( key == null || key.trim().length() == 0 )
            return "";
        key = key.trim();
        String sValue = "";
        try {
            sValue = m_resources.getString( key );
        }
        catch( MissingResourceException exc )
        {
            sValue = "";
            // The parent is asked only when the key is absent here. A key present with an empty
            // value shadows the parent's value. With no parent the result is "".
            if( m_parent != null )
                sValue = m_parent.getString( key );
        }
        return sValue;
    }

    /**
     * Loaded resources (non-null)
     */
    protected ResourceBundle
        m_resources = null;

    /**
     * Parental resources (may be null)
     */
    protected StringResources
        m_parent = null;

    /**
     * Loads resources file
     */
    private void setResources(ResourceBundle resources, String relativeFileName)
        throws IOException
    {
        // Holds a file read failure so it is thrown only when no supplied bundle can replace it.
        IOException exc = null;
        // A loaded file always takes precedence: the supplied bundle is used only when the file
        // yields nothing.
        if( relativeFileName != null )
        {
            // Open local file first
            File resourcesFile = FileName.getAbsoluteFile( relativeFileName );
            InputStream in = null;
            try
            {
                // Try to load from file
                if( resourcesFile.exists() && resourcesFile.isFile() )
                    in = new FileInputStream( resourcesFile );
                // Then try to load from application jar
                if( in == null )
                {
                    // getClassLoader returns null for classes loaded by the bootstrap loader,
                    // hence the system loader fallback below.
                    ClassLoader loader = getClass().getClassLoader();
                    // Find application resources file in classpath
                    String sRName = FileName.getRelativePathToCwd( relativeFileName );
                    // Classpath resource names always use '/', so "res\\text.properties" becomes
                    // "res/text.properties".
                    sRName = sRName.replace( '\\', '/' );
                    if( loader == null )
                        in = ClassLoader.getSystemResourceAsStream( sRName );
                    else
                        in = loader.getResourceAsStream( sRName );
                }

                if( in != null )
                {
                    in = new BufferedInputStream( in );
                    // The whole stream is read into the bundle here, so the stream can be closed
                    // right after.
                    m_resources = new PropertyResourceBundle( in );
                }
            }
            catch( IOException ioexc )
            {
                exc = ioexc;
            }
            finally {
                // Close failures are ignored so they cannot replace a successful load or the
                // original read error.
                if( in != null )
                {
                    try
                    {
                        in.close();
                    }
                    catch( IOException ioexc ) { }
                    in = null;
                }
            }
        }
        // If neither source yields a bundle, the stored read error is thrown, or a generic
        // IOException when none occurred.
        if( m_resources == null )
        {
            if( resources == null )
            {
                if( exc != null )
                    throw( exc );
                else
                    throw( new IOException( "No resources were loaded!" ) );
            }
            else
                m_resources =  resources;
        }
    }

    /**
     * Sets parent for resources reference
     *
     */
    public void setParent(StringResources parent)
    {
        // getString recurses up this chain on every miss, so the chain must not lead back to this
        // object.
        m_parent = parent;
    }

    /**
     * Enumerates through resources keys
     *
     */
    public static class StringResourcesEnumeration implements Enumeration
    {
        /**
         * Constructor
         */
        StringResourcesEnumeration(ResourceBundle thisResources,
            StringResources parentResources)
        {
            // Yields this bundle's keys first, then parent keys that this bundle lacks, so a
            // shadowed key appears once.
            m_resource = thisResources;
            m_enum_this = thisResources.getKeys();
            // The parent's getKeys is itself filtered the same way, so the filtering covers every
            // level of the chain.
            m_enum_parent = parentResources == null ? null : parentResources.getKeys();
        }
        /**
         * This resource
         */
        ResourceBundle m_resource;
        /**
         * Enumeration of \p m_resource
         */
        Enumeration m_enum_this;
        /**
         * Enumeration of parent resource
         */
        Enumeration m_enum_parent;
        /**
         * Next object
         */
        Object next = null;

        /**
         * Returns true if the enumeration contains more elements
         *
         */
        public boolean hasMoreElements()
        {
            // next keeps a key fetched ahead, so repeated hasMoreElements calls do not skip keys.
            if( next == null )
            {
                if( m_enum_this.hasMoreElements() )
                    next = m_enum_this.nextElement();
                else
                if( m_enum_parent != null )
                    while( next == null && m_enum_parent.hasMoreElements() )
                    {
                        next = m_enum_parent.nextElement();
                        try {
                            // A key found here was already returned from m_enum_this, so it is
                            // dropped and the loop looks at the following parent key.
                            m_resource.getObject( (String)next );
                            // If does not throw exception, then
                            // this key present in inner resources
                            next = null;
                        }
                        catch (MissingResourceException e) { }
                    }
            }
            return next != null;
        }

        /**
         * Returns next resource keys or throws NoSuchElementException
         *
         */
        public Object nextElement()
        {
            // hasMoreElements fills next; clearing it afterwards lets the following call fetch a
            // new key.
            if( hasMoreElements() )
            {
                Object result = next;
                next = null;
                return result;
            }
            throw new NoSuchElementException();

        }
    }

    /**
     * Returns enumeration of all resource keys
     *
     */
    public Enumeration getKeys()
    {
        // Each call starts a fresh enumeration from the first key.
        return new StringResourcesEnumeration( m_resources, m_parent );
    }
}
