package com.seltevia.SnmpPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seltevia.General.AppException;
import com.seltevia.MibAccess.CompiledMibs;
import com.seltevia.MibCompiler.Complr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SNMPAccess and SnmpEngine against Debian's snmpd, with names from the test MIBs compiled by Complr.
 */
public class SnmpEngineTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static SnmpdRunner agent;
	private SNMPAccess snmp;

	/**
	 * Compiles the test MIBs (src/test/resources/mibs) with Complr -a into dir and reads the list
	 * of compiled MIBs, so SNMPAccess.setMibs finds them by name.
	 */
	public static void compileTestMibs(File dir) throws Exception
	{
		for (String name : new String[] {"test-smi.mib", "test-system.mib"})
			Files.copy(SnmpEngineTest.class.getResourceAsStream("/mibs/" + name), new File(dir, name).toPath());
		String list = new File(dir, "mibs.txt").getPath();
		Complr.main(new String[] {"-a", dir.getPath(), "-c", list, "-d", new File(dir, "dump.txt").getPath()});
		CompiledMibs.read(list);
	}

	public static Vector<String> names(String... names)
	{
		return new Vector<String>(Arrays.asList(names));
	}

	@BeforeClass
	public static void startAgent() throws Exception
	{
		compileTestMibs(tmp.getRoot());
		agent = new SnmpdRunner();
	}

	@AfterClass
	public static void stopAgent() throws Exception
	{
		agent.stop();
	}

	@Before
	public void open() throws Exception
	{
		snmp = new SNMPAccess(agent.getAddress(), SnmpdRunner.READ, SnmpdRunner.WRITE, 2, 0);
		snmp.setMibs("TEST-SYSTEM-MIB");
	}

	@After
	public void close()
	{
		snmp.close();
	}

	private String name(Object varBind) throws AppException
	{
		return snmp.getMibCollection().objectId2String(((Asn1VarBind)varBind).getObjectId());
	}

	private static String value(Object varBind)
	{
		return ((Asn1VarBind)varBind).getValue().toString();
	}

	@Test
	public void getAndGetNext() throws Exception
	{
		Asn1VarBind vb = SnmpEngine.get("sysLocation.0", snmp);
		assertEquals("1.3.6.1.2.1.1.6.0", vb.getObjectId().toString());
		assertEquals(SnmpdRunner.LOCATION, value(vb));

		vb = SnmpEngine.getNext("sysObjectID.0", snmp);
		assertEquals("sysUpTime.0", name(vb));
		assertTrue(vb.getValue() instanceof Asn1TimeTicks);

		// an integer with an enumeration in the MIB is shown with its label
		vb = SnmpEngine.get("ifType.1", snmp);
		assertEquals("softwareLoopback(24)", vb.formatValue(snmp.getMibCollection()));
	}

	@Test
	public void idUnderFirstArcTwoIsReadBack() throws Exception
	{
		// the agent names the id in its answer (noSuchObject in v2c); 2.100 is sent as two bytes
		snmp.setVersion(2);
		assertEquals("2.100.3", SnmpEngine.get("2.100.3", snmp).getObjectId().toString());
	}

	@Test
	public void setIsReadBack() throws Exception
	{
		// the value's format is taken from the MIB (sysName is a DisplayString)
		SnmpEngine.set("sysName.0", "renamed", snmp);
		assertEquals("renamed", value(SnmpEngine.get("sysName.0", snmp)));

		// sysLocation is fixed by snmpd's config: the agent's error comes back as SnmpException
		try
		{
			SnmpEngine.set("sysLocation", "0", "elsewhere", snmp);
			fail("set of a read-only value");
		}
		catch (SnmpException e)
		{
			assertEquals(SnmpException.NOSUCHNAME_CODE, e.getErrorCode());
			assertEquals(1, e.getErrorIndex());
		}
		// a value that does not fit the MIB type is refused before anything is sent
		try
		{
			SnmpEngine.set("ifAdminStatus.1", "up", snmp);
			fail("non-numeric INTEGER value");
		}
		catch (VariableFormatException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("up"));
		}
	}

	@Test
	public void getBulkV2c() throws Exception
	{
		snmp.setVersion(2);
		// one non-repeater (the next after sysUpTime), then two repetitions from system
		Vector result = SnmpEngine.getBulk(names("sysUpTime", "system"), 1, 2, snmp);
		assertEquals(3, result.size());
		assertEquals("sysUpTime.0", name(result.get(0)));
		assertEquals("sysDescr.0", name(result.get(1)));
		assertEquals("sysObjectID.0", name(result.get(2)));
	}

	@Test
	public void packetedGetWithOneUnknownName() throws Exception
	{
		// ifIndex.0 does not exist in the agent: its slot reports the error, the others their values
		Vector result = SnmpEngine.getPacketed(names("sysLocation", "ifIndex", "sysContact"), "0", snmp);
		assertEquals(SnmpdRunner.LOCATION, value(result.get(0)));
		assertEquals("no such name", result.get(1));
		assertEquals(SnmpdRunner.CONTACT, value(result.get(2)));

		// an unpacketed get fails as a whole
		assertEquals("[no such name, no such name]", SnmpEngine.get(names("sysLocation.0", "ifIndex.0"), snmp).toString());
	}

	@Test
	public void timeoutWhereNothingAnswers() throws Exception
	{
		SNMPAccess silent = new SNMPAccess("127.0.0.1:" + SnmpdRunner.freeUdpPort(), SnmpdRunner.READ, SnmpdRunner.WRITE, 1, 1);
		silent.setMibs("TEST-SYSTEM-MIB");
		try
		{
			try
			{
				SnmpEngine.get("sysName.0", silent);
				fail("answer from nowhere");
			}
			catch (AppException e)
			{
				assertEquals("timeout expired", e.getMessage());
			}
			// one retry: the request went out twice
			ByteArrayOutputStream stat = new ByteArrayOutputStream();
			silent.stat(new PrintStream(stat, true));
			assertTrue(stat.toString(), stat.toString().contains("packets sent    : 2"));

			silent.setRetries(0);
			try
			{
				SnmpEngine.set("sysName.0", "x", silent);
				fail("set answered from nowhere");
			}
			catch (TimeoutException e)
			{
				// expected
			}
		}
		finally
		{
			silent.close();
		}
	}

	private static String row(Vector row) throws AppException
	{
		StringBuffer s = new StringBuffer();
		for (Object o : row)
			s.append(o instanceof Asn1VarBind ? ((Asn1VarBind)o).getObjectId() + "=" + value(o) : o).append(' ');
		return s.toString();
	}

	/** Reads the table with getNextRow until it gives null. */
	private static Vector<String> readTable(SnmpTable table) throws AppException
	{
		Vector<String> rows = new Vector<String>();
		for (Vector r = table.getNextRow(); r != null; r = table.getNextRow())
			rows.add(row(r));
		return rows;
	}

	@Test
	public void tables() throws Exception
	{
		int count = Integer.parseInt(value(SnmpEngine.get("ifNumber.0", snmp)));

		// all columns the MIB defines, packeted and not
		SnmpTable table = new SnmpTable("ifTable", snmp);
		assertEquals(7, table.getColumns().size());
		Vector<String> rows = readTable(table);
		assertEquals(count, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("1.3.6.1.2.1.2.2.1.1.1=1 1.3.6.1.2.1.2.2.1.2.1=lo "));
		assertEquals(rows, readTable(new SnmpTable("ifTable", false, snmp)));
		try
		{
			table.getNextRow();
			fail("row after the end");
		}
		catch (AppException e)
		{
			assertEquals("No more rows in the table", e.getMessage());
		}
		try
		{
			new SnmpTable("sysName", snmp);
			fail("sysName taken as a table");
		}
		catch (AppException e)
		{
			assertEquals("Variable sysName is not an SNMP table", e.getMessage());
		}

		// the same rows with GETBULK, two rows per request
		snmp.setVersion(2);
		Vector<String> bulk = readTable(new SnmpBulkTable("ifTable", names("ifIndex", "ifDescr"), 2, snmp));
		assertEquals(count, bulk.size());
		for (int i = 0; i < count; i++)
		{
			String[] cells = rows.get(i).split(" ");
			assertEquals(cells[0] + " " + cells[1] + " ", bulk.get(i));
		}
	}

	@Test
	public void bulkTableWithFewerRepetitionsThanAsked() throws Exception
	{
		// this agent answers each GETBULK with one repetition only, which the protocol allows
		SnmpdRunner limited = new SnmpdRunner("maxGetbulkRepeats 1");
		SNMPAccess access = new SNMPAccess(limited.getAddress(), SnmpdRunner.READ, SnmpdRunner.WRITE, 2, 0);
		try
		{
			access.setMibs("TEST-SYSTEM-MIB");
			access.setVersion(2);
			Vector<String> rows = readTable(new SnmpTable("ifTable", names("ifIndex"), access));
			SnmpBulkTable bulk = new SnmpBulkTable("ifTable", names("ifIndex"), 2, access);
			for (String r : rows)
				assertEquals(r, row(bulk.getNextRow()));
			assertNull(bulk.getNextRow());
		}
		finally
		{
			access.close();
			limited.stop();
		}
	}
}
