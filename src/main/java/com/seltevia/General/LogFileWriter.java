package com.seltevia.General;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is used to write lines to a log file. It is a sub class of the master
 * log file. Lines are queued and written by a background thread into a rotating
 * set of numbered log files.
 */
class LogFileWriter extends Thread {

    //
    //	Constructors.
    //
    /** Constructor.
     * Create a log file writer with the given name and 100 Kb limit.
     */
    LogFileWriter(String strName) {
        this(strName, 100);
    }

    /** Constructor.
     * Create a log file pointing to a disk file, with given name and file size limit
     * (expressed in Kb).
     */
    LogFileWriter(String strName, int nLimit) {
        setLogName(strName);
        setLimit(nLimit);
        // Lines are only queued here; the background thread or flush() writes them to disk.
        m_queue = new CSLinkedList();
        // Daemon thread, so an idle writer does not keep the JVM alive.
        setDaemon(true);
        // Not started.
    }

    //
    //	High level Interface.
    //
    private void setLogName(String strName) {
        // Example: "logs/app.txt" gives the directory "logs", base "app" and extension "txt", so
        // parts are named "app.1.txt", "app.2.txt" and so on. "app" and "app." both get the
        // extension "log".
        m_strDir = FileName.getDirectory(strName);
        String strFileName = FileName.getFileName(strName);
        int nOffs = strFileName.lastIndexOf(".");
        if (nOffs == -1 || nOffs + 1 == strFileName.length()) {
            m_fileName = strFileName;
            m_fileExtension = "log";
        }
        else {
            m_fileName = strFileName.substring(0, nOffs);
            m_fileExtension = strFileName.substring(nOffs + 1);
        }
    }
    /** Stop this thread and close the log stream.
     */
    public void close() {
        // The thread closes the file itself when it leaves run(). A Thread can be started only
        // once, so a closed writer is not reused.
        m_fClosed = true;
        doNotify();
    }

    /** Add a line of text.
     * @param strText the text to add
     */
    public void println(String strText) {
        synchronized (m_syncQueue) {
            m_queue.add(strText);
        }
        // The first line starts the thread; later lines only wake it.
        if (!m_fRunning) {
            m_fRunning = true;
            start();
        }
        else {
            doNotify();
        }
    }

    /** Flush the log stream.
     */
    public void flush() {
        // Writes the queued lines on the caller's thread, under the same file lock the background
        // thread uses.
        synchronized(m_syncFile) {
            writeLines();
        }
    }

    /** Wake up the writer thread.
     */
    private synchronized void doNotify() {
        // notify() needs this object's monitor, the same monitor doWait() waits on.
        notify();
    }

    /** Close current log stream.
     * Always care about flushing before this call.
     */
    private void closeStream() {
        synchronized(m_syncFile) {
            Tools.closeStream(m_actualFile);
            m_actualFile = null;
        }
    }

    /** Clear all the all involved log streams.
     * Close/delets all the involved physical log files.
     */
    public void clear() {
        // Queued lines are discarded first so they are not written into the files about to be
        // deleted.
        synchronized (m_syncQueue) {
            m_queue.clear();
        }
        synchronized(m_syncFile) {
            closeStream();
            try {
                String strLog;
                initializeLogs();
                Enumeration E = m_logs.elements();
                while (E.hasMoreElements()) {
                    strLog = (String)E.nextElement();
                    new File(m_strDir, strLog).delete();
                }
                m_logs.clear();
                m_indexes.clear();
                // Afterwards the writer is positioned on part 1.
                initializeActualFile();
            }
            catch (Exception E) {
            }
        }
    }

    /**
     * Rename the Log file
     * @param strName String
     */
    public void renameTo(String strName) {
        synchronized(m_syncFile) {
            // First delete all the logs where the new name is.
            flush();
            closeStream();
            String strDir = FileName.getDirectory(strName);
            String strLogName, strExt;
            String strFileName = FileName.getFileName(strName);
            int nOffs = strFileName.lastIndexOf(".");
            if (nOffs == -1 || nOffs + 1 == strFileName.length()) {
                strLogName = strFileName;
                strExt = "log";
            }
            else {
                strLogName = strFileName.substring(0, nOffs);
                strExt = strFileName.substring(nOffs + 1);
            }
            Enumeration E = getLogFiles(strDir, strLogName, strExt).elements();
            File file = null;
            while (E.hasMoreElements()) {
                file = (File)E.nextElement();
                file.delete();
            }
            // Then rename all the logs of this object.
            // First check the destination directory is OK.
            Vector vnames = getLogFiles(m_strDir, m_fileName, m_fileExtension);
            // The target directory is created only when there are parts to move into a different
            // directory.
            if (vnames.size() > 0 && ! strDir.equals(m_strDir)) {
                new File(strDir).mkdirs();
            }
            E = vnames.elements();
            long i;
            while (E.hasMoreElements()) {
                file = (File)E.nextElement();
                // Files whose index cannot be read under the current name are left where they are.
                i = this.getIndexFromFileName(file.getName());
                if (i == -1) continue;
                // Each moved part keeps its index, so rotation order is kept.
                file.renameTo(new File(strDir, makeFileName(strLogName, i, strExt)));
            }
            // The new base name is set only after the move, because the lookups above use the old
            // one.
            setLogName(strName);
            initializeActualFile();
        }
    }

    /**
     * Collect the log files with the given base name and extension in a directory.
     * @param strDir String
     * @param strName String
     * @param strExt String
     * @return Vector
     */
    private Vector getLogFiles(String strDir, String strName, String strExt) {
        Vector vRes = new Vector();
        File file = FileName.getAbsoluteFile(strDir);
        if (!file.isDirectory()) return(vRes);
        String[] astrNames = file.list();
        if (astrNames == null || astrNames.length == 0) return(vRes);
        String strFile;
        File absFile = null;
        // Scanning stops early once the writer is closed.
        for (int i = 0; i < astrNames.length && !m_fClosed; i++) {
            strFile = astrNames[i];
            absFile = new File(file.getPath(), strFile);
            if (absFile.isDirectory()) continue;
            if (getIndexFromFileName(strFile, strName, strExt) == -1) continue;
            vRes.addElement(absFile);
        }
        return(vRes);
    }
    /** Get the number of bytes of all (existing) log files.
     * @return the disk size (bytes) used by the log files
     */
    public long length() {
        synchronized(m_syncFile) {
            closeStream();
            long lLength = 0L;
            try {
                String strLog;
                initializeLogs();
                File F = null;
                Enumeration E = m_logs.elements();
                while (E.hasMoreElements()) {
                    strLog = (String)E.nextElement();
                    F = new File(m_strDir, strLog);
                    if (F.exists()) {
                        lLength += F.length();
                    }
                }
            }
            catch (Exception E) {
            }
            return(lLength);
        }
    }

    //
    //	Internal interface.
    //
    public void run() {
        setName("Log File Writer " + m_fileName);
        // Each pass writes the queue, then waits until notified or 5 seconds pass. It writes under
        // the file lock, so a flush() before close() waits for lines this thread has taken.
        while (!m_fClosed) {
            flush();
            doWait();
        }
        closeStream();
        m_fRunning = false;
    }
    private synchronized void doWait() {
        // The flag is checked under the monitor that close() notifies on, so a close that came
        // before the wait does not leave the thread waiting.
        if (m_fClosed) return;
        try {
            // The timeout also lets writeLines close a file that has been idle, even when no line
            // arrives.
            wait(5000L);
        }
        catch (InterruptedException E) {
        }
    }

    /** Initialize the actual file suffix.
     */
    private void initializeActualFile() {
        initializeLogs();
        // Without existing parts, writing starts at index 1. Otherwise it appends to the
        // highest-numbered part.
        if (m_logs.size() == 0) {
            m_lActualIndex = 1L;
            m_strActualFileName = makeFileName(m_lActualIndex);
            m_indexes.add(new Long(m_lActualIndex));
            m_logs.add(m_strActualFileName);
        }
        else {
            Long L = (Long)m_indexes.getLast();
            m_lActualIndex = L.longValue();
            m_strActualFileName = (String)m_logs.getLast();
        }
    }

    /** Initialize the sorted list of existing logs for this log object.
     */
    private void initializeLogs() {
        // The list is rebuilt from the directory on each call, sorted by ascending index.
        if (m_logs == null) {
            m_logs = new CSLinkedList();
            m_indexes = new CSLinkedList();
        }
        else {
            m_logs.clear();
            m_indexes.clear();
        }
        String[] astrNames = new File(m_strDir).list();
        if (astrNames == null || astrNames.length == 0) return;
        String strFile;
        File absFile;
        long lIndex;
        String strLog;
        boolean fAdd;
        for (int i = 0; i < astrNames.length && !m_fClosed; i++) {
            strFile = astrNames[i];
            absFile = new File(m_strDir, strFile);
            if (absFile.isDirectory()) continue;
            // Passing the File lets old-style names like "app.log.3" be renamed to "app.3.log".
            lIndex = getIndexFromFileName(strFile, absFile);
            if (lIndex == -1) continue;
            // The stored name is rebuilt from the index, so "app.007.log" is listed as
            // "app.7.log".
            strLog = makeFileName(lIndex);
            fAdd = true;
            for (int j = 0; j < m_indexes.size(); j++) {
                if (lIndex < ((Long)m_indexes.get(j)).longValue()) {
                    m_indexes.add(j, new Long(lIndex));
                    m_logs.add(j, strLog);
                    fAdd = false;
                    break;
                }
            }
            if (fAdd) {
                m_indexes.add(new Long(lIndex));
                m_logs.add(strLog);
            }
        }
        // Only the PARTS highest indexes are kept; older parts are deleted from disk.
        while (m_logs.size() > PARTS) {
            strLog = (String)m_logs.getFirst();
            m_logs.removeFirst();
            m_indexes.removeFirst();
            new File(m_strDir, strLog).delete();
        }
    }

    /** Retrieves the actual file.
     */
    private RandomAccessFile getActualFile() {
        RandomAccessFile file = null;
        try {
            File F = new File(m_strDir);
            if (!F.exists()) {
                F.mkdirs();
            }
            F = new File(m_strDir, m_strActualFileName);
            // "rw" creates a missing file; the seek appends to existing content.
            file = new RandomAccessFile(F, "rw");
            if (F.exists() && file.length() > 0) {
                file.seek(file.length());
            }
        }
        catch (Exception E) {
            System.err.println("LogFileWriter: cannot open the log file, error: " + E.toString());
            // On open failure the queued lines are dropped so they do not pile up while the file
            // cannot be opened.
            m_queue.clear();
            Tools.closeStream(file);
            file = null;
        }
        return(file);
    }
    /** Flush all the queue buffer to the (eventually new) actual log file.
     */
    private void writeLines() {
        CSLinkedList queue = null;
        // The queue is swapped under the queue lock, so callers of println are not blocked while
        // lines are written to disk.
        synchronized (m_syncQueue) {
            if (m_queue.size() > 0) {
                queue = m_queue;
                m_queue = new CSLinkedList();
            }
        }
        if (queue == null) {
            synchronized (m_syncFile) {
                if (m_actualFile != null) {
                    // A file is closed after more than 10 seconds with no writes. This is checked
                    // only when the queue is empty.
                    if (DateTime.getTimeLong() - m_actualFileStamp > MAX_KEEP_FILE_OPENED_NO_WRITE) {
                        closeStream();
                    }
                }
            }
            return;
        }
        synchronized (m_syncFile) {
            if (m_strActualFileName == null) {
                initializeActualFile();
            }
            if (m_actualFile == null) {
                m_actualFile = getActualFile();
            }
            if (m_actualFile == null) return;
            Enumeration E = queue.elements();
            String strLine;
            while (E.hasMoreElements() && !m_fClosed) {
                strLine = (String)E.nextElement();
                try {
                    // Rollover happens before a line would pass the per-part limit. A line longer
                    // than the limit still goes alone into a new part, and the CRLF is not
                    // counted, so a part can end up 2 bytes over.
                    if (m_actualFile.length() + strLine.length() > m_nActualFileLimit) {
                        closeStream();
                        // The new part takes the next index, and the oldest parts are dropped
                        // beyond PARTS.
                        m_lActualIndex++;
                        m_strActualFileName = makeFileName(m_lActualIndex);
                        m_logs.add(m_strActualFileName);
                        m_indexes.add(new Long(m_lActualIndex));
                        // Remove log file if too many.
                        while (m_logs.size() > PARTS) {
                            String strLog = (String)m_logs.getFirst();
                            m_logs.removeFirst();
                            m_indexes.removeFirst();
                            new File(m_strDir, strLog).delete();
                        }
                        m_actualFile = getActualFile();
                        if (m_actualFile == null) return;
                    }
                    // writeBytes keeps only the low byte of each char. The CRLF ending is what the
                    // backward reader splits on.
                    m_actualFile.writeBytes(new StringBuffer().append(strLine).append('\r').append('\n').toString());
                }
                catch (Exception F) {
                    System.err.println("LogFileWriter: cannot write to the log file, error: " + F.toString());
                    // On a write error, the rest of this batch is dropped.
                    break;
                }
            }
            // Marks the last write, used for the idle-close check.
            m_actualFileStamp = DateTime.getTimeLong();
        }
    }
    
    /** Put all the content of all the existing log files onto the given stream.
     * The output is properly ordered, beginning with the oldest file.
     * @param stream The stream in which to put the info.
    */
    public void printToStream(PrintStream stream) {
        if (stream == null) return;
        synchronized (m_syncFile) {
            // First, close the output stream of the actual file.
            closeStream();
            initializeLogs();
            Enumeration E = m_logs.elements();
            File file = null;
            BufferedReader brReader = null;
            while (E.hasMoreElements()) {
                file = new File(m_strDir, (String)E.nextElement());
                if (!file.exists()) continue;
                try {
                    brReader = new BufferedReader(new FileReader(file));
                    String strLine = null;
                    while ((strLine = brReader.readLine()) != null) {
                        stream.println(strLine);
                        stream.flush();
                        // On a stream error, go on with the next file.
                        if (stream.checkError()) break;
                    }
                }
                catch (Exception E2) {
                }
                finally {
                    Tools.closeStream(brReader);
                }
            }
        }
    }

    /** Put all the content of all the existing log files onto the given stream.
     * @param stream The stream in which to put the info.
     * @param fOutputOldestFirst The ordering (if false, newer first)
    */
    public void printToStream(PrintStream stream, boolean fOutputOldestFirst) {
        synchronized (m_syncFile) {
            // First, close the output stream of the actual file.
            closeStream();
            // Re-entering m_syncFile is allowed because Java monitors are reentrant.
            if (fOutputOldestFirst) {
                printToStream(stream);
            }
            else {
                try {
                    printToStreamBackwards(stream);
                }
                catch(Exception E) {
                }
            }

        }
    }

    /** Put all the content of all the existing log files onto the given stream.
     * Latest files first, latest line first.
     * @param stream The stream in which to put the info.
     */
    private void printToStreamBackwards(PrintStream stream) throws IOException, FileNotFoundException {
        // First synchronize file indexes so that initializeLogs does put back a lost file
        // to the queues.
        initializeLogs();
        // Parts are walked from the highest index, which is the newest.
        int nIndex = m_logs.size();
        File file = null;
        boolean fContinue = true;
        while (fContinue && nIndex-- > 0) {
            file = new File(m_strDir, (String)m_logs.get(nIndex));
            if (!file.exists()) continue;
            // A stream error stops all remaining files, not just this one.
            fContinue = printOneFileToStreamBackwards(file, stream);
        }
    }
    /** Print one file to stream by reading the file backwards.
     * @param stream The stream in which to put the bytes.
     * @param file The file to be put onto stream.
     */
    private boolean printOneFileToStreamBackwards(File file, PrintStream stream) throws IOException {
        if (!file.exists()) return(true);
        boolean fContinue = true;
        RandomAccessFile actualFile = null;
        try {
            actualFile = new RandomAccessFile(file, "r");
            int nBufferLength = 16000;
            byte[] b = new byte[nBufferLength];
            long lRead;
            int nRead;
            int nIndex;
            String strPart = "";
            // Reading goes chunk by chunk from the end. For 40000 bytes the chunks start at 32000,
            // 16000 and 0. If the length is an exact multiple, the first read hits end of file and
            // is skipped.
            lRead = actualFile.length() / nBufferLength;
            while (fContinue && lRead >= 0) {
                actualFile.seek(lRead * nBufferLength);
                if ((nRead = actualFile.read(b, 0, nBufferLength)) > 0) {
                    // The new chunk is put before the unfinished text of the later chunk, so lines
                    // that span chunks are rejoined. Bytes are decoded with the platform charset.
                    strPart = new String(b, 0, nRead) + strPart;
                    // Searching from the join point also finds a CRLF split across the two chunks.
                    nIndex = nRead;
                    while ((nIndex = strPart.lastIndexOf("\r\n", nIndex)) != -1) {
                        // Empty segments, including the one after the final CRLF, are not printed.
                        if (nIndex < strPart.length()-2) {
                            stream.println(strPart.substring(nIndex + 2));
                            stream.flush();
                            if (stream.checkError()) {
                                fContinue = false;
                                break;
                            }
                        }
                        strPart = strPart.substring(0, nIndex);
                    }
                }
                lRead--;
            }
            // The file's first line has no CRLF before it, so it is printed last.
            if (fContinue && strPart.length() > 0) {
                stream.println(strPart);
            }
        }
        catch (IOException E) {
            throw E;
        }
        finally {
            Tools.closeStream(actualFile);
        }
        return(fContinue);
    }
    /** Set the size limit of the all involved log files.
     * @param nLimit the size (expressed in Kb)
     */
    public void setLimit(int nLimit) {
        synchronized (m_syncFile) {
            // Limits below 1 Kb are raised to 1.
            if (nLimit < 1) nLimit = 1;
            m_nLimit = nLimit;
            // Per-part size in bytes: 100 Kb gives 102400 / 10 = 10240 bytes, and 1 Kb gives 102.
            m_nActualFileLimit = (long)m_nLimit * 1024L / PARTS;
        }
    }

    /** Get the size limit of the all involved log files.
     * @return Returns the size (expressed in Kb).
     */
    public int getLimit() {
        return(m_nLimit);
    }

    private long getIndexFromFileName(String strFile) {
        return getIndexFromFileName(strFile, m_fileName, m_fileExtension);
    }

    private long getIndexFromFileName(String strFile, File file) {
        return getIndexFromFileName(strFile, m_fileName, m_fileExtension, file);
    }

    private long getIndexFromFileName(String strFile, String strName, String strExt) {
        return getIndexFromFileName(strFile, strName, strExt, null);
    }

    /** Get the index of a log file from its name ("name.index.ext").
     * Files named in the form "name.ext.index" are renamed to "name.index.ext"
     * when a file is given.
     * @return the index, or -1 if the name does not match
     */
    private long getIndexFromFileName(String strFile, String strName, String strExt, File file) {
        // Matching ignores case, so "App.12.LOG" gives 12 for base "app" and extension "log".
        if (strFile == null || strFile.trim().length() == 0) return(-1L);
        String strLower = strFile.toLowerCase();
        if (!strLower.startsWith(strName.toLowerCase() + ".")) return(-1L);
        if (strLower.endsWith("." + strExt.toLowerCase())) {
            try {
                // A non-numeric middle gives -1, for example "app.old.log". The bare "app.log"
                // also gives -1, because its substring bounds are invalid.
                return(Long.parseLong(strLower.substring(strName.length() + 1, strLower.length() - strExt.length() - 1)));
            }
            catch (Exception E) {
                return(-1L);
            }
        }
        // Old form "name.ext.index", for example "app.log.3" gives 3.
        if (strLower.startsWith(strName.toLowerCase() + "." + strExt.toLowerCase() + ".")) {
            long lIndex;
            try {
                lIndex = Long.parseLong(strLower.substring(strName.length() + strExt.length() + 2));
            }
            catch (Exception E) {
                return(-1L);
            }
            if (file != null) {
                String strPath = file.getAbsolutePath();
                int nOffs = strPath.lastIndexOf(File.separator);
                File newFile;
                if (nOffs == -1) {
                    newFile = new File(strName + "." + lIndex + "." + strExt);
                }
                else {
                    newFile = new File(strPath.substring(0, nOffs), strName + "." + lIndex + "." + strExt);
                }
                // An existing "app.3.log" is not overwritten; the old-form file is still reported
                // with the same index.
                if (!newFile.exists()) {
                    file.renameTo(newFile);
                }
            }
            return(lIndex);
        }
        return(-1L);
    }

    private String makeFileName(long lIndex) {
        return makeFileName(m_fileName, lIndex, m_fileExtension);
    }

    private String makeFileName(String strName, long lIndex, String strExt) {
        return(strName + "." + lIndex + "." + strExt);
    }

    //
    //	INTERNAL parameters.
    //
    private boolean m_fClosed = false;
    private boolean m_fRunning = false;
    private CSLinkedList m_queue = null;
    private final Object m_syncQueue = new Object();
    /**
     * Guards the file state. m_syncQueue guards the queue, and this object's monitor is used only
     * for wait/notify.
     */
    private Object m_syncFile = new Object();

    // File name information.
    private String m_fileName = null;		// Log base name.
    private String m_strDir = null; // Directory where to create the files.
    private String m_fileExtension = null;	// Log extension.
    private CSLinkedList m_logs = null;	// List of log names.
    /**
     * Parallel to m_logs: same order and same size, holding each part's index as a Long.
     */
    private CSLinkedList m_indexes = null;
    private String m_strActualFileName = null;
    private long m_lActualIndex = 0L;

    // The timer.
    private static final long MAX_KEEP_FILE_OPENED_NO_WRITE = 10000L;
    private long m_actualFileStamp = 0L;
    private RandomAccessFile m_actualFile = null;

    // Limit information.
    private static final int PARTS = 10;
    private int m_nLimit = 100;
    /**
     * Replaced by setLimit in the constructor; 100 * 1024 / 10 = 10240 bytes.
     */
    private long m_nActualFileLimit = m_nLimit * 1024 / PARTS;
}
