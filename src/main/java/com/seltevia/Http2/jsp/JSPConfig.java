/*
 * Holds the template compiler settings as one lazily created shared instance backed by a Config
 * file. reinitialize must run before any getter, since each getter reads m_config and only
 * reinitialize sets it. Each setting has a default used when the key is absent.
 */
package com.seltevia.Http2.jsp;

import com.seltevia.General.AppException;
import com.seltevia.General.Config;
import com.seltevia.General.FileName;

import java.io.File;
import java.util.StringTokenizer;

public final class JSPConfig
{
    private static JSPConfig m_this = null;
    private static Object m_sync = new Object();

    /**
     * Creates the instance at most once, using a check both outside and inside the lock on m_sync.
     */
    public static JSPConfig get()
    {
        if( m_this == null)
        {
            synchronized(m_sync)
            {
                if( m_this == null)
                m_this = new JSPConfig();
            }
        }

        return m_this;
    }

    private Config m_config = null;

    /**
     * Reuses the existing Config and points it at the new file, then reinitialises JSPLogger after
     * the settings are in place.
     */
    public void reinitialize( String fileName)
    {
        if( m_config == null)
        m_config = new Config( fileName);
        else
        m_config.setFileName( fileName);

        JSPLogger.get().reinitialize();
    } // public void reinitialize( String fileName)

    /**
     * Enabled only for the exact value 1 (the default), so a value such as 2 counts as disabled.
     */
    public boolean getJspCompilerEnabled()
    {
        return m_config.getInt( "JSPCompilerEnabled", 1) == 1;
    }

    public boolean getJspCompilerDumpToPage()
    {
        return m_config.getInt( "JSPCompilerDumpToPage", 0) == 1;
    }

    public String getJspClassRoot()
    {
        return m_config.get( "JSPClassRoot", "jsp");
    }

    /**
     * Creates the class root directory if it is missing, and fails if it cannot be created or
     * exists as a plain file.
     */
    public File getJspClassRootFile()
    throws AppException
    {
        File file = FileName.getAbsoluteFile( getJspClassRoot());
        if( !file.exists() && !file.mkdirs())
        throw new AppException( "JSPConfig.getJspClassRootFile: cannot create the JSPClassRoot directory " + file.getAbsolutePath());

        if( !file.isDirectory())
        throw new AppException( "JSPConfig.getJspClassRootFile: the JSPClassRoot " + file.getAbsolutePath() + " is not a directory");

        return file.getAbsoluteFile();
    }

    /**
     * Defaults to the running JVM's class path.
     */
    public String getJspClassPath()
    {
        return m_config.get( "JSPClassPath", System.getProperty( "java.class.path"));
    }

    /**
     * Splits on spaces, so "-g -nowarn" gives two entries. A blank value returns null, which
     * compileJavaSource treats as no options.
     */
    public String[] getJspCompilerOptions()
    {
        String options = m_config.get( "JSPCompilerOptions", "-g");
        if( options.trim().length() == 0)
        return null;

        StringTokenizer st = new StringTokenizer( options.trim(), " ");
        String[] tokens = new String[ st.countTokens()];
        int i = 0;

        while( st.hasMoreTokens())
        tokens[ i++] = st.nextToken();

        return tokens;
    }

    public int getJspLoggingLevel()
    {
        return m_config.getInt( "JSPLoggingLevel", 1);
    }

    public String getJspLogFileName()
    {
        return m_config.get( "JSPLogFileName", "jspcompiler.log");
    }

    public int getJspLogFileLimit()
    {
        return m_config.getInt( "JSPLogFileLimit", 100);
    }
}
