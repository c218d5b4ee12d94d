/*
 * Checks that traps reach TrapReceiver intact, sent from SnmpEngine (v1 trap, v2c trap, inform)
 * and from the snmptrap command. The test instance is the receiver's trap processor: trap() queues
 * each community and PDU pair, and next() takes them off with a timeout, so each test sends first
 * and then reads. The MIBs are compiled and loaded once per class and shared. A fresh receiver on
 * a newly picked free port runs for each test.
 */
package com.seltevia.SnmpPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.seltevia.MibAccess.CompiledMibs;
import com.seltevia.MibAccess.MibFileCollection;

import java.net.InetAddress;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Traps sent by SnmpEngine and by snmptrap, received by TrapReceiver, with the test MIBs' linkDown
 * notification (ifIndex, ifAdminStatus, ifOperStatus).
 */
public class TrapTest implements TrapProcessorEx
{
	/**
	 * As a class rule the folder exists before compileMibs runs and lasts until all tests are
	 * done.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Static so the compiled MIBs are shared by every test; closed once in closeMibs.
	 */
	private static MibFileCollection mibs;
	/**
	 * JUnit makes a new instance per test, so each test reads only the traps its own receiver
	 * delivered.
	 */
	private final BlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]>();
	private TrapReceiver receiver;
	private String destination;

	@BeforeClass
	public static void compileMibs() throws Exception
	{
		SnmpEngineTest.compileTestMibs(tmp.getRoot());
		mibs = new MibFileCollection();
		mibs.addMibFileWithImports(CompiledMibs.mibFileFromName("TEST-SYSTEM-MIB"));
	}

	@AfterClass
	public static void closeMibs()
	{
		mibs.close();
	}

	@Before
	public void startReceiver() throws Exception
	{
		int port = SnmpdRunner.freeUdpPort();
		destination = "127.0.0.1:" + port;
		// Bound to the loopback port that destination names, so the senders below reach this
		// receiver.
		receiver = new TrapReceiver(this, port, InetAddress.getByName("127.0.0.1"));
		receiver.start(2);
	}

	@After
	public void stopReceiver()
	{
		receiver.close();
	}

	public void trap(InetAddress address, int port, String community, TrapPdu pdu)
	{
		received.add(new Object[] {community, pdu});
	}

	public void trapTcp(InetAddress address, int port, String community, TrapPdu pdu)
	{
		throw new IllegalStateException("no TCP here");
	}

	public MibFileCollection getMibs()
	{
		return mibs;
	}

	/** Waits for the next received trap and checks its community. */
	private TrapPdu next(String community) throws Exception
	{
		// Waits at most 5 seconds; a null result then fails the assertion below instead of hanging
		// the test.
		Object[] trap = received.poll(5, TimeUnit.SECONDS);
		assertNotNull("no trap received", trap);
		assertEquals(community, trap[0]);
		return (TrapPdu)trap[1];
	}

	/** The trap's variables as "name=value" with the MIBs' names. */
	private static String variables(TrapPdu pdu) throws Exception
	{
		Vector<String> list = new Vector<String>();
		// Vector.toString joins the entries as "[a, b]", and instance OIDs keep their suffix, as
		// in ifIndex.2.
		for (Object vb : pdu.getVariableBindingList())
			list.add(mibs.objectId2String(((Asn1VarBind)vb).getObjectId()) + "=" + ((Asn1VarBind)vb).formatValue(mibs));
		return list.toString();
	}

	private static Vector<String> values()
	{
		// Values for ifIndex, ifAdminStatus and ifOperStatus in that order, formatted back as
		// ifIndex=2, up(1), down(2).
		return SnmpEngineTest.names("2", "1", "2");
	}

	@Test
	public void v1TrapFromSnmpEngine() throws Exception
	{
		SnmpEngine.trap("linkDown", destination, "traps", values(), 4321, mibs, InetAddress.getByName("127.0.0.2"));
		TrapPdu pdu = next("traps");
		assertEquals(1, pdu.getSnmpVersion());
		// a notification outside "snmp": enterprise-specific, its value as the specific code
		assertEquals("1.3.6.1.6.3.1.1.5", pdu.getEnterpriseId().toString());
		// Enterprise 1.3.6.1.6.3.1.1.5 plus specific code 3 rebuilds linkDown's OID
		// 1.3.6.1.6.3.1.1.5.3, the one the v2c snmptrap call below sends.
		assertEquals(6, pdu.getGenericTrap());
		assertEquals(3, pdu.getSpecificTrap());
		assertEquals("127.0.0.2", pdu.getAgentAddressString());
		assertEquals(4321, pdu.getTimeStamp());
		assertEquals("[ifIndex=2, ifAdminStatus=up(1), ifOperStatus=down(2)]", variables(pdu));
	}

	@Test
	public void v2cTrapAndInformFromSnmpEngine() throws Exception
	{
		SnmpEngine.trapV2(new SnmpTrap(destination, "traps", "linkDown", values(), 4321, mibs));
		TrapPdu pdu = next("traps");
		assertTrue(pdu instanceof Asn1V2TrapPdu);
		assertEquals(2, pdu.getSnmpVersion());
		assertEquals(mibs.getObjectIdFromName("linkDown"), pdu.getObjectId());
		assertEquals(4321, pdu.getTimeStamp());
		assertEquals("[ifIndex=2, ifAdminStatus=up(1), ifOperStatus=down(2)]", variables(pdu));

		// an inform returns only once the receiver has acknowledged it
		SNMPAccess channel = new SNMPAccess(destination, "informs", "informs", 2, 0);
		try
		{
			new SnmpEngine(channel).informRequest(new SnmpTrap(destination, "informs", "linkDown", values(), 99, mibs), null);
		}
		finally
		{
			// Closed in finally so the channel is released even if the inform throws.
			channel.close();
		}
		pdu = next("informs");
		assertTrue(pdu instanceof Asn1InformRequestPdu);
		assertEquals(mibs.getObjectIdFromName("linkDown"), pdu.getObjectId());
		assertEquals("[ifIndex=2, ifAdminStatus=up(1), ifOperStatus=down(2)]", variables(pdu));
	}

	private void snmptrap(String... args) throws Exception
	{
		Vector<String> command = SnmpEngineTest.names("snmptrap");
		command.addAll(java.util.Arrays.asList(args));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		assertTrue(p.waitFor(10, TimeUnit.SECONDS));
		// The command's combined output is the assertion message, so a failing snmptrap shows its
		// error text.
		assertEquals(new String(p.getInputStream().readAllBytes()), 0, p.exitValue());
	}

	@Test
	public void trapsFromSnmptrap() throws Exception
	{
		snmptrap("-v", "1", "-c", "outside", destination, "1.3.6.1.4.1.99999", "127.0.0.3", "6", "17", "555",
			"1.3.6.1.2.1.1.5.0", "s", "node7");
		TrapPdu pdu = next("outside");
		assertEquals(1, pdu.getSnmpVersion());
		// For this enterprise-specific trap the reported OID is the enterprise with the specific
		// code 17 appended.
		assertEquals("1.3.6.1.4.1.99999.17", pdu.getObjectId().toString());
		assertEquals("127.0.0.3", pdu.getAgentAddressString());
		assertEquals(555, pdu.getTimeStamp());
		assertEquals("[sysName.0=node7]", variables(pdu));

		// v2c arguments: uptime 555, the linkDown OID, then ifIndex.2 and ifOperStatus.2 as
		// integers, with no ifAdminStatus.
		snmptrap("-v", "2c", "-c", "outside", destination, "555", "1.3.6.1.6.3.1.1.5.3",
			"1.3.6.1.2.1.2.2.1.1.2", "i", "2", "1.3.6.1.2.1.2.2.1.8.2", "i", "2");
		pdu = next("outside");
		assertEquals(2, pdu.getSnmpVersion());
		assertEquals(mibs.getObjectIdFromName("linkDown"), pdu.getObjectId());
		// The standard v1 mapping gives generic 2, linkDown, for the trap OID ending in 3.
		assertEquals(2, pdu.getGenericTrap());
		assertEquals(555, pdu.getTimeStamp());
		assertEquals("[ifIndex.2=2, ifOperStatus.2=down(2)]", variables(pdu));
	}
}
