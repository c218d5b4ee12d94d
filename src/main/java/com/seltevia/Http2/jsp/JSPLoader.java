package com.seltevia.Http2.jsp;

import com.seltevia.General.AdaptiveClassLoader;
import com.seltevia.General.AppException;
import com.seltevia.General.DateTime;
import com.seltevia.General.FileName;
import com.seltevia.General.Tools;
import com.seltevia.Http2.JSPPage;
import com.seltevia.Http2.PageObject;

import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Single instance that compiles JSP sources into classes when needed and loads them through a
 * class loader that can be replaced.
 */
public final class JSPLoader
{
    private static volatile JSPLoader m_this = null;
    private static Object m_sync = new Object();

    private Map m_jspSourceCache = Collections.synchronizedMap(new TreeMap());
    private Map m_jspTargetCache = Collections.synchronizedMap(new TreeMap());
    private Map m_classCache = Collections.synchronizedMap(new TreeMap());
    private AdaptiveClassLoader m_jspClassLoader = null;
    private File m_templateLocation = null;

    public static JSPLoader get()
    {
        if (m_this == null)
        {
            synchronized (m_sync)
            {
                if (m_this == null)
                    m_this = new JSPLoader();
            }
        }
        return m_this;
    }

    private ClassLoader getJspClassLoader()
    {
        return m_jspClassLoader;
    }

    /**
     * Clears the source cache because cached files depend on the template location.
     */
    public void reinitialize(String templateLocation) throws AppException
    {
        m_templateLocation = FileName.getAbsoluteFile(templateLocation);
        m_jspSourceCache.clear();
        reinitialize(); //need to reinitialize JSP class loader as well
    }

    /**
     * A new loader is needed to load changed class files. The class cache is cleared because its
     * Class objects belong to the old loader.
     */
    private void reinitialize() throws AppException
    {
        Vector v = new Vector(1);
        v.addElement(JSPConfig.get().getJspClassRootFile());
        m_jspClassLoader = new AdaptiveClassLoader(v, null, true); //must reinitialize dynamic class loader to re-load changed classes
        m_classCache.clear();
    }

    /**
     * Transform a file path into a Java class name
     */
    public String path2class(String path)
    {
        StringBuffer sb = new StringBuffer();
        char ca[] = path.toCharArray();
        if (ca[0] != '/')
            sb.append('_');
        for (int i = 0; i < ca.length; i++)
        {
            char c = ca[i];
            if (c == '/')
                sb.append("_");
            else if ((c >= 'A') && (c <= 'Z'))
                sb.append(c);
            else if ((c >= 'a') && (c <= 'z'))
                sb.append(c);
            else if (c < 10)
                sb.append("00" + (int)c);
            else if (c < 100)
                sb.append("0" + (int)c);
            else
                sb.append((int)c);
        }
        return sb.toString();
    }

    /**
     * Load JSP class if necessary and return instance of the requested JSP page
     */
    public PageObject getJspPageObject(String uri, PrintStream ps) throws AppException
    {
        String cname = jsp2class(uri);
        checkJspPageObject(uri, cname, ps);

        //need to get JSPPage class
        Class cl = (Class)m_classCache.get(cname);
        // The cache is empty after a compile, because reinitialize clears it. This forces a reload
        // from the new loader.
        if (cl == null)
        {
            try
            {
                cl = getJspClassLoader().loadClass(cname);
                //cache this class
                m_classCache.put(cname, cl);
            }
            catch (ClassNotFoundException ex)
            {
                return null;
            }
        }
        try
        {
            Object o = cl.newInstance();
            if (!(o instanceof JSPPage))
                return null;
            return (PageObject)o;
        }
        catch (Exception ex)
        {
            throw new AppException(ex.toString());
        }
    }

    /**
     * Translate JSP page name to JSP class name
     */
    private String jsp2class(String name) throws AppException
    {
        // Example: "/dir/page.jsp" gives path2class("/dir/page"), which is "_dir_page".
        if (!name.trim().toLowerCase().endsWith(".jsp"))
            throw new AppException("HttpServer.jsp2class: " + name + " is not a jsp page name");
        return path2class(name.substring(0, name.length() - 4));
    }

    /**
     * Translate JSP page name to JSP source file; return null if JSP source file is not found
     */
    private File getJspSource(String name)
    {
        File f = (File)m_jspSourceCache.get(name);
        if (f != null)
            return f;
        f = new File(m_templateLocation, Tools.replaceString(name, "/", File.separator));
        if (f.exists() && f.isFile())
        {
            m_jspSourceCache.put(name, f);
            return f;
        }
        return null;
    }

    /**
     * Translate JSP class name to the corresponding JSP class file; return null if JSP class file is not found
     */
    private File getJspTarget(String cname) throws AppException
    {
        File f = (File)m_jspTargetCache.get(cname);
        if (f != null)
            return f;
        URL url = getJspClassLoader().getResource(cname + ".class");
        if (url == null)
            return null;
        if (!url.getProtocol().equalsIgnoreCase("file"))
            return null;
        f = new File(URLDecoder.decode(url.getPath().replace("+", "%2B"), StandardCharsets.UTF_8));
        m_jspTargetCache.put(cname, f);
        return f;
    }

    /**
     * Check if JSP class is out-of-date; if so then compile and load it up
     */
    private void checkJspPageObject(String uri, String cname, PrintStream ps) throws AppException
    {
        File sf = getJspSource(uri);
        File cf = getJspTarget(cname);
        if (cf == null) //class file was not found
        {
            if (sf == null)
                throw new AppException("HttpServer.checkJspPageObject: cannot find JSP source for " + uri);
            if (!JSPConfig.get().getJspCompilerEnabled())
                throw new AppException("HttpServer.checkJspPageObject: cannot compile JSP page " + uri + ", compiler is disabled.");
        }
        else //class was already supplied
        {
            if (sf == null) //well, class is all we have
                return;
            if (sf.lastModified() <= cf.lastModified()) //class is up-to-date with JSP source
                return;
        }
        //we get here if JSP class file should be re-generated
        if (JSPConfig.get().getJspCompilerDumpToPage())
        {
            //dump compiler progress to the page
            ps.println();
            ps.println("<HR>");
            ps.println("<PRE>");
            ps.println(Version.getVersion());
            ps.println("Time: " + DateTime.getTimeStr());
            ps.println();
            ps.println("JSP Source: " + sf.getAbsolutePath() + ", last modified at " + DateTime.getTimeStr2(sf.lastModified()));
            // cf is null on a first compile, so only the target directory is known.
            if (cf == null)
                ps.println("JSP Target: directory " + JSPConfig.get().getJspClassRoot());
            else
                ps.println("JSP Target: " + cf.getAbsolutePath() + ", last modified at " + DateTime.getTimeStr2(cf.lastModified()));
            ps.println();
            ps.flush();
            try
            {
                JSPCompiler.compile(sf,
                                    JSPConfig.get().getJspClassRootFile(),
                                    cname,
                                    JSPConfig.get().getJspClassPath(),
                                    JSPConfig.get().getJspCompilerOptions(),
                                    ps);
            }
            catch (AppException ex2)
            {
                ex2.printStackTrace(ps);
                // In dump mode a compile failure is shown and then rethrown.
                throw ex2;
            }
            finally
            {
                ps.println();
                ps.println("</PRE>");
                ps.println("<HR>");
            }
        }
        else
        {
            //compile quietly; only a failure is written to the page
            try
            {
                JSPCompiler.compile(sf,
                                    JSPConfig.get().getJspClassRootFile(),
                                    cname,
                                    JSPConfig.get().getJspClassPath(),
                                    JSPConfig.get().getJspCompilerOptions(),
                                    null);
            }
            catch (AppException ex2)
            {
                // In quiet mode the failure is only written to the page, not thrown. Loading then
                // goes ahead, and an existing class file, if any, is still used.
                ps.println();
                ps.println("<HR>");
                ps.println("<PRE>");
                ex2.printStackTrace(ps);
                ps.println("</PRE>");
                ps.println("<HR>");
                ps.println();
            }
        }
        //must reinitialize at this point, since we just created JSP class file
        reinitialize();
    }
}
