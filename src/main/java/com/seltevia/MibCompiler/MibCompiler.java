package com.seltevia.MibCompiler;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;
import com.seltevia.General.EofException;
import com.seltevia.MibAccess.Access;
import com.seltevia.MibAccess.BitsEntry;
import com.seltevia.MibAccess.CompiledMibs;
import com.seltevia.MibAccess.MibAgentCapabilities;
import com.seltevia.MibAccess.MibCapModule;
import com.seltevia.MibAccess.MibCapVariation;
import com.seltevia.MibAccess.MibCompliance;
import com.seltevia.MibAccess.MibComplianceModule;
import com.seltevia.MibAccess.MibDescribedNode;
import com.seltevia.MibAccess.MibFileCollection;
import com.seltevia.MibAccess.MibGroup;
import com.seltevia.MibAccess.MibModuleCompliance;
import com.seltevia.MibAccess.MibModuleIdentity;
import com.seltevia.MibAccess.MibModuleRevision;
import com.seltevia.MibAccess.MibNode;
import com.seltevia.MibAccess.MibObject;
import com.seltevia.MibAccess.MibObjectIdentity;
import com.seltevia.MibAccess.MibTrap;
import com.seltevia.MibAccess.Restriction;
import com.seltevia.MibAccess.RestrictionEnum;
import com.seltevia.MibAccess.RestrictionRange;
import com.seltevia.MibAccess.RestrictionSize;
import com.seltevia.MibAccess.Status;
import com.seltevia.MibAccess.Syntax;
import com.seltevia.MibAccess.SyntaxBits;
import com.seltevia.MibAccess.SyntaxChoice;
import com.seltevia.MibAccess.SyntaxInteger;
import com.seltevia.MibAccess.SyntaxNull;
import com.seltevia.MibAccess.SyntaxObjectIdentifier;
import com.seltevia.MibAccess.SyntaxOctetString;
import com.seltevia.MibAccess.SyntaxReference;
import com.seltevia.MibAccess.SyntaxSequence;
import com.seltevia.MibAccess.SyntaxSequenceOf;
import com.seltevia.MibAccess.SyntaxSimple;
import com.seltevia.MibAccess.SyntaxTextualConvention;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Compiles one MIB module. parse() reads it through the MibParser lexer (m_la, m_symbol), and
 * compile() resolves the OIDs and writes everything through MibFileWriter. Parse methods expect
 * m_symbol on their first symbol and return with the next unconsumed symbol current.
 */
final class MibCompiler extends MibParser {
    private MibFileWriter       m_output;
    private Dump                m_d;
    private String              m_mibName;
    private String              m_description;
    private MibFileCollection   m_mibs;
    /**
     * Type and textual-convention definitions, keyed by name.
     */
    private Hashtable           m_syntaxes;
    /**
     * Holds the first definition of each name, in parse order, which is also the write order.
     */
    private Vector              m_parsedObjects;
    /**
     * Holds later definitions of names already in m_parsedObjects. They are never written, only
     * compared.
     */
    private Vector              m_duplicateObjects;
    /**
     * Maps each name to its first definition, so that repeats can be detected.
     */
    private Hashtable           m_names2Objects;
    private Identifiers         m_identifiers;
    /**
     * 0 means not yet decided; compile() writes 1 in that case.
     */
    private int                 m_mibVersion = 0;
    /**
     * 0 is lenient: a trailing comma before a closing brace and a missing comma between list
     * entries are both accepted. 1 or more rejects both.
     */
    private int                 m_pedanticLevel = 0;

    /**
     * Packs the arguments into CompileOptions. Returns null on success.
     */
    public static CompileError compileMib(String inputFileName,
                                String outputFileName,
                                String description,
                                PrintStream dump,
                                int pedanticLevel) {
        CompileOptions options = new CompileOptions();

        options.m_inputFileName  = inputFileName;
        options.m_outputFileName = outputFileName;
        options.m_description    = description;
        options.m_dump           = dump;
        options.m_pedanticLevel  = pedanticLevel;

        // call the other compileMib
        return compileMib(options);
    }

    public static CompileError compileMib(CompileOptions options) {
        // compile the mib
        MibCompiler compiler = new MibCompiler(options);
        return compiler.compile();
    }

    /**
     * Leaves the pedantic level at the CompileOptions default.
     */
    public MibCompiler(String inputFileName,
                       String outputFileName,
                       String description,
                       PrintStream dump) {
        CompileOptions options = new CompileOptions();

        options.m_inputFileName  = inputFileName;
        options.m_outputFileName = outputFileName;
        options.m_description    = description;
        options.m_dump           = dump;

        // call the private init
        init(options);
    }

    public MibCompiler(CompileOptions options) {
        // call the private init
        init(options);
    }

    /**
     * m_d must exist before the writer is initialised, because the writer is given it.
     */
    private void init(CompileOptions options) {
        // retrieve data from the options object
        String inputFileName = options.m_inputFileName;
        String outputFileName = options.m_outputFileName;

        m_description   = options.m_description;
        m_pedanticLevel = options.m_pedanticLevel;

        // make the Dumper object
        m_d = new Dump(options.m_dump);

        // call the base class init
        super.init(inputFileName);

        // create our output object
        m_output = new MibFileWriter();
        // initialize output object
        m_output.init(outputFileName, m_d);

        // structures used to track compiled data
        m_syntaxes         = new Hashtable(10);
        m_mibs             = new MibFileCollection();
        m_identifiers      = new Identifiers();

        m_parsedObjects    = new Vector();
        m_duplicateObjects = new Vector();
        m_names2Objects    = new Hashtable();
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  compile() compiles the mib.  Error message are returned, null signals
    //  success.
    //
    ///////////////////////////////////////////////////////////////////////////

    public CompileError compile() {
        // The stages run in a fixed order: initialize, parse, then resolve, check and write. Each
        // stage closes the files on failure and returns a CompileError. Only a fully successful
        // run registers the MIB in CompiledMibs, which is what lets later compiles import it.
        CompileError error = null;  // the value we shall return

        String inputFileName = getInputFileName();
        // Captured before compiling because close() sets m_output to null, and the name is still
        // needed for CompiledMibs.addMib() after the files are closed.
        String outputFileName = m_output.getOutputFileName();

        m_d.println("Compilation started.");

        try {
            // initialize input and output objects
            initialize();
        } catch (Exception e) {
            // close all open files
            try {
                // Errors from closing are dropped, here and in the handlers below, so the error
                // that caused the abort is the one returned.
                close();
            } catch (AppException ee2) {
            }

            // return a new CompileError carrying the message
            return new CompileError(e.toString());
        }

        // parse all input
        m_mibVersion = 0;
        try {
            parse();
        } catch (Exception e) {
            // tell user where we died
            error = new CompileError(
                                e.toString(), // message
                                m_la.getLine(), // line number
                                m_la.getPos(), // character position
                                getInputFileName()); // input file name

            // close all open files
            try {
                close();
            } catch (AppException ee2) {
            }

            // report the file compile error
            return error;
        }

        // Parsing is finished at this point, so failures from here on are reported without a line
        // or character position.
        try {
            // MibVersion 0 means no version specific construct was found,
            // so the MIB is assumed to be SMIv1.
            m_output.setMibVersion((m_mibVersion==0)
                    ? 1 : m_mibVersion);

            // resolve all objectIds
            resolveIdentifiers();

            // validate duplicates
            testDuplicateObjects();

            // write all parsed objects
            writeParsedObjects();

            // and write our syntaxes
            writeSyntaxes();

            // now write the data file
            m_output.writeAllTables();

            // close files
            close();

            // success
            m_d.println("Compilation sucessfully finished.");
        } catch (Exception e) {
            // close files
            try {
                close();
            } catch (AppException ee2) {
            }

            return new CompileError(e.toString(), getInputFileName());
        }

        // add the mib to the list of the compiled mibs
        CompiledMibs.addMib(m_mibName, outputFileName, inputFileName, m_description);

        // nothing went wrong, so return no error message
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  resolveIdentifiers() resolves the object identifiers of all parsed
    //  and duplicate objects.
    //
    ///////////////////////////////////////////////////////////////////////////

    private void resolveIdentifiers() throws AppException {
        // have the Identifiers structure sort all the parsed data
        m_identifiers.resolveAll(m_mibs);

        // get the complete object identifiers for the parsed objects
        for(Enumeration e = m_parsedObjects.elements(); e.hasMoreElements(); ) {
            MibNode node = (MibNode)e.nextElement();
            node.setObjectId(m_identifiers.name2ObjectId(node.getName()));
        }

        // get the complete object identifiers for the duplicate objects
        for(Enumeration e = m_duplicateObjects.elements(); e.hasMoreElements(); ) {
            MibNode node = (MibNode)e.nextElement();
            node.setObjectId(m_identifiers.name2ObjectId(node.getName()));
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  testDuplicateObjects() verifies the multiply defined OID's
    //  and throws an exception when it fails.
    //
    ///////////////////////////////////////////////////////////////////////////

    private void testDuplicateObjects() throws AppException {
        for(Enumeration e = m_duplicateObjects.elements(); e.hasMoreElements(); ) {
            MibNode dnode = (MibNode)e.nextElement();
            MibNode pnode = (MibNode)m_names2Objects.get(dnode.getName());

            // pnode is never null here, because addToOutput() only moves a node into
            // m_duplicateObjects after its name was mapped. An equal redefinition only warns; a
            // differing one fails the whole compile.
            if(pnode.equals(dnode)) {
                warning("Repeated definition of object '" + pnode.getName() + "'");
            } else { // this is a hard error
                throw new AppException("Mutiple definition of object '" +
                        pnode.getName() + "'");
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  writeParsedObjects() writes all objects parsed to the output file.
    //
    ///////////////////////////////////////////////////////////////////////////

    private void writeParsedObjects() throws AppException {
        m_d.println();
        m_d.println("Writing objects:");
        m_d.println();

        m_output.startObjects();

        // write all parsed objects out to disk
        int counter = 1;
        for(Enumeration e = m_parsedObjects.elements(); e.hasMoreElements(); ) {
            // every 150 MibObjects, run the GC, first off the finalizers
            if((counter++ % 150) == 0) {
                System.runFinalization();
                System.gc();
            }

            MibNode node = (MibNode)e.nextElement();
            // Objects, traps and notifications need the subclass writers, and the casts assume a
            // MibObject or a MibTrap. A code not listed is dumped but not written.
            switch(node.getSerCode()) {
                case MibNode.SER_MibNode:
                case MibNode.SER_MibModuleIdentity:
                case MibNode.SER_MibObjectIdentity:
                case MibNode.SER_MibObjectGroup:
                case MibNode.SER_MibNotificationGroup:
                case MibNode.SER_MibModuleCompliance:
                case MibNode.SER_MibAgentCapabilities:
                    // these are all directly written out
                    m_output.writeMibNode(node);
                    break;

                case MibNode.SER_MibObject:
                    // MibObjects need some attention
                    m_output.writeMibObject((MibObject)node);
                    break;

                case MibNode.SER_MibTrap:
                case MibNode.SER_MibNotification:
                    // MibTraps too
                    m_output.writeMibTrap((MibTrap)node);
                    break;
            } // end switch
            node.dump(m_d, 0);
            m_d.println();
        } // end for
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  writeSyntaxes() writes the data reference syntaxes to the output file
    //
    ///////////////////////////////////////////////////////////////////////////

    public void writeSyntaxes() throws AppException {
        m_d.println();
        m_d.println("Writing syntaxes:");
        m_d.println();

        m_output.startSyntaxes();

        // Hashtable enumeration has no defined order, so syntaxes are written in no fixed order.
        for(Enumeration e = m_syntaxes.elements(); e.hasMoreElements(); ) {
            Syntax syntax = (Syntax)e.nextElement();
            m_output.writeSyntax(syntax);
            if(syntax.isTextualConvention()) {
                m_d.println("TEXTUAL-CONVENTION: " + syntax.getName());
            } else {
                m_d.println("TYPE: " + syntax.getName());
            }
            syntax.dump(m_d, 4);
            m_d.println();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  addToOutput() adds a MibNode to the outut stream
    //
    ///////////////////////////////////////////////////////////////////////////

    private void addToOutput(MibNode node) {
        // The first definition of a name wins and is written; later ones are kept only for
        // testDuplicateObjects().
        String name = node.getName();

        if(m_names2Objects.get(name) != null) {
            // this node is already written to the output (a repeated def)
            // so let's keep it for later
            m_duplicateObjects.addElement(node);
        } else {
            // newly seen node, so write it out
            m_parsedObjects.addElement(node);
            m_names2Objects.put(name, node);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  Wrapper methods to provide access to base class methods
    //
    ///////////////////////////////////////////////////////////////////////////

    private void initialize() throws AppException {
        super.initialize(m_d);
        m_output.initialize();
    }

    /**
     * m_output is nulled after closing, so a second close() from an error path does not close the
     * writer twice.
     */
    private void close() throws AppException {
        super.close(m_d);
        if(m_output != null) {
            m_output.close();
            m_output = null;
        }
    }

    /**
     * The first call wins, so the earliest version-specific construct decides the version. A later
     * ACCESS in a module already marked version 2 does not change it.
     */
    private void setMibVersion(int version) {
        // only set the mib version once
        if(m_mibVersion == 0) {
            m_mibVersion = version;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  parse()/parse*() --
    //  Outer section is parse() itself. It determines what kind of
    //  definition follows and passes the buck to parseTypeDefinition() or
    //  parseObjectDefinition().
    //
    ///////////////////////////////////////////////////////////////////////////

    private void parse() throws AppException {
        // first member must be the module name
        nextName();

        // write the mib name to the output file
        m_mibName = m_symbol.getName();
        m_output.writeMibName(m_mibName);
        m_d.println("Compiling " + m_mibName + "...");

        // start the imports structure in the output file
        m_output.startImports();

        // process various portions of the header
        this.processRestOfHeader();

        // counts the definitions for the periodic GC run
        int counter = 1;

        // the mib module body
        while(true) {
            // every 150 MibObjects, run the GC, first off the finalizers
            if((counter++ % 150) == 0) {
                // counter++ % 150 is 0 when counter was 150, 300, and so on, so the collection
                // runs before every 150th definition.
                System.runFinalization();
                System.gc();
            }

            // test for the end of file (no END keyword)
            try {
                // A missing END is tolerated: end of file only warns and keeps everything parsed
                // so far.
                next();
            } catch(EofException e) {
                warning("End of file without the END keyword encountered.");
                break;
            }

            // see whether END is encountered
            if (m_symbol.isKeyword()) {
                // Keyword END ends the module. Any other keyword must be followed by keyword MACRO;
                // otherwise the error names the first keyword.
                if (m_symbol.isKeyword(Symbol.KW_END)) {
                    break;
                }
                // should be a MACRO definition
                Symbol theMacro = m_symbol;
                next();
                if (m_symbol.isKeyword(Symbol.KW_MACRO)) {
                    skipMacro();
                } else {
                    throw new AppException("Unexpected symbol " + theMacro);
                }
            } else if (m_symbol.isName()) {
                String objectName = m_symbol.getName();
                next();
                // A name followed by separator '::=' starts a type definition. Anything else is
                // dispatched on the keyword that follows the name.
                if (m_symbol.isSeparator(Symbol.SEP_eq)) {
                    parseTypeDefinition(objectName);
                } else {
                    parseObjectDefinition(objectName);
                }
            } else {
                throw new AppException("Unexpected symbol " + m_symbol);
            }
        }
    }

    /**
     * Skips everything up to DEFINITIONS, requires '::=' and BEGIN next, and then takes
     * EXPORTS sections and imports in any order. Leaves the first body symbol pushed back for
     * parse().
     */
    private void processRestOfHeader() throws AppException {
        // skip up to the DEFINITIONS keyword
        do {
            next();
        } while(!m_symbol.isKeyword(Symbol.KW_DEFINITIONS));
        m_la.nextSeparator(Symbol.SEP_eq);
        m_la.nextKeyword(Symbol.KW_BEGIN);

        while(true) {
            next();

            // skip this section up to its terminating separator
            if(m_symbol.isKeyword(Symbol.KW_EXPORTS)) {
                do {
                    next();
                } while(!m_symbol.isSeparator(Symbol.SEP_semicolon));
                continue;
            }

            // check for IMPORT of foreign MIBS
            if(m_symbol.isKeyword(Symbol.KW_IMPORTS)) {
                parseImports();
                continue;
            }

            // got to the end of the header, so let's get ready to process
            // the body of the MIB
            m_la.unget(m_symbol);

            // this is the exit point of the MIB header. The IMPORTS should now
            // be read, processed. now the first object definition
            // must follow.
            break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  parseImports() parses the IMPORTS.
    //
    ///////////////////////////////////////////////////////////////////////////

    private void parseImports() throws AppException {
        // keep the list of mibs that we import
        Vector mibs = new Vector();
        boolean module = false;

        while(true) {
            next();

            // Separator ';' closes the section. writeImports() is still called when no module was
            // listed, with an empty list.
            if(m_symbol.isSeparator(Symbol.SEP_semicolon)) {
                break;
            }

            if(m_symbol.isKeyword(Symbol.KW_FROM)) {
                nextName();

                // The name after keyword FROM is taken as a module name only if at least one
                // imported name came before it since the last module. Otherwise it is read and
                // ignored.
                if (module) {
                    module = false;
                    String mibName = m_symbol.getName();

                    // An imported module must have been compiled earlier, since compile()
                    // registering it in CompiledMibs is what lets mibFileFromName() find it.
                    String mibFile = CompiledMibs.mibFileFromName(mibName);

                    if (mibFile == null) { // give up already
                        throw new AppException("Please compile the " +
                                "mib " + m_symbol.getName() + " first.");
                    }

                    // add the mib file to the file collection
                    m_mibs.addMibFile(mibFile);

                    // add mibName to list of mibs we import
                    mibs.addElement(mibName);
                }
                continue;
            }

            if(m_symbol.isName()) {
                module = true;
            }
        }

        // write ths list of mibs
        m_output.writeImports(mibs);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  parseTypeDefinition() calls off the appropriate parse method for the
    //  correct type definition
    //
    ///////////////////////////////////////////////////////////////////////////

    private void parseTypeDefinition(String objectName) throws AppException {
        Syntax syntax = null;

        next();

        // TEXTUAL-CONVENTION marks a textual convention and forces version 2. Any other symbol starts a
        // plain type, which is named after it has been parsed.
        if(m_symbol.isKeyword(Symbol.KW_TEXTUAL_CONVENTION)) {
            // MIB version 2 construct only
            setMibVersion(2);
            m_d.println("Parsing TEXTUAL-CONVENTION: " + objectName);
            syntax = parseTextualConvention(objectName);
        } else {
            m_d.println("Parsing TYPE: " + objectName);
            syntax = parseTypeNextDone();
            syntax.setName(objectName);
        }

        // A redefinition equal to the stored syntax is accepted silently, and the first one is
        // kept.
        Syntax oldSyntax = (Syntax)m_syntaxes.get(objectName);
        if(oldSyntax == null) {
            m_syntaxes.put(objectName, syntax);
        } else if(!oldSyntax.equals(syntax)) {
            throw new AppException(
               ((syntax instanceof SyntaxTextualConvention)
                    ? "Textual convention"
                    : "Syntax") +
                " " + objectName + " was already defined differently.");
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  parseTextualConvention() Parse the vast array of things that hang
    //  off TEXTUAL-CONVENTION
    //
    ///////////////////////////////////////////////////////////////////////////

    private SyntaxTextualConvention parseTextualConvention(String objectName)
        throws AppException {
        SyntaxTextualConvention tc = new SyntaxTextualConvention();

        tc.setName(objectName);
        next();

        // The DISPLAY-HINT and the reference are optional. Status and description are
        // mandatory, and keyword SYNTAX must come before the underlying type.
        if(m_symbol.isKeyword(Symbol.KW_DISPLAY_HINT)) {
            next();
            tc.setDisplayHint(parseText());
        }

        tc.setStatus(parseStatus());
        tc.setDescription(parseDescription());
        tc.setReference(parseReference());
        expectKeyword(Symbol.KW_SYNTAX);
        tc.setSyntax(parseType());

        return tc;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  parseObjectDefinition() calls off the appropriate parse method for the
    //  correct kind of MibObject.
    //
    ///////////////////////////////////////////////////////////////////////////

    private void parseObjectDefinition(String objectName) throws AppException {
        // test whether one of the good keywords
        if(m_symbol.isKeyword()) {
            switch(m_symbol.getKeyword()) {
            case Symbol.KW_OBJECT_TYPE :
                parseObjectType(objectName);
                return;

            case Symbol.KW_TRAP_TYPE :
                // MIB version 1 construct only
                setMibVersion(1);
                parseTrapType(objectName);
                return;

            case Symbol.KW_NOTIFICATION_TYPE:
                // MIB version 2 construct only
                setMibVersion(2);
                parseNotificationType(objectName);
                return;

            case Symbol.KW_OBJECT_GROUP:
                // MIB version 2 construct only
                setMibVersion(2);
                parseObjectGroup(objectName);
                return;

            case Symbol.KW_NOTIFICATION_GROUP:
                // MIB version 2 construct only
                setMibVersion(2);
                parseNotificationGroup(objectName);
                return;

            case Symbol.KW_OBJECT_IDENTITY:
                // MIB version 2 construct only
                setMibVersion(2);
                parseObjectIdentity(objectName);
                return;

            case Symbol.KW_MODULE_IDENTITY:
                // MIB version 2 construct only
                setMibVersion(2);
                parseModuleIdentity(objectName);
                return;

            case Symbol.KW_MODULE_COMPLIANCE:
                // MIB version 2 construct only
                setMibVersion(2);
                parseModuleCompliance(objectName);
                return;

            case Symbol.KW_AGENT_CAPABILITIES:
                // MIB version 2 construct only
                setMibVersion(2);
                parseAgentCapabilities(objectName);
                return;
            
            case Symbol.KW_MACRO:
                // ignore the macro
                skipMacro();
                return;

            case Symbol.KW_OBJECT:
                parseObjectIdAssignment(objectName);
                return;

            default:
                throw new AppException("Unexpected keyword " + m_symbol.toString());
            }
        }

        throw new AppException("Unexpected symbol " + m_symbol.toString());
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  parseObjectIdAssignment() parses an OBJECT IDENTIFIER assignment.
    //
    ///////////////////////////////////////////////////////////////////////////

    private void parseObjectIdAssignment(String objectName) throws AppException {
        m_d.println("Parsing OBJECT IDENTIFIER: " + objectName);

        // The node carries only the name; the OID goes to m_identifiers.
        m_la.nextKeyword(Symbol.KW_IDENTIFIER);
        m_la.nextSeparator(Symbol.SEP_eq);

        MibNode node = new MibNode();
        node.setName(objectName);

        // an internal OID assignment.
        m_identifiers.add(objectName, parseObjectId());

        addToOutput(node);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  parseObjectType() parses the OBJECT-TYPE Definition
    //
    ///////////////////////////////////////////////////////////////////////////

    private void parseObjectType(String objectName) throws AppException {
        m_d.println("Parsing OBJECT-TYPE: " + objectName);

        MibObject node = new MibObject();
        node.setName(objectName);

        m_la.nextKeyword(Symbol.KW_SYNTAX);
        node.setSyntax(parseType());

        // MIB version 2 construct only --  CAREFUL!!!! type changed from
        // MIB1 to MIB2, so can be 'ACCESS' or 'MAX-ACCESS'!!!
        next(); // we need this next!!! (it's intentional)
        // parseType() ends on the type's last symbol or with the following symbol pushed back. The
        // next() above is needed in both cases, so that the following symbol becomes current and
        // is consumed only once.
        if(m_symbol.isKeyword(Symbol.KW_UNITS)) {
            setMibVersion(2);
            next();
            node.setUnits(parseText());
        }

        // ACCESS means SMIv1, MAX-ACCESS means SMIv2
        if(m_symbol.isKeyword(Symbol.KW_ACCESS) ||
                m_symbol.isKeyword(Symbol.KW_MAX_ACCESS)) {
            if (m_symbol.isKeyword(Symbol.KW_ACCESS)) {
                setMibVersion(1);
            } else {
                setMibVersion(2);
            } 
            next();
            node.setAccess(parseAccess());
        } else {
            // there must alway be an access
            throw new AppException("ACCESS or MAX-ACCESS expected, got " + m_symbol);
        }

        node.setStatus(parseStatus());

        // MUST check with value of m_symbol since token may be optional
        if (m_symbol.isKeyword(Symbol.KW_DESCRIPTION)) {
            node.setDescription(parseDescription());
        }

        node.setReference(parseReference());

        // The index list and the augments target are alternatives, so at most one of them is read.
        if (m_symbol.isKeyword(Symbol.KW_INDEX)) {
            parseIndexes(node);
        } else if(m_symbol.isKeyword(Symbol.KW_AUGMENTS)) {
            next();
            parseSeparator(Symbol.SEP_chlup_left);
            node.setAugments(parseName());
            parseSeparator(Symbol.SEP_chlup_right);
        }

        // DEFVAL is only skipped; its value is not kept.
        parseDefVal();
        parseEqObjectId(node);

        addToOutput(node);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  parseNotificationType() parses the SMIv2 NOTIFICATION-TYPE
    //  Definition.
    //
    ///////////////////////////////////////////////////////////////////////////

    private void parseNotificationType(String objectName) throws AppException {
        m_d.println("Parsing NOTIFICATION-TYPE: " + objectName);

        MibTrap trap = new MibTrap(MibTrap.TT_NOTIFICATION);
        trap.setName(objectName);

        next();
        if (m_symbol.isKeyword(Symbol.KW_OBJECTS)) {
            next();
            for(Enumeration e = parseObjectList(); e.hasMoreElements(); ) {
                trap.addVariable((String)e.nextElement());
            }
        }

        // Status and description are mandatory here, unlike in parseObjectType().
        parseStatusDescRef(trap);
        parseEqObjectId(trap);

        // Needs the id registered by parseEqObjectId() just above. The notification's enterprise
        // is the parent of its own OID.
        ParsedObjectId id = m_identifiers.name2ParsedObjectId(trap.getName());
        trap.setEnterprise(id.getParentName());

        addToOutput(trap);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //
    //  parseTrapType() parses the SMIv1 TRAP-TYPE Definition
    //
    ///////////////////////////////////////////////////////////////////////////

    private void parseTrapType(String objectName) throws AppException {
        m_d.println("Parsing TRAP-TYPE: " + objectName);

        // A version-1 trap has its enterprise first and its number after '::='. For example,
        // enterprise foo with number 6 becomes foo.6.
        MibTrap trap = new MibTrap(MibTrap.TT_TRAP);
        trap.setName(objectName);

        // parse the enterprise specification
        m_la.nextKeyword(Symbol.KW_ENTERPRISE);
        next();
        ParsedObjectId id = null;
        // A named enterprise is stored on the trap. A braced OID is only used to build the id and
        // leaves the trap's enterprise unset.
        if(m_symbol.isName()) {
            String enterprise = m_symbol.getName();
            trap.setEnterprise(enterprise);
            id = new ParsedObjectId(enterprise);
        } else if (m_symbol.isSeparator(Symbol.SEP_chlup_left)) {
            m_la.unget(m_symbol);
            id = parseObjectId();
        } else {
            throw new AppException("name or '{' expected, got " + m_symbol);
        }

        // optional variables section
        next();
        if(m_symbol.isKeyword(Symbol.KW_VARIABLES)) {
            m_la.nextSeparator(Symbol.SEP_chlup_left);
            next();
            while(true) {
                trap.addVariable(parseName());
                if(m_symbol.isSeparator(Symbol.SEP_chlup_right)) {
                    break;
                }
                if(m_symbol.isSeparator(Symbol.SEP_comma)) {
                    next();
                    // In lenient mode a trailing comma before the closing brace is accepted, and
                    // so is a missing comma between names.
                    if(m_pedanticLevel < 1 && m_symbol.isSeparator(Symbol.SEP_chlup_right)) {
                        break;
                    }
                    continue;
                }
                if(m_pedanticLevel < 1 && m_symbol.isName()) {
                    continue;
                }
                throw new AppException("'}' or ',' expected, got " + m_symbol);
            }

            // Steps past the closing brace of the variables list.
            next();
        }

        // parse the remaining stuff
        if(m_symbol.isKeyword(Symbol.KW_DESCRIPTION)) {
            trap.setDescription(parseDescription());
        }
        // The vendor extensions that follow are recognised only in the fixed order tested in
        // parseTrapTypeSpecial(). An extension written out of that order is not consumed, and then
        // the check for separator '::=' below fails.
        trap.setReference(parseReference());

        // parse the vendor-specific extensions
        parseTrapTypeSpecial(trap);

        // parse number of trap
        if(m_symbol.isSeparator(Symbol.SEP_eq)) {
            // The id is registered under the trap's own name only once its number is known.
            nextNumber();
            id.add((int)m_symbol.getNumber());

            // add node to list of variables
            m_identifiers.add(objectName, id);

            addToOutput(trap);

            return;
        }

        throw new AppException("Unexpected symbol " + m_symbol);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  parseTrapTypeSpecial() parses the vendor-specific TRAP-TYPE
    //  extensions
    //
    ///////////////////////////////////////////////////////////////////////////

    private void parseTrapTypeSpecial(MibTrap trap) throws AppException {
        // hash type string
        if (m_symbol.isKeyword(Symbol.KW__TYPE)) {
            next();
            if (m_symbol.isString()) {
                trap.setHashType(parseText());
            }
        }

        // summary strings, concatenated
        if (m_symbol.isKeyword(Symbol.KW__SUMMARY)) {
            // Set only while the summary texts are read, and reset right after the loop.
            m_la.setUseSingleQuotes(true);

            StringBuffer sb = new StringBuffer();

            while(m_symbol.isKeyword(Symbol.KW__SUMMARY)) {
                next();
                // Repeated summaries are joined with nothing in between; for example "ab" and "cd"
                // give "abcd".
                sb = sb.append(parseText());
            }

            m_la.setUseSingleQuotes(false);

            trap.setSummary(sb.toString());
        }

        // argument list
        if (m_symbol.isKeyword(Symbol.KW__ARGUMENTS)) {
            next();

            parseSeparator(Symbol.SEP_chlup_left);

            Vector v = new Vector();

            // An empty pair of braces yields a zero-length arguments array.
            if(!m_symbol.isSeparator(Symbol.SEP_chlup_right)) {
                while(true) {
                    long n = parseNumber();
                    v.addElement(new Integer((int)n));

                    if(m_symbol.isSeparator(Symbol.SEP_chlup_right)) {
                        break;
                    }
                    if(m_symbol.isSeparator(Symbol.SEP_comma)) {
                        next();
                        if(m_pedanticLevel < 1 && m_symbol.isSeparator(Symbol.SEP_chlup_right)) {
                            break;
                        }
                        continue;
                    }
                    if(m_pedanticLevel < 1 && m_symbol.isNumber()) {
                        continue;
                    }
                    throw new AppException("'}' or ',' expected, got " + m_symbol);
                }
            }

            parseSeparator(Symbol.SEP_chlup_right);

            int n = v.size();
            int arguments[] = new int[n];

            for(int counter = 0; counter < n; counter++) {
                arguments[counter] = ((Integer)v.elementAt(counter)).intValue();
            }

            trap.setArguments(arguments);
        }

        // severity
        if(m_symbol.isKeyword(Symbol.KW__SEVERITY)) {
            next();
            // -1 marks an unknown name. Known names map from CRITICAL 6 down to INDETERMINATE 1,
            // with INFORMATIONAL 3 ranked above WARNING 2.
            int s = -1;
            // accept the known severity names
            if(m_symbol.isName()) {
                String severity = m_symbol.getName();
                if(severity.equals("CRITICAL")) {
                    s = MibTrap.SEVERITY_CRITICAL;
                } else if(severity.equals("MAJOR")) {
                    s = MibTrap.SEVERITY_MAJOR;
                } else if(severity.equals("MINOR")) {
                    s = MibTrap.SEVERITY_MINOR;
                } else if(severity.equals("INFORMATIONAL")) {
                    s = MibTrap.SEVERITY_INFORMATIONAL;
                } else if(severity.equals("WARNING")) {
                    s = MibTrap.SEVERITY_WARNING;
                } else if(severity.equals("INDETERMINATE")) {
                    s = MibTrap.SEVERITY_INDETERMINATE;
                }
            }

            // The symbol after #SEVERITY is skipped whether or not its value was known, so an
            // unknown severity does not stop parsing.
            if(s < 0) {
                warning("Unexpected #SEVERITY value '" + m_symbol + "' ignored.");
            } else {
                trap.setSeverity(s);
            }

            // skip over the severity value
            next();
        }

        /*
         * time index keyword
         */
        if(m_symbol.isKeyword(Symbol.KW__TIMEINDEX)) {
            next();
            // A value that is not a number is left current and is seen by the next keyword test.
            if(m_symbol.isNumber()) {
                trap.setTimeIndex((int)parseNumber());
            }
        }

        /*
         * HELP keyword
         */
        if (m_symbol.isKeyword(Symbol.KW__HELP)) {
            next();
            if(m_symbol.isString()) {
                trap.setHelp(parseText());
            }
        }

        /*
         * HELPTAG keyword
         */
        if(m_symbol.isKeyword(Symbol.KW__HELPTAG)) {
            next();
            if(m_symbol.isNumber()) {
                trap.setHelpTag((int)parseNumber());
            }
        }

        /*
         * state keyword
         */
        if (m_symbol.isKeyword(Symbol.KW__STATE)) {
            next();
            // A value after keyword #STATE that is not a name is not consumed.
            if(m_symbol.isName()) {
                String state = m_symbol.getName();
                next();
                // 0 means unrecognised; the state name has already been consumed in either case.
                // Known names map to DEGRADED 1, NONOPERATIONAL 2, OPERATIONAL 3.
                int s = MibTrap.STATE_UNKNOWN;
                if(state.equals("DEGRADED")) {
                    s = MibTrap.STATE_DEGRADED;
                } else if(state.equals("OPERATIONAL")) {
                    s = MibTrap.STATE_OPERATIONAL;
                } else if(state.equals("NONOPERATIONAL")) {
                    s = MibTrap.STATE_NONOPERATIONAL;
                }

                if(s == MibTrap.STATE_UNKNOWN) {
                    warning("Unexpected #STATE value '" + state + "' ignored.");
                } else {
                    trap.setState(s);
                }
            }
        }

        if (m_symbol.isKeyword(Symbol.KW__GENERIC)) {
            next();
            trap.setGeneric((int)parseNumber());
        }

        if (m_symbol.isKeyword(Symbol.KW__CATEGORY)) {
            next();
            trap.setCategory(parseText());
        }

        if (m_symbol.isKeyword(Symbol.KW__SOURCE_ID)) {
            next();
            trap.setSourceId(parseText());
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  parseModuleIdentity() parses the MODULE-IDENTITY Definition.
    //
    ///////////////////////////////////////////////////////////////////////////

    private void parseModuleIdentity(String objectName) throws AppException {
        m_d.println("Parsing MODULE-IDENTITY: " + objectName);

        MibModuleIdentity identity = new MibModuleIdentity();
        identity.setName(objectName);
        next();
        parseKeyword(Symbol.KW_LAST_UPDATED);
        identity.setLastUpdated(parseUTCTime());
        parseKeyword(Symbol.KW_ORGANIZATION);
        identity.setOrganization(parseText());
        parseKeyword(Symbol.KW_CONTACT_INFO);
        identity.setContactInfo(parseText());

        String description = parseDescription();
        identity.setDescription(description);
        // The module's own DESCRIPTION is used for CompiledMibs only when the caller passed no
        // description.
        if(m_description == null || m_description.length() == 0) {
            m_description = description;
        }

        // Zero or more revisions follow, each a time text followed by a mandatory description.
        while(m_symbol.isKeyword(Symbol.KW_REVISION)) {
            next();
            MibModuleRevision revision = new MibModuleRevision();
            revision.setRevision(parseUTCTime());
            revision.setDescription(parseDescription());
            identity.addRevision(revision);
        }

        parseEqObjectId(identity);

        addToOutput(identity);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  parseObjectIdentity() parses the OBJECT-IDENTITY Definition.
    //
    ///////////////////////////////////////////////////////////////////////////

    private void parseObjectIdentity(String objectName) throws AppException {
        m_d.println("Parsing OBJECT-IDENTITY: " + objectName);

        // move on to the STATUS part
        next();

        MibObjectIdentity identity = new MibObjectIdentity();
        identity.setName(objectName);

        parseStatusDescRef(identity);
        parseEqObjectId(identity);

        addToOutput(identity);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  parseObjectGroup() parses the OBJECT-GROUP Definition.
    //
    ///////////////////////////////////////////////////////////////////////////

    private void parseObjectGroup(String objectName) throws AppException {
        m_d.println("Parsing OBJECT-GROUP: " + objectName);

        // move on to the OBJECTS token
        next();

        MibGroup group = new MibGroup(MibGroup.GR_OBJECTS);
        group.setName(objectName);

        parseKeyword(Symbol.KW_OBJECTS);

        for(Enumeration e = parseObjectList(); e.hasMoreElements(); ) {
            group.addObject((String)e.nextElement());
        }

        parseStatusDescRef(group);
        parseEqObjectId(group);

        addToOutput(group);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  parseNotificationGroup() parses the NOTIFICATION-GROUP
    //  Definition.
    //
    ///////////////////////////////////////////////////////////////////////////

    private void parseNotificationGroup(String objectName) throws AppException {
        m_d.println("Parsing NOTIFICATION-GROUP: " + objectName);

        // move on to the NOTIFICATIONS
        next();

        MibGroup group = new MibGroup(MibGroup.GR_NOTIFICATIONS);
        group.setName(objectName);

        parseKeyword(Symbol.KW_NOTIFICATIONS);

        for(Enumeration e = parseObjectList(); e.hasMoreElements(); ) {
            group.addObject((String)e.nextElement());
        }

        parseStatusDescRef(group);
        parseEqObjectId(group);

        addToOutput(group);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  parseModuleCompliance() parses the MODULE-COMPLIANCE
    //  Definition.
    //
    ///////////////////////////////////////////////////////////////////////////

    private void parseModuleCompliance(String objectName) throws AppException {
        m_d.println("Parsing MODULE-COMPLIANCE: " + objectName);

        MibModuleCompliance compliance = new MibModuleCompliance();
        compliance.setName(objectName);
        next();

        compliance.setStatus(parseStatus());
        compliance.setDescription(parseDescription());
        compliance.setReference(parseReference());

        // At least one module section is required, since parseComplianceModule() insists on
        // keyword MODULE. The loop repeats while another section follows.
        while(true) {
            compliance.addModule(parseComplianceModule());
            if(!m_symbol.isKeyword(Symbol.KW_MODULE)) {
                break;
            }
        }

        parseEqObjectId(compliance);

        addToOutput(compliance);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  parseComplianceModule() parses the MODULE-COMPLIANCE
    //  Definition's MODULE section.
    //
    ///////////////////////////////////////////////////////////////////////////

    private MibComplianceModule parseComplianceModule() throws AppException {
        MibComplianceModule module = new MibComplianceModule();

        parseKeyword(Symbol.KW_MODULE);

        // The module name and identifier are optional, and an identifier is read only after a
        // name.
        if(m_symbol.isName()) {
            module.setName(parseName());

            if(m_symbol.isName()) {
                module.setIdentifier(parseName());
            }
        }

        if(m_symbol.isKeyword(Symbol.KW_MANDATORY_GROUPS)) {
            next();

            for(Enumeration e = parseObjectList(); e.hasMoreElements(); ) {
                module.addMandatoryGroup((String)e.nextElement());
            }
        }

        while(true) {
            MibCompliance compliance = null;

            // GROUP gives a group compliance (MC_GROUP). OBJECT gives an object compliance
            // (MC_OBJECT) with optional syntax, write syntax and minimum access. Every entry ends
            // with a mandatory description.
            if(m_symbol.isKeyword(Symbol.KW_GROUP)) {
                compliance = new MibCompliance(MibCompliance.MC_GROUP);
                next();
                compliance.setName(parseName());
            } else if(m_symbol.isKeyword(Symbol.KW_OBJECT)) {
                compliance = new MibCompliance(MibCompliance.MC_OBJECT);
                next();
                compliance.setName(parseName());

                if(m_symbol.isKeyword(Symbol.KW_SYNTAX)) {
                    compliance.setSyntax(parseType());
                    // Steps onto the symbol after the type, since parseType() leaves it pending.
                    next();
                }

                if(m_symbol.isKeyword(Symbol.KW_WRITE_SYNTAX)) {
                    compliance.setWriteSyntax(parseType());
                    next();
                }

                if(m_symbol.isKeyword(Symbol.KW_MIN_ACCESS)) {
                    next();
                    compliance.setMinAccess(parseAccess());
                }
            } else {
                // Any other symbol ends this module section and is left current for the caller.
                break;
            }

            compliance.setDescription(parseDescription());
            module.addCompliance(compliance);
        }

        return module;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  parseAgentCapabilities() parses the AGENT-CAPABILITIES
    //  Definition.
    //
    ///////////////////////////////////////////////////////////////////////////

    private void parseAgentCapabilities(String objectName) throws AppException {
        m_d.println("Parsing AGENT-CAPABILITIES: " + objectName);

        MibAgentCapabilities capabilities = new MibAgentCapabilities();
        capabilities.setName(objectName);
        next();

        parseKeyword(Symbol.KW_PRODUCT_RELEASE);
        capabilities.setProductRelease(parseText());
        parseStatusDescRef(capabilities);

        // Each SUPPORTS starts one module, with a mandatory list after INCLUDES and any number
        // of variations.
        while(m_symbol.isKeyword(Symbol.KW_SUPPORTS)) {
            next();
            MibCapModule module = new MibCapModule();
            if(m_symbol.isName()) {
                module.setName(parseName());

                if(m_symbol.isName()) {
                    module.setIdentifier(parseName());
                }
            }

            parseKeyword(Symbol.KW_INCLUDES);

            for(Enumeration e = parseObjectList(); e.hasMoreElements(); ) {
                module.addIncludedGroup((String)e.nextElement());
            }

            while(m_symbol.isKeyword(Symbol.KW_VARIATION)) {
                module.addVariation(parseVariation());
            }

            capabilities.addModule(module);
        }

        parseEqObjectId(capabilities);

        addToOutput(capabilities);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  parseVariation() parses the AGENT-CAPABILITIES Definition's
    //  VARIATION section.
    //
    ///////////////////////////////////////////////////////////////////////////

    private MibCapVariation parseVariation() throws AppException {
        next();

        MibCapVariation variation = new MibCapVariation();
        variation.setName(parseName());

        if(m_symbol.isKeyword(Symbol.KW_SYNTAX)) {
            variation.setSyntax(parseType());
            next();
        }

        if(m_symbol.isKeyword(Symbol.KW_WRITE_SYNTAX)) {
            variation.setWriteSyntax(parseType());
            next();
        }

        if(m_symbol.isKeyword(Symbol.KW_ACCESS)) {
            next();
            variation.setAccess(parseAccess());
        }

        // Accepts either a single name or a braced list.
        if(m_symbol.isKeyword(Symbol.KW_CREATION_REQUIRES)) {
            next();
            if(m_symbol.isName()) {
                variation.addCreationRequiresCell(parseName());
            } else if(m_symbol.isSeparator(Symbol.SEP_chlup_left)) {
                for(Enumeration e = parseObjectList(); e.hasMoreElements(); ) {
                    variation.addCreationRequiresCell((String)e.nextElement());
                }
            } else {
                throw new AppException("'{' or identifier expected, got" + m_symbol);
            }
        }

        // DEFVAL in a variation is skipped and not stored.
        parseDefVal();

        if(m_symbol.isKeyword(Symbol.KW_DESCRIPTION)) {
            variation.setDescription(parseDescription());
        }

        return variation;
    }


    ///////////////////////////////////////////////////////////////////////////
    //
    //  parseObjectId()
    //
    ///////////////////////////////////////////////////////////////////////////

    private ParsedObjectId parseObjectId() throws AppException {
        // Reads the braced OID after the caller's separator '::='. The id is either a leading name,
        // optionally with (n), followed by name(n) entries or bare numbers, or numbers only. For
        // example, { iso org(3) dod(6) 1 } yields base iso with 3, 6, 1.
        ParsedObjectId id = null;

        m_la.nextSeparator(Symbol.SEP_chlup_left);
        next();

        if (m_symbol.isName()) {
            String objectName = m_symbol.getName();
            id = new ParsedObjectId(objectName);
            next();
            if (m_symbol.isSeparator(Symbol.SEP_kul_left)) {
                nextNumber();
                // The number of a leading name(n) is read but discarded; only the name anchors the
                // id.
                m_la.nextSeparator(Symbol.SEP_kul_right);
            } else {
                m_la.unget(m_symbol);
            }
            while(true) {
                next();
                if(m_symbol.isSeparator(Symbol.SEP_chlup_right)) {
                    break;
                }
                // Names after the first must carry (n), and only n is kept.
                if(m_symbol.isName()) {
                    m_la.nextSeparator(Symbol.SEP_kul_left);
                    nextNumber();
                    id.add((int)m_symbol.getNumber());
                    m_la.nextSeparator(Symbol.SEP_kul_right);
                } else if(m_symbol.isNumber()) {
                    id.add((int)m_symbol.getNumber());
                } else {
                    throw new AppException("Unexpected symbol " + m_symbol);
                }
            }
        } else if(m_symbol.isNumber()) {
            // An all-numeric id has no base name.
            id = new ParsedObjectId();
            id.add((int)m_symbol.getNumber());
            while(true) {
                next();
                if(m_symbol.isSeparator(Symbol.SEP_chlup_right)) {
                    break;
                }
                if(m_symbol.isNumber()) {
                    id.add((int)m_symbol.getNumber());
                } else {
                    throw new AppException("Unexpected symbol " + m_symbol);
                }
            }
        } else {
            throw new AppException("Unexpected symbol for OBJECT IDENTIFIER: " + m_symbol);
        }

        return id;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  parseType()/parseTypeNextDone()/parseRestriction() --
    //  parseType provides the outer recursion stuf. the other dudes are the
    //  types	of Syntax themselves
    //
    ///////////////////////////////////////////////////////////////////////////

    private Syntax parseType() throws AppException {
        next();
        return parseTypeNextDone();
    }

    /**
     * Expects m_symbol to already hold the first symbol of the type. Each branch ends either on
     * the type's last symbol or with the following symbol pushed back. Callers must therefore call
     * next() before looking at what follows the type.
     */
    private Syntax parseTypeNextDone() throws AppException {
        Syntax syntax;

        // Separator '[' opens a tagged type, which must be one of the simple types.
        if(m_symbol.isSeparator(Symbol.SEP_hran_left)) {
            syntax = parseTypeTagged();
            return syntax;
        } else if (m_symbol.isKeyword()) {
            // match the keyword against the syntax kinds
            switch (m_symbol.getKeyword()) {
                case Symbol.KW_CHOICE:      // CHOICE
                    syntax = parseTypeChoice();
                    break;

                case Symbol.KW_SEQUENCE:      // SEQUENCE
                    syntax = parseTypeSequence();
                    break;

                case Symbol.KW_OCTET:
                case Symbol.KW_OBJECT:
                case Symbol.KW_INTEGER:
                case Symbol.KW_NULL:
                    syntax = parseTypeSimple();
                    break;

                case Symbol.KW_BITS:
                    syntax = parseTypeBits();
                    break;

                default:
                    throw new AppException("Unexpected keyword " + m_symbol);
            }
        } else {
            // reference by name to some other type
            if(m_symbol.isName()) {
                syntax = new SyntaxReference();
                ((SyntaxReference)syntax).setTypeName(m_symbol.getName());

                // check for restricted simple types
                Restriction restriction = parseRestriction();
                if(restriction != null) {
                    ((SyntaxReference)syntax).setRestriction(restriction);
                }

                return syntax;
            }

            throw new AppException("Unexpected symbol " + m_symbol);
        }

        return syntax;
    }

    /**
     * Looks one symbol ahead. When no restriction follows, that symbol is pushed back and null is
     * returned.
     */
    private Restriction parseRestriction() throws AppException {
        next();

        if(m_symbol.isSeparator(Symbol.SEP_chlup_left)) {
            return parseRestrictionEnum();
        } else if(m_symbol.isSeparator(Symbol.SEP_kul_left)) {
            next();
            if(m_symbol.isNumber()) {
                return parseRestrictionRange();
            } else if(m_symbol.isKeyword(Symbol.KW_SIZE)) {
                return parseRestrictionSize();
            } else {
                throw new AppException("SIZE of number expected, got " + m_symbol);
            }
        } else {
            m_la.unget(m_symbol);
            return null;
        }
    }

    /**
     * Each entry is name(number); for example { up(1), down(2) } gives the pairs up/1 and down/2.
     */
    private Restriction parseRestrictionEnum() throws AppException {
        RestrictionEnum restrictionEnum = new RestrictionEnum();

        // swallow initial separator
        next();

        while(true) {
            String tag = parseName();
            parseSeparator(Symbol.SEP_kul_left);
            long value = parseNumber();
            parseSeparator(Symbol.SEP_kul_right);
            restrictionEnum.addPair(tag, value);

            if(m_symbol.isSeparator(Symbol.SEP_chlup_right)) {
                break;
            }
            if(m_symbol.isSeparator(Symbol.SEP_comma)) {
                next();
                if(m_pedanticLevel >= 1 || !m_symbol.isSeparator(Symbol.SEP_chlup_right)) {
                    continue;
                }
                break;
            }

            if(m_pedanticLevel < 1 && m_symbol.isName()) {
                continue;
            } else {
                throw new AppException("'}' or ',' expected, got " + m_symbol);
            }
        }

        // return the new enumeration restriction
        return restrictionEnum;
    }

    /**
     * Entered with m_symbol on the first number, and ends on the closing separator. Values are
     * joined by separator '|'; for example (1..10 | 20) gives add(1, 10) and add(20).
     */
    private RestrictionRange parseRestrictionRange() throws AppException {
        RestrictionRange range = new RestrictionRange();

        while(true) {
            long low = parseNumber();
            if(m_symbol.isSeparator(Symbol.SEP_range)) {
                next();
                long high = parseNumber();
                range.add(low, high);

                if(m_symbol.isSeparator(Symbol.SEP_dash)) {
                    next();
                    continue;
                }

                if(!m_symbol.isSeparator(Symbol.SEP_kul_right)) {
                    throw new AppException(") or | expected, got " + m_symbol);
                }
            } else {
                range.add(low);

                if(m_symbol.isSeparator(Symbol.SEP_dash)) {
                    next();
                    continue;
                }

                if(!m_symbol.isSeparator(Symbol.SEP_kul_right)) {
                    throw new AppException(".., | or ) expected, got " + m_symbol);
                }
            }

            return range;
        }
    }

    /**
     * The SIZE form has two closing parentheses, and the outer one is swallowed after the list.
     * For example, (SIZE (0..255)) ends on the second ')'.
     */
    private RestrictionSize parseRestrictionSize() throws AppException {
        next();
        parseSeparator(Symbol.SEP_kul_left);

        RestrictionSize size = new RestrictionSize();

        while(true) {
            long low = parseNumber();
            if(m_symbol.isSeparator(Symbol.SEP_range)) {
                next();
                long high = parseNumber();
                size.add(low, high);

                if(m_symbol.isSeparator(Symbol.SEP_dash)) {
                    next();
                    continue;
                }

                if(!m_symbol.isSeparator(Symbol.SEP_kul_right)) {
                    throw new AppException(") or | expected, got " + m_symbol);
                }
            } else {
                size.add(low);

                if(m_symbol.isSeparator(Symbol.SEP_dash)) {
                    nextNumber();
                    continue;
                }

                if(!m_symbol.isSeparator(Symbol.SEP_kul_right)) {
                    throw new AppException(".., | or ) expected, got " + m_symbol);
                }
            }

            break;
        }

        // swallow the closing separator of the SIZE restriction
        m_la.nextSeparator(Symbol.SEP_kul_right);

        return size;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  parseTypeSimple() parses simple syntaxes:
    //  ::= OCTET STRING|OBJECT IDENTIFIER|INTEGER|NULL
    //
    ///////////////////////////////////////////////////////////////////////////

    private SyntaxSimple parseTypeSimple() throws AppException {
        // parseTypeTagged() calls this with whatever follows the tag, so a symbol that is not a
        // keyword is rejected here.
        if(!m_symbol.isKeyword()) {
            throw new AppException("Unexpected symbol " + m_symbol.toString());
        }

        SyntaxSimple tag = null;

        // match the keyword against the simple syntax kinds
        switch(m_symbol.getKeyword()) {
            case Symbol.KW_INTEGER:
                tag = new SyntaxInteger();
                break;
            case Symbol.KW_OBJECT:
                // These types are two keywords long, and the second must follow immediately.
                m_la.nextKeyword(Symbol.KW_IDENTIFIER);
                tag = new SyntaxObjectIdentifier();
                break;
            case Symbol.KW_NULL:
                tag = new SyntaxNull();
                break;
            case Symbol.KW_OCTET:
                m_la.nextKeyword(Symbol.KW_STRING);
                tag = new SyntaxOctetString();
                break;
            default:
                throw new AppException("Unexpected keyword " + m_symbol.toString());
        }

        // check for restricted types
        Restriction restriction = parseRestriction();
        if(restriction != null) {
            tag.setRestriction(restriction);
        }

        return tag;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  parseTypeChoice() parses the CHOICE syntax entries.
    //
    ///////////////////////////////////////////////////////////////////////////

    private SyntaxChoice parseTypeChoice() throws AppException {
        SyntaxChoice choice = null;

        parseKeyword(Symbol.KW_CHOICE);
        parseSeparator(Symbol.SEP_chlup_left);

        choice = new SyntaxChoice();

        while(true) {
            // the entry name is not kept
            parseName();
            Syntax syntax = parseTypeNextDone();
            choice.addEntry(syntax);
            // Steps past the entry type's last symbol (see parseTypeNextDone()).
            next();

            if(m_symbol.isSeparator(Symbol.SEP_chlup_right)) {
                break;
            }

            if(m_symbol.isSeparator(Symbol.SEP_comma)) {
                next();
                if (m_pedanticLevel >= 1
                        || !m_symbol.isSeparator(Symbol.SEP_chlup_right)) {
                    continue;
                }
                break;
            }

            if(m_pedanticLevel < 1 && m_symbol.isName()) {
                continue;
            }

            throw new AppException("'}' or ',' expected, got " + m_symbol);
        }

        return choice;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  parseTypeSequence() parses the SEQUENCE and sequence OF.
    //
    ///////////////////////////////////////////////////////////////////////////

    private Syntax parseTypeSequence() throws AppException {
        parseKeyword(Symbol.KW_SEQUENCE);

        // SEQUENCE OF
        if(m_symbol.isKeyword(Symbol.KW_OF)) {
            // SEQUENCE OF keeps only the element type name.
            nextName();
            SyntaxSequenceOf sequence = new SyntaxSequenceOf();
            sequence.setSequence(m_symbol.getName());
            return sequence;
        }

        // SEQUENCE LIST
        if(m_symbol.isSeparator(Symbol.SEP_chlup_left)) {
            SyntaxSequence sequence = new SyntaxSequence();
            next();

            if(m_symbol.isSeparator(Symbol.SEP_chlup_right)) {
                // empty sequence
                return sequence;
            }

            while(true) {
                String key = parseName();

                // tolerate a stray comma between entry name and type
                if(m_pedanticLevel < 1 && m_symbol.isSeparator(Symbol.SEP_comma)) {
                    next();
                }

                Syntax tag = parseTypeNextDone();
                sequence.addEntry(key, tag);
                next();

                if(m_symbol.isSeparator(Symbol.SEP_chlup_right)) {
                    break;
                }

                if(m_symbol.isSeparator(Symbol.SEP_comma)) {
                    next();
                    if(m_pedanticLevel >= 1 || !m_symbol.isSeparator(Symbol.SEP_chlup_right)) {
                        continue;
                    }
                    break;
                }

                if(m_pedanticLevel < 1 && m_symbol.isName()) {
                    continue;
                }

                throw new AppException("'}' or ',' expected, got " + m_symbol);
            }

            return sequence;
        }

        throw new AppException("'{' or OF expected, got " + m_symbol);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  parseTypeBits() parses the BITS type
    //
    ///////////////////////////////////////////////////////////////////////////

    private SyntaxBits parseTypeBits() throws AppException {
        SyntaxBits sb = new SyntaxBits();

        next();
        if(m_symbol.isSeparator(Symbol.SEP_chlup_left)) {
            // standard BITS declarations
            next();
            while(true) {
                String bname = parseName();
                parseSeparator(Symbol.SEP_kul_left);
                int bval = (int)parseNumber();
                parseSeparator(Symbol.SEP_kul_right);
                BitsEntry be = new BitsEntry(bname, bval);
                sb.addEntry(be);

                if(m_symbol.isSeparator(Symbol.SEP_chlup_right)) {
                    break;
                }
                if(m_symbol.isSeparator(Symbol.SEP_comma)) {
                    next();
                    if(m_pedanticLevel >= 1 || !m_symbol.isSeparator(Symbol.SEP_chlup_right)) {
                        continue;
                    }
                    break;
                }

                // tolerate a missing comma
                if(m_pedanticLevel < 1 && m_symbol.isName()) {
                    continue;
                }

                throw new AppException("',' or '}' expected, got " + m_symbol);
            }
        } else {
            // BITS without a list of named bits
            m_la.unget(m_symbol);
        }

        return sb;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  parseTypeTagged()
    //
    ///////////////////////////////////////////////////////////////////////////

      private SyntaxSimple parseTypeTagged() throws AppException {
        parseSeparator(Symbol.SEP_hran_left);

        int applicationType;

        // The class values are multiples of 64 (0, 64, 128, 192), one per accepted keyword, in the
        // same order as in the error message below.
        if (m_symbol.isKeyword(Symbol.KW_UNIVERSAL)) {
            applicationType = 0;
        } else if(m_symbol.isKeyword(Symbol.KW_APPLICATION)) {
            applicationType = 64;
        } else if(m_symbol.isKeyword(Symbol.KW_CONTEXT)) {
            applicationType = 128;
        } else if(m_symbol.isKeyword(Symbol.KW_PRIVATE)) {
            applicationType = 192;
        } else {
            throw new AppException("One of Keywors UNIVERSAL, APPLICATION, CONTEXT, PRIVATE expected, got " + m_symbol + ".");
        }

        next();
        long n = parseNumber();

        // Only 0..63 fits below the class value; 64 would collide with the next class.
        if(n < 0 || n > 63) {
            throw new AppException("Tag number out of range.");
        }

        SyntaxSimple tag;

        parseSeparator(Symbol.SEP_hran_right);

        // Keyword IMPLICIT between the tag and the type is optional and is not recorded.
        if(m_symbol.isKeyword(Symbol.KW_IMPLICIT)) {
            next();
        }

        tag = parseTypeSimple();

        // The class value sits above a six-bit tag number. For example, APPLICATION gives 64, and
        // tag number 2 then gives 66.
        tag.setTag(applicationType + (int)n);

        return tag;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  parse*() --
    //
    ///////////////////////////////////////////////////////////////////////////

    private void parseIndexes(MibObject node) throws AppException {
        // Entered on keyword INDEX; ends on the symbol after the closing brace. Keyword INTEGER is
        // recorded as the literal index name "INTEGER".
        m_la.nextSeparator(Symbol.SEP_chlup_left);
        next();

        while (true) {
            // skip IMPLIED Keyword, coz we don't care
            if (m_symbol.isKeyword(Symbol.KW_IMPLIED)) {
                next();
            }

            if (m_symbol.isKeyword(Symbol.KW_INTEGER)) {
                node.addIndex("INTEGER");
            } else if (m_symbol.isName()) {
                node.addIndex(m_symbol.getName());
            } else {
                throw new AppException("Name or syntax expected, got " + m_symbol);
            }

            next();

            if (m_symbol.isSeparator(Symbol.SEP_chlup_right)) {
                break;
            } else if (m_symbol.isSeparator(Symbol.SEP_comma)) {
                // In strict mode a brace after a comma is then rejected as a missing name.
                next();
                if (m_pedanticLevel < 1 && m_symbol.isSeparator(Symbol.SEP_chlup_right)) {
                    break;
                }
            } else if (m_pedanticLevel < 1 && (m_symbol.isName()
                    || m_symbol.isKeyword(Symbol.KW_IMPLIED) ||
                    m_symbol.isKeyword(Symbol.KW_INTEGER))) {
                continue;
            } else {
                throw new AppException("',' or '}' expected, got " + m_symbol);
            }
        } // end while (true)

        next();
    } // end parseIndexes()

    private void parseEqObjectId(MibNode node) throws AppException {
        // Every definition ends with separator '::=' and a braced OID. The OID is stored unresolved
        // under the node's name until resolveIdentifiers() runs.
        if (m_symbol.isSeparator(Symbol.SEP_eq)) {
            ParsedObjectId id = parseObjectId();
            // have an unresolved reference
            m_identifiers.add(node.getName(), id);
        } else {
            // a syntax violation
            throw new AppException("Unexpected symbol "+ m_symbol);
        }
    }

    private void parseStatusDescRef(MibDescribedNode node) throws AppException {
        node.setStatus(parseStatus());
        node.setDescription(parseDescription());
        node.setReference(parseReference());
    }

    /**
     * Optional. Only a braced value or a single name is accepted, and the value is discarded.
     */
    private void parseDefVal() throws AppException {
        if(!m_symbol.isKeyword(Symbol.KW_DEFVAL)) {
            return;
        }

        next();
        if(m_symbol.isSeparator(Symbol.SEP_chlup_left)) {
            // braced default value -- skip everything up to the matching
            // closing separator
            int c = 1;
            // Nested braces are counted, so { { 1 } } ends when the count goes 1, 2, 1, 0.
            while(c > 0) {
                next();
                if(m_symbol.isSeparator(Symbol.SEP_chlup_left)) {
                    c++;
                } else if(m_symbol.isSeparator(Symbol.SEP_chlup_right)) {
                    c--;
                }
            }

            // the trailing '}' is swallowed by the loop above
            next();
        } else if(m_symbol.isName()) {
            // a plain name as default value, skip it
            next();
        } else {
            throw new AppException("'{' expected, got " + m_symbol);
        }
    }

    /**
     * Expects m_symbol on the access name, and leaves the following symbol current.
     */
    private Access parseAccess() throws AppException {
        Access access = null;

        if(m_symbol.isName()) {
            access = Access.name2Access(m_symbol.getName());
        } else {
            throw new AppException("Unexpected ACCESS " + m_symbol);
        }

        // swallow access string
        next();

        return access;
    }

    /**
     * Keyword STATUS is mandatory here.
     */
    private Status parseStatus() throws AppException {
        parseKeyword(Symbol.KW_STATUS);

        Status status = null;

        if(m_symbol.isName()) {
            status = Status.name2Status(m_symbol.getName());
            next();
        } else {
            throw new AppException("Unexpected STATUS " + m_symbol);

        }

        return status;
    }

    private String parseDescription() throws AppException {
        parseKeyword(Symbol.KW_DESCRIPTION);
        return parseText();
    }

    /**
     * Returns null when keyword REFERENCE is absent.
     */
    private String parseReference() throws AppException {
        String reference = null;

        if(m_symbol.isKeyword(Symbol.KW_REFERENCE)) {
            next();
            reference = parseText();
        }

        return reference;
    }

    /**
     * Entered on the opening brace. The closing brace is consumed, so m_symbol holds the following
     * symbol afterwards.
     */
    private Enumeration parseObjectList() throws AppException {
        Vector objects = new Vector();

        parseSeparator(Symbol.SEP_chlup_left);

        while(true) {
            objects.addElement(parseName());

            if(m_symbol.isSeparator(Symbol.SEP_chlup_right)) {
                break;
            }

            if(m_symbol.isSeparator(Symbol.SEP_comma)) {
                next();
                if (m_pedanticLevel >= 1
                        || !m_symbol.isSeparator(Symbol.SEP_chlup_right)) {
                    continue;
                }
                break;
            }

            if (m_pedanticLevel < 1 && m_symbol.isName()) {
                continue;
            }

            throw new AppException("',' or '}' expected, got " + m_symbol);
        }

        // swallow '}'
        next();

        return objects.elements();
    }

    private String parseUTCTime() throws AppException {
        // the time string is taken as is, without validation
        return parseText();
    }

    /**
     * Entered on keyword MACRO. Skips to the first keyword END and stops on it, so the next() in
     * parse() moves past it. Reaching end of file only warns.
     */
    private void skipMacro() throws AppException {
        parseKeyword(Symbol.KW_MACRO);
        parseSeparator(Symbol.SEP_eq);
        parseKeyword(Symbol.KW_BEGIN);

        // Now skip to the END
        while (!m_symbol.isKeyword(Symbol.KW_END)) {
            try {
                next();
            } catch (EofException e) {
                warning("End of file without the END keyword encountered.");
                break;
            }
        }
    }

    /**
     * Warnings go only to the dump stream and never fail the compile.
     */
    private void warning(String warn) {
        m_d.println();
        m_d.println("# Warning: " + warn);
        m_d.println();
    }
} // end class MibCompiler
