package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Convert;
import com.seltevia.General.FileName;
import com.seltevia.General.Tools;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The list of compiled MIB modules.
 *
 * <p>The class is serialized into a list of entries, one line per MIB. An
 * entry consists of the mandatory MIB module name, the name of the compiled
 * binary MIB module file, the name of the MIB module file as the source of the
 * compiled MIB, and optionally a description of the MIB enclosed in double
 * quotes. The names are HTTP-parameter-encoded, and all parts of an entry are
 * separated by spaces.</p>
 *
 * <p>During class-based operation, the list is not available, and
 * {@link #mibFileFromName} returns the fully qualified compiled MIB class
 * name.</p>
 */
public class CompiledMibs {

    /**
     * Specifies if the collection should be class-based. Must be set before any
     * other calls.
     *
     * @param classBased Set <em>true</em> for class-based operation, or set to
     *                   <em>false</em> for the file-based operation.
     */
    public static void setClassBased(boolean classBased) {
        // This setting is not synchronized. initialize() and read() reset it to false.
        m_classBased = classBased;
    }


    /**
     * Checks if class-based operation is enabled. By default, the file-based
     * operation is set.
     *
     * @return <em>true</em> for class-based operation, or <em>false</em> for
     *         the file-based operation.
     */
    public static boolean isClassBased() {
        return m_classBased;
    }


    /**
     * Returns the compiled MIB name based on the MIB source name.
     */
    public static String mibNameFromSource(String mibSourceName) {
        if (isClassBased()) {
            System.out.println("CompiledMibs.mibNameFromSource not available "+
                "during class-based operation");
            return null;
        }

        // The key is the lowercased absolute path, which is how addMib stores readable sources, so
        // the lookup ignores case.
        File file = new File(FileName.getAbsolutePath(mibSourceName));
        CompiledMibsEntry entry = null;

        // initialize() or read() must have run first; before that the tables are null and
        // synchronizing on them throws.
        synchronized (m_mibSources) {
            entry = (CompiledMibsEntry) m_mibSources.get(
                file.getAbsolutePath().toLowerCase());
        }
        if (entry == null)
            return null;
        else
            return entry.mibName;
    }


    /**
     * Returns the compiled MIB description based on the compiled MIB name.
     */
    public static String mibDescriptionFromName(String mibName) {
        if (isClassBased()) {
            System.out.println("CompiledMibs.mibDescriptionFromName not "+
                "available during class-based operation");
            return null;
        }

        CompiledMibsEntry entry = null;
        synchronized (m_mibNames) {
            entry = (CompiledMibsEntry) m_mibNames.get(mibName);
        }
        if (entry == null)
            return null;
        else
            return entry.mibDescription;
    }


    /**
     * Returns the MIB source file name based on the MIB name.
     */
    public static String mibSourceFromName(String mibName) {
        if (isClassBased()) {
            System.out.println("CompiledMibs.mibSourceFromName not available "+
                "during class-based operation");
            return null;
        }

        CompiledMibsEntry entry = null;
        synchronized (m_mibNames) {
            entry = (CompiledMibsEntry) m_mibNames.get(mibName);
        }
        if (entry == null)
            return null;
        else
            return entry.mibSourceName;
    }


    /**
     * Returns a list of currently known MIB names.
     *
     * @return On success, returns the list of currently known MIB names;
     *         otherwise returns <em>null</em>.
     */
    public static Enumeration getMibNames() {
        if (isClassBased()) {
            System.out.println("CompiledMibs.getMibNames not available during "+
                "class-based operation");
            return null;
        }

        // The names are copied into a new Vector, in insertion order, so the returned enumeration
        // does not follow later changes.
        Vector list = new Vector();;
        synchronized (m_mibNames) {
            for (Enumeration en = m_mibs.elements(); en.hasMoreElements(); ) {
                CompiledMibsEntry entry = (CompiledMibsEntry) en.nextElement();
                list.addElement(new String(entry.mibName));
            }
        }
        return list.elements();
    }


    /**
     * Returns the file name containing the compiled MIB. The file name may be
     * relative to the start directory.
     */
    public static String mibFileFromName(String mibName) {
        // In class-based mode the result is a fully qualified class name rather than a file name.
        if (isClassBased()) {
            return CompiledMib.makePackageClassName(mibName);
        }

        CompiledMibsEntry entry = null;
        synchronized (m_mibNames) {
            entry = (CompiledMibsEntry) m_mibNames.get(mibName);
        }
        if (entry == null)
            return null;
        else
            return entry.mibFileName;
    }


    /**
     * Adds a MIB to the list of MIBs, or updates the MIB information.
     */
    public static void addMib(String mibName, String mibFileName,
                              String mibSourceName, String mibDescription) {
        if (isClassBased()) {
            System.out.println("CompiledMibs.addMib not available during "+
                "class-based operation");
            return;
        }

        // The source key is the lowercased absolute path only when the file is readable. Otherwise
        // it is the given name lowercased.
        String sourceKey = mibSourceName.toLowerCase();
        File file = new File(FileName.getAbsolutePath(mibSourceName));
        if (file.canRead())
            sourceKey = file.getAbsolutePath().toLowerCase();

        // Locks are always taken in the order m_mibs, m_mibNames, m_mibSources, the same order
        // used by removeMib and removeAll.
        synchronized (m_mibs) {
            synchronized (m_mibNames) {
                synchronized (m_mibSources) {
                    CompiledMibsEntry entry = (CompiledMibsEntry)
                        m_mibNames.get(mibName);
                    // An update changes the shared entry in place, and m_mibSources is rekeyed to
                    // the new source.
                    if (entry != null) {        // Exists already - update
                        m_mibSources.values().remove(entry);
                        entry.mibFileName = mibFileName;
                        entry.mibSourceName = mibSourceName;
                        entry.mibDescription = mibDescription;
                    } else {                    // Brand new entry
                        entry = new CompiledMibsEntry(mibName, mibFileName,
                                                      mibSourceName, mibDescription);
                        m_mibs.addElement(entry);
                        m_mibNames.put(mibName, entry);
                    }
                    m_mibSources.put(sourceKey, entry);
                }
            }
        }
    }


    /**
     * Removes MIB information. The files themselves are not removed, and the
     * MIB information may be added again in the future.
     *
     * @param mibName is the MIB name.
     *
     * @throws AppException if there is no such MIB.
     */
    public static void removeMib(String mibName) throws AppException {
        if (isClassBased()) {
            System.out.println("CompiledMibs.removeMib not available during "+
                "class-based operation");
            return;
        }

        synchronized (m_mibs) {
            synchronized (m_mibNames) {
                synchronized (m_mibSources) {

                    CompiledMibsEntry entry = (CompiledMibsEntry)
                        m_mibNames.get(mibName);
                    if (entry == null) {
                        throw new AppException("Cannot find MIB "+mibName);
                    }
                    // The source mapping is removed by its entry, whatever key it was stored under.
                    m_mibs.removeElement(entry);
                    m_mibNames.remove(mibName);
                    m_mibSources.values().remove(entry);
                }
            }
        }
        // A removal rewrites the list file right away, with errors going to System.out. addMib
        // does not write the file.
        write(System.out);
    }


    /**
     * Removes all MIB information.
     */
    public static void removeAll() {
        if (isClassBased()) {
            System.out.println("CompiledMibs.removeAll not available during "+
                "class-based operation");
            return;
        }

        synchronized (m_mibs) {
            synchronized (m_mibNames) {
                synchronized (m_mibSources) {
                    m_mibs.removeAllElements();
                    m_mibNames.clear();
                    m_mibSources.clear();
                }
            }
        }
    }


    // Implementation

    private static boolean          m_classBased = false;
    /**
     * Set by read. write saves to this name, so write needs a prior read.
     */
    private static String           m_fileName = null;
    private static Hashtable        m_mibNames = null;
    private static Hashtable        m_mibSources = null;
    private static Vector           m_mibs = null;



    /**
     * Converts from the HTTP parameter from the text.
     */
    private static String fromHttp(String string) {
        // Fields written by http() carry the "http:" prefix. Fields without it are taken as they
        // stand.
        if (string.startsWith("http:"))
            return Convert.httpParam2String(string.substring(5));
        else
            return string;
    }


    /**
     * Converts the string to the HTTP-parameter-encoded string.
     */
    private static String http(String string){
        // Encoding keeps spaces out of a field, since fields are split on spaces. Example: "my
        // mib" becomes "http:my+mib".
        return "http:"+URLEncoder.encode(string);
    }


    /**
     * Processes one line from the compiled MIB list file. The line must end
     * without \n.
     */
    private static void processLine(String line, PrintStream err,
                                    String fileSeparator) throws AppException {
        // A malformed line is reported to err and skipped. Only exceptions from the called code
        // end the whole read.
        int index1, index2;
        String name = "";
        String fileName = "";
        String sourceName = null;
        String descr = null;

        String content = line.trim();

        // Ignore blank lines
        if (content.length() == 0
            || content.startsWith("--")) { // Ignore comments
            return;
        }

        // Get MIB name

        index1 = content.indexOf(' ');
        // A line holding only a name ends here.
        if (index1 == -1) {
            err.println("CompiledMibs.processLine: ignored "+line);
            return;
        }
        name = fromHttp(content.substring(0, index1));
        content = content.substring(index1).trim();

        // Get MIB compiled file name

        index1 = content.indexOf(' ');
        // A space must follow the compiled file name, so a line with just a name and a file name
        // is also skipped here.
        if (index1 == -1) {
            err.println("CompiledMibs.processLine: missing mib file name "+
                "for "+name);
            return;
        }

        // Both '\' and '/' are turned into the platform separator before the readability check.
        fileName = translate(fromHttp(content.substring(0, index1)),
                             fileSeparator);
        content = content.substring(index1).trim();

        File file = new File(FileName.getAbsolutePath(fileName));
        if (!file.canRead()) {
            err.println("CompiledMibs.processLine: cannot read mib file "+
                "for "+name+", has "+
                FileName.getRelativePathToCwd(file.getAbsolutePath()));
            return;
        }

        // Optional original MIB file name

        if (content.length() > 0) {
            index1 = content.indexOf(' ');
            // The source is followed by a description. If the description contains any quote, its
            // first and last characters are dropped.
            if (index1 > 0) {
                sourceName = fromHttp(content.substring(0, index1));
                descr = content.substring(index1).trim();
                if (descr.indexOf('"') != -1) {
                    descr = descr.substring(1, descr.length()-1);
                }
            }
            else {
                content = content.trim();
                // A single remaining field is a description only when it is quoted. That leaves
                // sourceName null, and the line is rejected below.
                if (content.charAt(0) == '"') {
                    descr = content.substring(1, content.length()-1);
                }
                else {
                    sourceName = fromHttp(content);
                }
            }
        }

        if (sourceName != null) {
            String source = translate(sourceName, fileSeparator);
            file = new File(FileName.getAbsolutePath(source));
            if (!file.canRead()) {
                err.println("CompiledMibs.processLine: cannot read mib "+
                    "source file for MIB "+
                    name+", file "+
                    FileName.getRelativePathToCwd(file.getAbsolutePath()));
                return;
            }
            // The description is decoded from the HTTP-parameter form produced by string2HttpParam
            // in write.
            if (descr != null)
                descr = Convert.httpParam2String(descr);
            else
                descr = "";
            // The source is stored in its translated, platform-separator form.
            addMib(name, fileName, source, descr);
        }
        else {
            err.println("CompiledMibs.processLine: MIB source file is "+
                        "missing for MIB "+
                        name+", file "+FileName.getRelativePathToCwd(
                            sourceName));
            return;
        }
    }


    /**
     * Changes the separator in a file into the given separator.
     */
    private static String translate(String fileName, String fileSeparator) {
        // Each pass replaces the first '\' if there is one, otherwise the first '/'. Example:
        // "mibs\sub/IF.txt" with "/" gives "mibs/sub/IF.txt".
        int index;
        StringBuffer buf = new StringBuffer();

        String result = fileName;
        while ((index = result.indexOf("\\")) != -1
                || (index = result.indexOf("/")) != -1) {
            buf.append(result.substring(0,index));
            buf.append(fileSeparator);
            result = result.substring(index+1);
        }

        buf.append(result);
        return buf.toString();
    }


    /**
     * Reinitializes the list of known compiled MIBs and switches to the
     * file-based operation.
     */
    public static void initialize() {
        // This also switches back to file-based mode and drops all entries without writing them.
        m_classBased = false;
        m_fileName = null;

        m_mibs = new Vector();
        m_mibNames = new Hashtable(10);
        m_mibSources = new Hashtable(10);
    }


    /**
     * Writes the list of known compiled MIBs to the file. The file name is of
     * the last file read by {@link #read}.
     *
     * @param err is the error stream.
     */
    public static void write(PrintStream err) {
        PrintStream out = null;

        if (isClassBased()) {
            System.out.println("CompiledMibs.write not available during "+
                "class-based operation");
            return;
        }

        if (err == null)
            err = System.out;

        // Opening the stream truncates the list file, which is then rewritten from m_mibs alone.
        try {
            out = new PrintStream(new BufferedOutputStream(
                                        new FileOutputStream(
                                            FileName.getAbsolutePath(
                                                m_fileName))));
        } catch (IOException ex) {
            err.println("CompiledMibs.write: cannot open file "+
                FileName.getRelativePathToCwd(m_fileName)+" for writing: "+
                ex);
            return;
        }

        synchronized (m_mibs) {
            for (Enumeration en=m_mibs.elements(); en.hasMoreElements(); ) {
                CompiledMibsEntry entry = (CompiledMibsEntry) en.nextElement();
                out.print(http(entry.mibName)+" "+http(entry.mibFileName)+
                    " "+http(entry.mibSourceName));
                // A description is written only when it is non-empty, and it is enclosed in
                // quotes.
                if (entry.mibDescription != null
                    && entry.mibDescription.length() > 0) {
                    out.print(" \""+
                        Convert.string2HttpParam(entry.mibDescription)+"\"");
                }
                out.println();
            }
        }
        out.close();
        out = null;
    }


    /**
     * Reads the list of known compiled MIBs. The file must have been
     * previously written by {@link #write}.
     *
     * @param fileName is the name of the file storing the list of compiled
     *        MIBs.
     *
     * @return <em>true</em> on success, otherwise <em>false</em>.
     */
    public static boolean read(String fileName) {
        return read(fileName, null);
    }


    /**
     * Reads the list of known compiled MIBs. The file must have been
     * previously written by {@link #write}.
     *
     * @param fileName is the name of the file storing the list of compiled
     *        MIBs.
     * @param err is the error stream.
     *
     * @return <em>true</em> on success, otherwise <em>false</em>.
     */
    public static boolean read(String fileName, PrintStream err) {
		
		if (isClassBased()) {
			System.out.println("CompiledMibs.read not available during "+
				"class-based operation");
			return false;
		}
		
        if (err == null)
            err = System.out;

        String fileSeparator = System.getProperty("file.separator");
        String line;

        // The list is cleared before the file is opened, so a failed open leaves it empty. An
        // exception partway keeps the lines already processed.
        initialize();
        m_fileName = fileName;

        BufferedReader  in = null;
        try {
            in = new BufferedReader(new FileReader(
                FileName.getAbsolutePath(m_fileName)));
            while ((line=in.readLine()) != null) {
                processLine(line, err, fileSeparator);
            }
        }
        catch (Exception ex) {
            err.println("CompiledMibs.read: "+ex);
            return false;
        }
        finally {
            // The reader is closed on every path, including failure.
            Tools.closeStream(in);
        }
        return true;
    }

}
