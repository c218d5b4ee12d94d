package com.seltevia.General;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class Config
{
    public static void setLoadFromResource(boolean loadFromResource) {
        ms_loadFromResource = loadFromResource;
    }
    public static boolean getLoadFromResource() {
        return ms_loadFromResource;
    }
    public Config(String fileName) {
        m_fileName = fileName;
        m_in = null;
    }
    public Config(File theFile) {
        this(theFile.getPath());
    }
    public Config(InputStream in) {
        m_fileName = null;
        m_in = in;
    }
    public String getFileName() {
        return m_fileName;
    }
    public synchronized boolean setFileName(String fileName) {
        m_fileName = fileName;
        return load();
    }
    public boolean getAutoSave() {
        return m_autoSave;
    }
    public void setAutoSave(boolean save) {
        m_autoSave = save;
    }
    public synchronized boolean load() {
        Properties newProps = new Properties();
        InputStream inputStream = null;
        try {
            if (m_in != null) {
                inputStream = m_in;
                m_in = null;
            }
            else {
                if (!ms_loadFromResource) {
                    File theFile = FileName.getAbsoluteFile(m_fileName);
                    if (theFile.exists() && theFile.isFile()) {
                        inputStream = new FileInputStream(theFile);
                    }
                }
                if (inputStream == null) {
                    ClassLoader cl = this.getClass().getClassLoader();
                    String frName = FileName.getRelativePathToCwd(m_fileName);
                    frName = frName.replace('\\', '/');
                    if (cl == null) {
                        inputStream = ClassLoader.getSystemResourceAsStream(frName);
                    }
                    else {
                        inputStream = cl.getResourceAsStream(frName);
                    }
                }
                if (ms_loadFromResource) {
                    File theFile = FileName.getAbsoluteFile(m_fileName);
                    if (theFile.exists() && theFile.isFile()) {
                        Tools.closeStream(inputStream);
                        inputStream = new FileInputStream(theFile);
                    }
                }
            }
            if (inputStream == null) {
                if (m_p == null) {
                    m_p = new Properties();
                    return false;
                }
                m_p.clear();
                return false;
            }
            else {
                newProps.load(inputStream);
                m_p = newProps;
            }
        }
        catch (Exception theException) {
            if (m_p == null) {
                m_p = new Properties();
                return false;
            }
            m_p.clear();
            return false;
        }
        finally {
            Tools.closeStream(inputStream);
        }
        return true;
    }
    public synchronized Properties getProperties() {
        if (m_p == null) {
            load();
        }
        return m_p;
    }
    public synchronized void setProperties(Properties p) {
        m_p = p;
        if (m_autoSave) {
            save();
        }
    }
    public String get(String key) {
        if (key == null) {
            return null;
        }
        if (m_p == null) {
            load();
        }
        String value;
        synchronized (m_p) {
            value = m_p.getProperty(key);
        }
        return value;
    }
    public String get(String key, String def) {
        String value = this.get(key);
        if (value == null) {
            return def;
        }
        return value;
    }
    public int getInt(String key) {
        String res = this.get(key);
        if (res == null) {
            return -1;
        }
        try {
            return Integer.parseInt(res);
        }
        catch (Exception ex) {
            return -1;
        }
    }
    public int getInt(String key, int defVal) {
        String res = this.get(key);
        if (res == null) {
            return defVal;
        }
        try {
            return Integer.parseInt(res);
        }
        catch (Exception ex) {
            return defVal;
        }
    }
    public long getLong(String key) {
        try {
            return Long.parseLong(this.get(key));
        }
        catch (Exception ex) {
            return -1L;
        }
    }
    public long getLong(String key, long defVal) {
        try {
            return Long.parseLong(this.get(key));
        }
        catch (Exception ex) {
            return defVal;
        }
    }
    public synchronized boolean save() {
        return this.save("");
    }
    public synchronized boolean save(String comment) {
        if (m_p == null) {
            this.load();
            return true;
        }
        return this.writeProperties(m_p, comment);
    }
    protected synchronized boolean writeProperties(Properties p, String comment) {
        if (p == null || m_fileName == null) {
            return false;
        }
        PrintStream ps = null;
        try {
            File theFile = FileName.getAbsoluteFile(m_fileName);
            File parentFolder = theFile.getParentFile();
            if (parentFolder != null && !parentFolder.exists()) {
                if (!parentFolder.mkdirs()) {
                    System.err.println("Config.writeProperties to '" + this.getFileName() + "' failed, directories could not be created");
                    return false;
                }
            }
            ps = new PrintStream(new FileOutputStream(theFile));
            if (comment != null && comment.trim().length() > 0) {
                ps.println("# " + comment);
            }
            ps.println("# " + DateTime.getTimeStr());
            // entries are written sorted by key
            for (Map.Entry entry : new TreeMap<Object, Object>(p).entrySet()) {
                String key = (String)entry.getKey();
                String value = (String)entry.getValue();
                ps.println(this.saveConvert(key) + "=" + this.saveConvert(value));
            }
            ps.flush();
        }
        catch (Exception ex) {
            System.err.println("Config.writeProperties to '" + this.getFileName() + "' failed, error: " + ex.toString());
            return false;
        }
        finally {
            Tools.closeStream(ps);
        }
        return true;
    }
    // escapes a key or value for the properties file format
    private String saveConvert(String theString) {
        final int len = theString.length();
        final StringBuffer buf = new StringBuffer(len * 2);
        for (int x = 0; x < len; ++x) {
            final char aChar = theString.charAt(x);
            switch (aChar) {
                case '\t': {
                    buf.append("\\t");
                    break;
                }
                case '\n': {
                    buf.append("\\n");
                    break;
                }
                case '\f': {
                    buf.append("\\f");
                    break;
                }
                case '\r': {
                    buf.append("\\r");
                    break;
                }
                case '\\': {
                    buf.append("\\\\");
                    break;
                }
                default: {
                    if (aChar < '\u0014' || aChar > '\u007f') {
                        buf.append("\\u");
                        buf.append(Integer.toHexString(aChar >> 12 & '\u000f'));
                        buf.append(Integer.toHexString(aChar >> 8 & '\u000f'));
                        buf.append(Integer.toHexString(aChar >> 4 & '\u000f'));
                        buf.append(Integer.toHexString(aChar & '\u000f'));
                    }
                    else {
                        if (m_prefixedChars.indexOf(aChar) != -1) {
                            buf.append('\\');
                        }
                        buf.append(aChar);
                        break;
                    }
                    break;
                }
            }
        }
        return buf.toString();
    }
    public static Properties loadProperties(String fileName) {
        final Config cfg = new Config(fileName);
        if (cfg.load()) {
            return cfg.getProperties();
        }
        return null;
    }
    public static boolean saveProperties(Properties props, String fileName, String comment) {
        if (props == null) {
            return false;
        }
        final Config cfg = new Config(fileName);
        cfg.setProperties(props);
        return cfg.save("" + comment);
    }
    public static boolean saveProperties(Properties props, String fileName) {
        return saveProperties(props, fileName, "");
    }
    public synchronized void put(String key, String value) {
        if (m_p == null) {
            this.load();
        }
        synchronized (m_p) {
            m_p.put(key, value);
        }
        if (m_autoSave) {
            this.save();
        }
    }
    public void put(String key, int value) {
        this.put(key, "" + value);
    }
    public void remove(String key) {
        if (m_p == null) {
            this.load();
        }
        synchronized (m_p) {
            m_p.remove(key);
        }
        if (m_autoSave) {
            this.save();
        }
    }
    public void clear() {
        if (m_p == null) {
            m_p = new Properties();
        }
        else {
            synchronized (m_p) {
                m_p.clear();
            }
        }
        if (m_autoSave) {
            this.save();
        }
    }
    public boolean isEmpty() {
        if (m_p == null) {
            this.load();
        }
        synchronized (m_p) {
            return m_p.isEmpty();
        }
    }
    public boolean contains(String value) {
        if (m_p == null) {
            this.load();
        }
        synchronized (m_p) {
            return m_p.contains(value);
        }
    }
    public boolean containsKey(String key) {
        if (m_p == null) {
            this.load();
        }
        synchronized (m_p) {
            return m_p.containsKey(key);
        }
    }
    public Enumeration elements() {
        if (m_p == null) {
            this.load();
        }
        synchronized (m_p) {
            return m_p.elements();
        }
    }
    public Enumeration keys() {
        if (m_p == null) {
            this.load();
        }
        synchronized (m_p) {
            return m_p.keys();
        }
    }
    public int size() {
        if (m_p == null) {
            this.load();
        }
        synchronized (m_p) {
            return m_p.size();
        }
    }
    private String m_fileName = null;
    private InputStream m_in = null;
    private boolean m_autoSave = true;
    protected Properties m_p = null;
    private static final String m_prefixedChars = "=: #!";
    protected static boolean ms_loadFromResource = false;
}
