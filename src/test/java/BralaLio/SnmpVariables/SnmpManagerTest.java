/*
 * Starts one snmpd agent for the whole class, builds the program's MIB collection from the test
 * MIBs compiled into a temporary folder, and registers the agent as the channel "agent" on the
 * shared SnmpManager. Each test then writes SnmpManager's XML replies into a fresh DOM page and
 * checks the element texts it contains. The texts and text helpers collect those texts by tag. The
 * static state is the agent, the manager and its one channel, and it must exist before any test
 * runs. stop() closes the manager before the agent.
 */
package BralaLio.SnmpVariables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import BralaLio.Main;
import com.seltevia.General.AppException;
import com.seltevia.Graph.GraphManager;
import com.seltevia.Graph.GraphOne;
import com.seltevia.Graph.GraphVariable;
import com.seltevia.SnmpPackage.SNMPAccess;
import com.seltevia.SnmpPackage.SnmpEngine;
import com.seltevia.SnmpPackage.SnmpEngineTest;
import com.seltevia.SnmpPackage.SnmpdRunner;
import com.seltevia.xml.DOMTools;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * SnmpManager's XML commands and SnmpExpressionTester against snmpd, with Main's MIB collection
 * built from the test MIBs.
 */
public class SnmpManagerTest
{
	/**
	 * Class-wide folder, so the compiled MIBs stay on disk for every test and are removed after
	 * the last one.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Static because start() and stop() are static and all tests share the same agent and channel.
	 */
	private static SnmpdRunner agent;
	private static SnmpManager manager;
	/**
	 * Recreated before each test, so elements from one test never show up in another test's
	 * lookups.
	 */
	private Document doc;
	private Element root;

	@BeforeClass
	public static void start() throws Exception
	{
		// The MIBs must be compiled before Main loads its MIB collection, because that collection
		// is then handed to the channel.
		SnmpEngineTest.compileTestMibs(tmp.getRoot());
		new Main().initializeMibs();
		agent = new SnmpdRunner();
		// The channel uses the agent's own address and the same READ and WRITE values the runner
		// was started with.
		SNMPAccess access = new SNMPAccess(agent.getAddress(), SnmpdRunner.READ, SnmpdRunner.WRITE, 2, 0);
		access.setMibs(Main.getMibs());
		// The manager is shared, and the name "agent" given here is the channel name every test
		// passes.
		manager = SnmpManager.get();
		manager.setChannel("agent", access);
	}

	@AfterClass
	public static void stop() throws Exception
	{
		manager.close();
		agent.stop();
	}

	@Before
	public void newDocument() throws Exception
	{
		// Each test gets an empty document whose only child is the root element "page".
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		root = doc.createElement("page");
		doc.appendChild(root);
	}

	/** The texts of all elements with this tag, in document order. */
	private List<String> texts(Element in, String tag)
	{
		List<String> list = new ArrayList<String>();
		NodeList nodes = in.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++)
			list.add(nodes.item(i).getTextContent());
		return list;
	}

	private String text(Element in, String tag) throws Exception
	{
		List<String> all = texts(in, tag);
		// The message is the element serialised as XML, so a failure shows what the manager
		// actually built. The assertion also requires exactly one match before the first one is
		// returned.
		assertEquals(DOMTools.tranformDocToString(in), 1, all.size());
		return all.get(0);
	}

	private Element child(String tag)
	{
		// Appending under the root lets each part of a test keep its own subtree, so tag lookups
		// inside one part do not see another part's elements.
		Element e = doc.createElement(tag);
		root.appendChild(e);
		return e;
	}

	@Test
	public void browseTheMibTree() throws Exception
	{
		Element info = child("info"), path = child("path");
		// The expected path texts list every ancestor from iso down to system: names and numeric
		// ids, one per level.
		assertEquals("parent", manager.addXMLCurrentNode("agent", "system", doc, info, path, "0"));
		assertEquals("TEST-SYSTEM-MIB", text(info, "mibName"));
		assertEquals("[iso, org, dod, internet, mgmt, mib-2, system]", texts(path, "nodeName").toString());
		assertEquals("[1, 3, 6, 1, 2, 1, 1]", texts(path, "nodeID").toString());

		Element nodes = child("nodes");
		// The children of system must come back in MIB order. The sixth snmpNode is sysLocation,
		// which is why item index 5 is used next.
		manager.addXMLNodes("agent", "system", "0", doc, nodes, true, true);
		assertEquals("[sysDescr, sysObjectID, sysUpTime, sysContact, sysName, sysLocation]", texts(nodes, "name").toString());
		Element location = (Element)nodes.getElementsByTagName("snmpNode").item(5);
		assertEquals(SnmpdRunner.LOCATION, text(location, "value"));
		assertEquals("string", text(location, "type"));
		assertEquals("true", text(location, "settable"));
		assertEquals("Where the node is.", text(location, "description"));
	}

	@Test
	public void getGetNextAndWalk() throws Exception
	{
		// a name without its instance is retried with the suffix given
		Element get = child("get");
		// sysLocation has no instance here. The expected info text is the OID with ".0" added,
		// which shows the suffix "0" was applied.
		manager.commandGet_XML("agent", "sysLocation", doc, get, "0", null);
		assertEquals("1.3.6.1.2.1.1.6.0", text(get, "info"));
		assertEquals("[sysLocation.0]", texts(get, "name").toString());
		// The reply carries the value twice, so the list holds two equal entries.
		assertEquals("[" + SnmpdRunner.LOCATION + ", " + SnmpdRunner.LOCATION + "]", texts(get, "value").toString());

		Element next = child("next");
		manager.commandGetNext_XML("agent", "sysContact.0", doc, next, "0");
		assertEquals(SnmpdRunner.CONTACT, texts(next, "value").get(0));
		assertEquals("[sysName.0]", texts(next, "name").toString());

		// the walk reads the agent's whole system group, in order, and stops at its end
		Element walk = child("walk");
		manager.commandWalk_XML("agent", "system", doc, walk, "0");
		List<String> names = texts(walk, "name");
		// Only the first six names are pinned. The agent may return more under the group, and
		// those are checked only by the prefix loop below.
		assertEquals("[sysDescr.0, sysObjectID.0, sysUpTime.0, sysContact.0, sysName.0, sysLocation.0]",
			names.subList(0, 6).toString());
		for (String name : names)
			assertTrue(name, name.startsWith("sys") || name.startsWith("system."));
	}

	@Test
	public void table() throws Exception
	{
		// The interface count is read straight from the agent, so the row count is compared with
		// the agent's own figure rather than a fixed number.
		int count = Integer.parseInt(SnmpEngine.get("ifNumber.0", manager.getChannel("agent")).getValue().toString());
		manager.addXMLTable("agent", "1.3.6.1.2.1.2.2", "", doc, root, true);
		assertEquals("7", text(root, "columnsCount"));
		Element header = (Element)root.getElementsByTagName("tableHeader").item(0);
		assertEquals("[ifIndex, ifDescr, ifType, ifMtu, ifSpeed, ifAdminStatus, ifOperStatus]", texts(header, "name").toString());
		NodeList rows = root.getElementsByTagName("tableRow");
		assertEquals(count, rows.getLength());
		List<String> first = texts((Element)rows.item(0), "value");
		// The first row is the loopback interface: index 1, descriptor "lo", and its type shown as
		// the enum label with the number in brackets.
		assertEquals("[1, lo, softwareLoopback(24)]", first.subList(0, 3).toString());
		assertEquals("1.3.6.1.2.1.2.2.1.2.1", texts((Element)rows.item(0), "objectID").get(1));
	}

	@Test
	public void setIsReadBack() throws Exception
	{
		// The name and value lists are parallel: the first name gets the first value, with "0" as
		// the instance suffix.
		manager.setValues("agent", new ArrayList<String>(Arrays.asList("sysName")), new ArrayList<String>(Arrays.asList("viaSetValues")), "0");
		manager.commandGet_XML("agent", "sysName.0", doc, root, "0", null);
		assertEquals("sysName.0", text(root, "name"));
		assertEquals("[viaSetValues, viaSetValues]", texts(root, "value").toString());

		// the bare name fails in the agent, the retry with the suffix sets it
		manager.setSingleValue("agent", "sysName", "viaSetSingleValue", "0");
		Element node = child("node");
		// The node is looked up by its numeric OID, yet the reply names it sysName.0 and shows the
		// value written by setSingleValue.
		assertEquals("0", manager.addSingleXMLNode("agent", "1.3.6.1.2.1.1.5", "0", doc, node, "", true, true));
		assertEquals("sysName.0", text(node, "name"));
		assertEquals("viaSetSingleValue", text(node, "value"));
		assertEquals("true", text(node, "settable"));

		// a name with its instance is not retried, so the agent's refusal reaches the caller
		try
		{
			manager.setSingleValue("agent", "sysName.5", "refused", "0");
			fail("set of an instance the agent does not have");
		}
		catch (AppException expected)
		{
		}
	}

	@Test
	public void errorsAreReported() throws Exception
	{
		// a name no MIB knows: the reply carries the translation error
		manager.commandGet_XML("agent", "noSuchThing", doc, root, "0", null);
		// The name is reported with the suffix added, even though no MIB can translate it.
		assertEquals("noSuchThing.0", text(root, "name"));
		assertEquals("com.seltevia.General.AppException: Cannot translate name noSuchThing.0 to OBJECT IDENTIFIER",
			text(root, "info"));
		try
		{
			manager.commandWalk_XML("nowhere", "system", doc, root, "0");
			fail("walk on a channel that does not exist");
		}
		catch (AppException e)
		{
			assertEquals("SnmpManager: cannot find Snmp channel named:nowhere", e.getMessage());
		}
		// testVariable returns its error as text instead of throwing. Null, as expected for the
		// integer ifMtu.1, means the variable passed.
		assertEquals("SnmpManager: cannot find Snmp channel named:nowhere", manager.testVariable("sysName.0", "nowhere"));
		assertEquals("Graphs can be drawn for integer variable only ( sysName.0 )", manager.testVariable("sysName.0", "agent"));
		assertNull(manager.testVariable("ifMtu.1", "agent"));
		try
		{
			// 1.3.6.1.2.1.99 is not a node in any loaded MIB, so the table request throws rather
			// than writing an empty table.
			manager.addXMLTable("agent", "1.3.6.1.2.1.99", "", doc, root, true);
			fail("table with no MIB node");
		}
		catch (AppException e)
		{
			assertEquals("SnmpManager: cannot find MibNode: 1.3.6.1.2.1.99 for channel named:agent", e.getMessage());
		}
	}

	/** A variable of a graph as the program keeps it, read from the agent. */
	private static Object variable(String name) throws Exception
	{
		// The description string joins the loopback address, the agent's port, the variable name,
		// "undefined", the READ value and the same two trailing numbers the channel in start()
		// uses.
		return VariableHolder.createVariableHolder(null,
			"[127.0.0.1]:" + agent.getPort() + ":" + name + ":undefined:" + SnmpdRunner.READ + ":2:0", 60);
	}

	@Test
	public void expressionOverTwoAgentVariables() throws Exception
	{
		SNMPAccess channel = manager.getChannel("agent");
		// Both values are read directly from the agent, so the expected result follows the agent
		// and does not depend on fixed numbers.
		long mtu = Long.parseLong(SnmpEngine.get("ifMtu.1", channel).getValue().toString());
		long number = Long.parseLong(SnmpEngine.get("ifNumber.0", channel).getValue().toString());

		GraphOne graph = new GraphOne(null, Main.getGraphOperator(), "tester", "g1", GraphManager.MODEL_DIRECT);
		GraphVariable line = graph.createVariable("mtu * 2 + ifs", false);
		line.setScannedVariable("mtu", (VariableHolder)variable("ifMtu.1"));
		line.setScannedVariable("ifs", (VariableHolder)variable("ifNumber.0"));
		SnmpExpressionTester tester = new SnmpExpressionTester(line);
		// For example, an MTU of 1500 and 2 interfaces must evaluate to 1500 * 2 + 2 = 3002.
		assertEquals(BigInteger.valueOf(mtu * 2 + number), tester.testExpression());
		assertNull(tester.getError());
		assertEquals("[mtu, ifs]", tester.getSnmpOKVarsNames().toString());

		// a variable the agent does not have
		line.setScannedVariable("ifs", (VariableHolder)variable("ifNumber.5"));
		// Rebinding "ifs" on the same line is seen by the existing tester. The missing instance
		// makes the result null and moves "ifs" into the bad-variable list.
		assertNull(tester.testExpression());
		assertEquals("Cannot evaluate expression (Snmp Value Error)", tester.getError());
		assertEquals("[ifs]", tester.getSnmpBadVarsNames().toString());
		assertEquals("[no such name]", tester.getSnmpExceptions().toString());
		// a second run reports its own errors only
		assertNull(tester.testExpression());
		assertEquals("[no such name]", tester.getSnmpExceptions().toString());
	}
}
