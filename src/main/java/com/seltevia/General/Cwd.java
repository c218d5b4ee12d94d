/*
 * Holds a process-wide current directory in one lazily created instance. get returns an empty
 * string until set has been called, and a non-blank stored path ends with the platform separator.
 */
package com.seltevia.General;

public class Cwd
{
    public static String get() {
        if (m_cwd == null) {
            return "";
        }
        return m_cwd.getCWD();
    }
    public static void set(String dir) {
        if (m_cwd == null) {
            m_cwd = new Cwd();
        }
        m_cwd.setCWD(dir);
    }
    public static String normalize(String dir) {
        if (dir == null) {
            return "";
        }
        String ndir = dir.trim();
        if (ndir.length() == 0) {
            return "";
        }
        final String sep = System.getProperty("file.separator");
        // Appends the separator only when the text doesn't already end with it. With "/", "/tmp"
        // becomes "/tmp/" and "/tmp/" stays unchanged.
        if (ndir.lastIndexOf(sep) < ndir.length() - sep.length()) {
            ndir = new StringBuffer().append(ndir).append(sep).toString();
        }
        return ndir;
    }
    protected Cwd() {
        m_dir = null;
    }
    protected synchronized void setCWD(String dir) {
        m_dir = normalize(dir);
    }
    protected synchronized String getCWD() {
        if (m_dir == null) {
            return "";
        }
        return m_dir;
    }
    private static Cwd m_cwd = null;
    private String m_dir = null;
}
