/*
 * Runs the MIB compiler end to end on three MIBs that are copied from the test resources into a
 * temporary folder before each test. TEST-SYSTEM-MIB imports TEST-SMI, and the third MIB contains
 * an error. Each test calls Complr.main through complr, which captures standard output. It then
 * checks the dump, check and list files the compiler writes, reads the list back with
 * CompiledMibs.read, and queries the compiled MIBs through MibFileCollection. After each test, Cwd
 * is reset to user.dir, so a -dir run does not leave later code working in the temporary folder.
 */
package com.seltevia.MibCompiler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seltevia.General.Cwd;
import com.seltevia.MibAccess.CompiledMib;
import com.seltevia.MibAccess.CompiledMibs;
import com.seltevia.MibAccess.MibFile;
import com.seltevia.MibAccess.MibFileCollection;
import com.seltevia.MibAccess.ObjectId;
import com.seltevia.MibAccess.RestrictionEnum;
import com.seltevia.MibAccess.SyntaxInteger;
import com.seltevia.MibAccess.SyntaxOctetString;
import com.seltevia.MibAccess.SyntaxSimple;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Enumeration;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the MIB compiler as its users do (Complr.main with the command-line options) on the test
 * MIBs in src/test/resources/mibs, and reads the compiled files back.
 */
public class ComplrTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * This is the temporary root, set in copyMibs. It holds the copied MIBs and every file the
     * compiler writes.
     */
    private File dir;

    @Before
    public void copyMibs() throws Exception {
        dir = tmp.getRoot();
        for (String name : new String[] {"test-smi.mib", "test-system.mib", "test-broken.mib"}) {
            // new File(URI) accepts only file: URIs, so the test resources must be plain files on
            // the class path, not entries inside a jar.
            File src = new File(getClass().getResource("/mibs/" + name).toURI());
            Files.copy(src.toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @After
    public void resetCwd() {
        Cwd.set(System.getProperty("user.dir"));
    }

    private String path(String name) {
        return new File(dir, name).getPath();
    }

    private String read(String name) throws Exception {
        // ISO-8859-1 maps every byte to one char, so reading a compiler output file never fails on
        // its bytes.
        return new String(Files.readAllBytes(new File(dir, name).toPath()), "ISO-8859-1");
    }

    /** Runs Complr.main and returns what it printed. */
    private String complr(String... args) {
        // System.out is swapped for a buffer while Complr.main runs and restored in finally. This
        // lets the -s report be asserted, and an exception inside main still leaves the console
        // restored.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            Complr.main(args);
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    public void compileAllInDependencyOrderAndReadBack() throws Exception {
        // -a compiles every MIB in the folder, -c names the list of compiled MIBs that
        // CompiledMibs.read loads later, and -d names the dump file read below.
        complr("-a", dir.getPath(), "-c", path("mibs.txt"), "-d", path("dump.txt"));

        String dump = read("dump.txt");
        assertTrue(dump, dump.indexOf("TEST-SMI compiled OK") < dump.indexOf("TEST-SYSTEM-MIB compiled OK"));
        // Without this check, a missing TEST-SMI line would give indexOf -1, and the ordering
        // check above would still pass.
        assertTrue(dump, dump.indexOf("TEST-SMI compiled OK") > 0);
        // the module with the error is reported with its line and leaves no output
        assertTrue(dump, dump.contains("# Line : 19"));
        assertTrue(dump, dump.contains("ACCESS or MAX-ACCESS expected, got STATUS"));
        assertFalse(new File(dir, "test-broken.mib.bin").exists());

        // Only MIBs that compiled are in the list, so looking up the broken one returns null.
        CompiledMibs.read(path("mibs.txt"));
        assertNull(CompiledMibs.mibFileFromName("TEST-BROKEN-MIB"));
        MibFile bin = MibFile.create(CompiledMibs.mibFileFromName("TEST-SYSTEM-MIB"));
        // Import index 0 holds the name of the first module that TEST-SYSTEM-MIB imports.
        assertEquals("TEST-SMI", bin.getImportAt(0));
        bin.close();

        MibFileCollection mibs = new MibFileCollection();
        mibs.addMibFileWithImports(CompiledMibs.mibFileFromName("TEST-SYSTEM-MIB"));
        mibs.addMibFile(CompiledMibs.mibFileFromName("TEST-SMI"));
        // After both add calls, the name list holds each MIB once, in the order shown.
        assertEquals("[TEST-SYSTEM-MIB, TEST-SMI]", Collections.list(mibs.getMibNames()).toString());

        // Translation works in both directions. A name with an instance suffix becomes a full id.
        // An id becomes the deepest known object's name plus the remaining arcs:
        // 1.3.6.1.2.1.2.2.1.2.3 becomes ifDescr.3, and 1.3.6.1.2.1.99.1, which has no object under
        // mib-2, becomes mib-2.99.1.
        assertEquals(new ObjectId("1.3.6.1.2.1.1.5.0"), mibs.getObjectIdFromName("sysName.0"));
        assertEquals("1.3.6.1.2.1", mibs.getObjectIdFromName("mib-2").toString());
        ObjectId ifDescr3 = new ObjectId("1.3.6.1.2.1.2.2.1.2.3");
        assertEquals("ifDescr.3", mibs.objectId2String(ifDescr3));
        assertEquals("mib-2.99.1", mibs.objectId2String(new ObjectId("1.3.6.1.2.1.99.1")));
        assertEquals("ifDescr", mibs.getObject(ifDescr3).getName());
        // getSuffix returns the arcs after the object's own id, which here is 3.
        assertEquals("3", mibs.getSuffix(ifDescr3));
        assertEquals("ifEntry", mibs.getParent(mibs.getObjectIdFromName("ifDescr")).getName());
        assertEquals("TEST-SMI", mibs.getMibByObjectId(mibs.getObjectIdFromName("mib-2")).getMibName());

        assertTrue(mibs.isTable("ifTable"));
        assertEquals("[ifIndex, ifDescr, ifType, ifMtu, ifSpeed, ifAdminStatus, ifOperStatus]",
            Collections.list(mibs.getTableColumns("ifTable")).toString());
        // isSettable follows the access that each object has in the test MIBs.
        assertTrue(mibs.isSettable(mibs.getObjectIdFromName("sysName")));
        assertFalse(mibs.isSettable(mibs.getObjectIdFromName("sysDescr")));

        // DisplayString is a textual convention of the imported TEST-SMI, UpDown one of TEST-SYSTEM-MIB
        assertTrue(mibs.getObjectSyntax(ifDescr3) instanceof SyntaxOctetString);
        // ifOperStatus.1 is an instance id, and its syntax carries the UpDown enumeration, in
        // which code 2 has the label down.
        SyntaxInteger status = (SyntaxInteger) mibs.getObjectSyntax(mibs.getObjectIdFromName("ifOperStatus.1"));
        assertEquals("down", ((RestrictionEnum) status.getRestriction()).getLabelForCode(2));
        // The tag found through the base type's name equals the tag found through lookup by that
        // tag.
        assertEquals(0x43, ((SyntaxSimple) mibs.getSyntaxBase("TimeTicks")).getTag());
        assertEquals(0x43, ((SyntaxSimple) mibs.getSyntaxByTag(0x43)).getTag());

        assertEquals("[ifIndex, ifAdminStatus, ifOperStatus]",
            Collections.list(mibs.getTrap("linkDown").getVariables()).toString());
        assertEquals("1.3.6.1.6.3.1.1.5.3", mibs.getObjectIdFromName("linkDown").toString());
        // An unknown name throws AppException instead of returning null, so reaching the next line
        // fails the test.
        try {
            mibs.getObjectIdFromName("noSuchName");
            throw new AssertionError("unknown name translated");
        } catch (com.seltevia.General.AppException e) {
            // expected
        }
        // Once TEST-SMI is removed, objects it defines, such as mib-2, are no longer found.
        mibs.removeMib("TEST-SMI");
        assertNull(mibs.getObject("mib-2"));
        mibs.close();
    }

    @Test
    public void missingImportIsReportedWithItsLine() throws Exception {
        // TEST-SYSTEM-MIB is compiled alone, with no compiled TEST-SMI in the list, so the
        // compiler rejects its import.
        complr(path("test-system.mib"), "-o", path("sys.bin"), "-c", path("mibs.txt"), "-d", path("dump.txt"));

        String dump = read("dump.txt");
        assertTrue(dump, dump.contains("# Line : 9"));
        assertTrue(dump, dump.contains("Please compile the mib TEST-SMI first."));
        // No binary is written and the list stays empty, so the failed module is not registered.
        assertFalse(new File(dir, "sys.bin").exists());
        assertEquals("", read("mibs.txt"));
    }

    @Test
    public void checkReportJavaClassAndComplexity() throws Exception {
        // With -dir, the file names are relative to the folder. TEST-SMI is compiled first so that
        // the second run can resolve the import through mibs.txt.
        complr("-dir", dir.getPath(), "test-smi.mib", "-o", "smi.bin", "-c", "mibs.txt");
        complr("-dir", dir.getPath(), "test-system.mib", "-o", "sys.bin", "-c", "mibs.txt", "-x", path("check.txt"), "-l", "-p");

        String check = read("check.txt");
        assertTrue(check, check.contains("MIB          : TEST-SYSTEM-MIB"));
        assertTrue(check, check.contains("Imports from:\n    TEST-SMI"));
        assertTrue(check, check.contains("Finished checking mib"));

        // -l writes a CompiledMib subclass into the working directory, holding the compiled image
        File java = new File(dir, "MibTEST_SYSTEM_MIB.java");
        // The generated source is compiled with the test class path so that CompiledMib resolves;
        // run returns 0 on success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-cp", System.getProperty("java.class.path"), "-d", dir.getPath(), java.getPath()));
        // The loader's parent is the test's own class loader, so the cast to CompiledMib refers to
        // the same class the test uses.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.toURI().toURL()}, getClass().getClassLoader())) {
            CompiledMib mib = (CompiledMib) loader.loadClass(CompiledMib.makePackageClassName("TEST-SYSTEM-MIB"))
                .getDeclaredConstructor().newInstance();
            assertEquals("TEST-SYSTEM-MIB", mib.getMibName());
            // The image held in the class must equal, byte for byte, the binary that -o wrote.
            assertArrayEquals(Files.readAllBytes(new File(dir, "sys.bin").toPath()), mib.getData());
        }

        // -s prints the complexity summary to standard output, which complr captures and returns.
        String out = complr("-dir", dir.getPath(), "test-system.mib", "-c", "mibs.txt", "-s");
        assertTrue(out, out.contains("Relative complexity of mib TEST-SYSTEM-MIB"));
        assertTrue(out, out.contains("Tables [total/total indexes]    : 1/1"));
        assertTrue(out, out.contains("Total variables [total/settable]: 15/4"));
        assertTrue(out, out.contains("Non-leaf nodes                  : 4"));
        assertTrue(out, out.contains("Relative complexity             : 34"));
    }
}
