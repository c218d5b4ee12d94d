/*
 * Builds a compiled MIB binary file: a fixed-size header is reserved first, the caller then
 * streams the module name, imports, MIB nodes, objects, traps and syntaxes, and writeAllTables
 * appends the lookup tables and fills in the header. Each record write first takes the current
 * file pointer from getOffset and registers that offset under the record's name and object id in
 * in-memory hash tables, so table entries point at record starts. The start* methods likewise
 * remember where each section begins. Those offsets and counts stay in fields until
 * writeCompleteHeader seeks back and writes them, so it must run after every section and table has
 * been written.
 */
package com.seltevia.MibCompiler;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;
import com.seltevia.General.FileName;
import com.seltevia.MibAccess.HashObjectTable;
import com.seltevia.MibAccess.HashSyntaxTable;
import com.seltevia.MibAccess.MibFile;
import com.seltevia.MibAccess.MibNode;
import com.seltevia.MibAccess.MibObject;
import com.seltevia.MibAccess.MibTrap;
import com.seltevia.MibAccess.ObjectIdTable;
import com.seltevia.MibAccess.Syntax;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Vector;

class MibFileWriter
{
    /** Name of the output file. */
    private String m_outputFileName;
    /**
     * Null until initialize opens the file; initialize tests it so a second call neither reopens
     * the file nor rewrites the header.
     */
    private RandomAccessFile m_bin;
    private Dump m_d;
    
    /**
     * Byte offsets from the start of the file, copied into the header at the end; int is enough
     * because getOffset rejects positions above Integer.MAX_VALUE.
     */
    private int m_offsetSyntaxesTable = 0;
    private int m_offsetIdTable = 0;
    private int m_offsetNameTable = 0;

    private int m_offsetMibObjects = 0;
    private int m_offsetSyntaxes = 0;
    private int m_offsetTrapTable = 0;
    private int m_offsetTrapIdTable = 0;
    /**
     * Number of syntaxes written since the last startSyntaxes call.
     */
    private int m_syntaxesSize = 0;
    private int m_offsetImports = 0; //Where to write the dependencies 
    /**
     * Number of import strings written at m_offsetImports; both go into the header.
     */
    private int m_countImports = 0;
    
    /**
     * Filled as records are written, each mapping a name or object id to the file offset of its
     * record, and serialized by writeAllTables.
     */
    private HashSyntaxTable m_syntaxesTable;
    private ObjectIdTable m_idTable;
    private HashObjectTable m_nameTable;
    private HashObjectTable m_trapTable;
    private ObjectIdTable m_trapIdTable;
        
    /**
     * Written with writeShort at byte 8, so only its low 16 bits reach the file.
     */
    private int m_mibVersion;
        
    public MibFileWriter()
    {
    }
    
    /**
     * Only resets state and the tables; the file is opened later by initialize, so init must come
     * first.
     */
    public void init(String outputFileName, Dump d)
    {
        m_bin = null;
        m_outputFileName = outputFileName;
        m_d = d;
        m_nameTable = new HashObjectTable();
        m_idTable = new ObjectIdTable();
        m_syntaxesTable = new HashSyntaxTable();
        m_trapTable = new HashObjectTable();
        m_trapIdTable = new ObjectIdTable();
    }
    
    public void initialize() throws AppException
    {
        if (m_bin == null)
        {
            try
            {
                m_bin = new RandomAccessFile (FileName.getAbsolutePath(getOutputFileName()), "rw");
            }
            catch (java.io.IOException e)
            {
                close();
                throw new AppException(e.toString());
            }
            m_d.println("Opened Output File: " + getOutputFileName());
            // The header is reserved at once, so the first record written afterwards starts at
            // byte 66.
            writeHeaderSkeleton();
        }
    }
    
    public void close() throws AppException
    {
        if (m_bin != null)
        {
            try
            {
                m_bin.close();
            }
            catch (java.io.IOException e)
            {
                m_bin = null;
                throw new AppException(e.toString());
            }
            m_d.println("Closed Output File: " + getOutputFileName());
        }
    }
    
    /** Placeholder header; the real values are written by writeCompleteHeader. */
    private void writeHeaderSkeleton() throws AppException
    {
        try
        {
            // Skeleton layout is a 4-byte signature, three shorts (3, then two zeros) and fourteen
            // ints, 4 + 6 + 56 = 66 bytes; writeCompleteHeader overwrites from byte 8 on and
            // leaves the first two shorts as written here.
            m_bin.writeBytes("xxxx"); //signature, replaced when the header is complete
            m_bin.writeShort(3);
            m_bin.writeShort(0);
            m_bin.writeShort(0);
            m_bin.writeInt(0);
            m_bin.writeInt(0);

            m_bin.writeInt(0);
            m_bin.writeInt(0);

            m_bin.writeInt(0);
            m_bin.writeInt(0);
            
            m_bin.writeInt(0);
            m_bin.writeInt(0);

            m_bin.writeInt(0);
            m_bin.writeInt(0);
            
            m_bin.writeInt(0);
            m_bin.writeInt(0);

            m_bin.writeInt(0);
            m_bin.writeInt(0);
        }
        catch (java.lang.Exception e)
        {
            throw new AppException(e.toString());
        }
    }
    
    private void writeCompleteHeader() throws AppException
    {
        try
        {
            // Byte 8 follows the 4 signature bytes and two shorts; the version short then fills
            // bytes 8–9 and the fourteen ints bytes 10–65, exactly the skeleton's extent.
            setOffset(8);
            m_bin.writeShort(m_mibVersion);

            m_bin.writeInt(m_syntaxesSize);
            m_bin.writeInt(m_offsetSyntaxes);

            // The stored object count adds trap names to regular names.
            int mibObjsSize = m_nameTable.getSize() + m_trapTable.getSize();
            m_bin.writeInt(mibObjsSize);
            m_bin.writeInt(m_offsetMibObjects);

            m_bin.writeInt(m_nameTable.getTableCapacity());
            m_bin.writeInt(m_offsetNameTable);

            m_bin.writeInt(m_syntaxesTable.getTableCapacity());
            m_bin.writeInt(m_offsetSyntaxesTable);

            m_bin.writeInt(m_offsetIdTable);

            m_bin.writeInt(m_countImports);
            m_bin.writeInt(m_offsetImports);

            m_bin.writeInt(m_offsetTrapIdTable);

            m_bin.writeInt(m_trapTable.getTableCapacity());
            m_bin.writeInt(m_offsetTrapTable);

            // The signature goes in last, so a file whose header was never completed keeps the
            // "xxxx" placeholder; afterwards the file pointer rests at byte 4, not at the file
            // end.
            setOffset(0);
            m_bin.writeBytes("FBIM"); //final signature
        }
        catch(java.io.IOException e)
        {
            throw new AppException("Cannot write to file " + getOutputFileName() + 
                ", error: " + e);
        }
        m_d.println("Mib Version: " + m_mibVersion);
        m_d.println("Mib Objects: count= " + m_nameTable.getSize() + 
            ", offset= " + m_offsetMibObjects);
        m_d.println("Syntaxes   : count= " + m_syntaxesSize + 
            ", offset= " + m_offsetSyntaxes);
        m_d.println("Hash Table : count= " + m_nameTable.getTableCapacity());
        m_d.println("    - Name : offset= " + m_offsetNameTable);
        m_d.println("    - OID  : offset= " + m_offsetIdTable);
    }

    public void setMibVersion(int mibVersion)
    {
        m_mibVersion = mibVersion;
    }

    public void writeMibName(String name) throws AppException
    {
        // The name is written at the current position and no offset is recorded for it.
        MibFile.writeString(m_bin, name);
    }

    /** Store dependencies */

    public void startImports() throws AppException
    {
        // Records where the import strings will start, so it must be called just before
        // writeImports.
        m_offsetImports = getOffset();
    }

    public void writeImports(Vector imports) throws AppException
    {
        Enumeration it = imports.elements();
        while (it.hasMoreElements())
        {
            MibFile.writeString(m_bin, (String)it.nextElement());
        }
        // The strings are written back to back; the count is taken from the vector size.
        m_countImports = imports.size();
    }


    /** Write MIB objects */
    public void startObjects() throws AppException
    {
        m_offsetMibObjects = getOffset();
    }

    public void writeMibNode(MibNode node) throws AppException
    {
        // The offset is taken before writeToFile moves the file pointer, so the table entries
        // point at the start of the record rather than its end.
        int offset = getOffset();
        node.writeToFile(m_bin);
        m_nameTable.add(offset, node.getName());
        m_idTable.add(offset, node.getObjectId(), false);
    }

    public void writeMibObject(MibObject mibObj) throws AppException
    {
        int offset = getOffset();
        mibObj.writeToFile(m_bin);
        m_nameTable.add(offset, mibObj.getName());
        m_idTable.add(offset, mibObj.getObjectId(), true);
    }

    public void writeMibTrap(MibTrap trap) throws AppException
    {
        int offset = getOffset();
        trap.writeToFile(m_bin);
        m_trapTable.add(offset, trap.getName());
        // Traps are kept in their own name and id tables, separate from nodes and objects.
        m_trapIdTable.add(offset, trap.getObjectId(), true);
    }

    /** Write Syntaxes section */

    public void startSyntaxes() throws AppException
    {
        m_offsetSyntaxes = getOffset();
        // The count is reset so that only syntaxes written after this call are counted.
        m_syntaxesSize = 0;
    }

    public void writeSyntax(Syntax syntax) throws AppException
    {
        // getOffset is evaluated before writeToFile runs; swapping the two calls would register
        // the end of the syntax record.
        m_syntaxesTable.add(getOffset(), syntax.getName());
        syntax.writeToFile(m_bin);
        m_syntaxesSize++;
    }

    /** Write all tables */
    public void writeAllTables() throws AppException
    {
        // Each table writer records its own start offset; the header comes last because it needs
        // all of them.
        writeNameTable();
        writeSyntaxesTable();
        writeTrapTable();
        writeIdTable();
        writeTrapIdTable();

        writeCompleteHeader();
    }

    private void writeIdTable() throws AppException
    {
        m_offsetIdTable = getOffset();
        m_d.println("Writing the OBJECT IDENTIFIER hash table.");
        m_idTable.writeToFile(m_bin);
        m_idTable.dump(m_d, 0);
    }

    private void writeTrapIdTable() throws AppException
    {
        // Without traps the table is skipped and 0 is stored; 0 cannot be a real table offset
        // because the header occupies bytes 0–65.
        if (m_trapTable.getSize() > 0)
        {
            m_offsetTrapIdTable = getOffset();
            m_d.println("Writing the TRAP OBJECT IDENTIFIER hash table.");
            m_trapIdTable.writeToFile(m_bin);
            m_trapIdTable.dump(m_d, 0);
        }
        else
        {
            m_offsetTrapIdTable = 0;
        }
    }

    private void writeNameTable() throws AppException
    {
        m_offsetNameTable = getOffset();
        m_d.println("Writing the OBJECT NAME hash table.");
        m_nameTable.writeToFile(m_bin);
    }

    private void writeTrapTable() throws AppException
    {
        if (m_trapTable.getSize() > 0)
        {
            m_offsetTrapTable = getOffset();
            m_d.println("Writing the TRAP NAME hash table.");
            m_trapTable.writeToFile(m_bin);
        }
        else
        {
            m_offsetTrapTable = 0;
        }
    }

    private void writeSyntaxesTable() throws AppException
    {
        m_offsetSyntaxesTable = getOffset();
        m_d.println("Writing the SYNTAXES hash table.");
        m_syntaxesTable.writeToFile(m_bin);
    }


    private void setOffset(int offset) throws AppException
    {
        try
        {
            m_bin.seek(offset);
        }
        catch(java.io.IOException e)
        {
            throw new AppException("Cannot seek in the file " + getOutputFileName() + 
                ", error: " + e);
        }
    }

    public int getOffset() throws AppException
    {
        long position = 0;
        try
        {
            position = m_bin.getFilePointer();
            // The AppException thrown here is not caught by the IOException handler and propagates
            // unchanged; the limit also keeps the int cast on return exact.
            if (position > Integer.MAX_VALUE)
            {
                throw new AppException("Output file bigger than 2,147,483,647 bytes is not supported.");
            }
        }
        catch(java.io.IOException e)
        {
            throw new AppException("Cannot read position in file " + getOutputFileName() + 
                ", error: " + e);
        }
        return (int)position;
    }

    public String getOutputFileName()
    {
        return m_outputFileName;
    }
}
