/*
 * Checks the packet log end to end, using two extra JVMs whose working directory is the temporary
 * folder. LoggedGet runs with the logging properties against a local snmpd started by SnmpdRunner,
 * and it writes packets.log there. PacketDumpDecoder then decodes that file. Its printed output is
 * cut into sections at the packet headers, and each section is checked for its PDU type, ids and
 * values. Finally, one hex byte in the log is damaged, and dumpPacketLog, called in this JVM, must
 * report the line.
 */
package com.seltevia.SnmpPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A program using the stack runs with -Dcom.seltevia.SnmpPackage.Logging and writes the packet
 * log; PacketDumpDecoder decodes it from the command line, each in its own JVM.
 */
public class PacketDumpDecoderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The logging program: one get and one v2c getbulk, then waits until the four packets are in the log. */
	public static class LoggedGet
	{
		public static void main(String[] args) throws Exception
		{
			SNMPAccess snmp = new SNMPAccess(args[0], SnmpdRunner.READ, SnmpdRunner.WRITE, 2, 0);
			SnmpEngine.get("1.3.6.1.2.1.1.6.0", snmp);
			snmp.setVersion(2);
			SnmpEngine.getBulk(new Vector<String>(Arrays.asList("1.3.6.1.2.1.1")), 0, 3, snmp);
			snmp.close();
			// The log may still be incomplete when the requests return, so the program polls the
			// file up to 100 times, 50 ms apart, about five seconds in all.
			File log = new File(PacketLogger.getLogFileName());
			for (int i = 0; i < 100; i++)
			{
				String text = log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
				// Splitting on "# Length:" gives one more piece than there are headers, so 5
				// pieces means four packets. The trailing blank line shows that the last packet is
				// complete.
				if (text.split("# Length:").length == 5 && text.replace("\r", "").endsWith("\n\n"))
					System.exit(0);
				Thread.sleep(50);
			}
			System.err.println("no packet log in " + log.getAbsolutePath());
			// Exit code 1 makes java() fail the test, and the printed message appears in its
			// assertion.
			System.exit(1);
		}
	}

	/** Runs a class in a new JVM with the test class path and returns what it printed. */
	private String java(String... args) throws Exception
	{
		// The child JVM gets the same class path as the test, so test classes such as LoggedGet
		// can load.
		List<String> command = new Vector<String>(Arrays.asList(
			System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(args));
		File out = tmp.newFile();
		// The child runs in the temporary folder, so the relative packets.log lands there. Its
		// error output is merged into the file that is read back.
		Process p = new ProcessBuilder(command).directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(out).start();
		// waitFor returns false if the process is still running after 20 seconds.
		assertTrue(p.waitFor(20, TimeUnit.SECONDS));
		String text = new String(Files.readAllBytes(out.toPath()));
		assertEquals(text, 0, p.exitValue());
		return text;
	}

	@Test
	public void decodesThePacketLogOfAGetAndAGetBulk() throws Exception
	{
		SnmpdRunner agent = new SnmpdRunner();
		try
		{
			java("-Dcom.seltevia.SnmpPackage.Logging", "-Dcom.seltevia.SnmpPackage.LogFileName=packets.log",
				LoggedGet.class.getName(), agent.getAddress());
		}
		finally
		{
			// The agent is stopped once LoggedGet ends, because decoding needs only the log file.
			agent.stop();
		}
		String out = java(PacketDumpDecoder.class.getName(), "packets.log");
		assertTrue(out, out.contains("Log File: packets.log"));
		// Sections are cut between the "# Packet n" headers: packet 1 is the get, 2 its response,
		// and 3 the getbulk.
		int second = out.indexOf("# Packet 2");
		assertTrue(out, out.indexOf("# Packet 1\n# To: 127.0.0.1:" + agent.getPort()) > 0 && second > 0);
		String get = out.substring(0, second), response = out.substring(second, out.indexOf("# Packet 3"));
		assertTrue(get, get.contains("GET-PDU"));
		assertTrue(get, get.contains("Asn1ObjectId[1.3.6.1.2.1.1.6.0]"));
		assertTrue(response, response.contains("# From: 127.0.0.1:" + agent.getPort()));
		assertTrue(response, response.contains("GET-RESP-PDU"));
		assertTrue(response, response.contains("Asn1OctetString[" + SnmpdRunner.LOCATION + "]"));
		assertTrue(out, !out.contains("Exception"));
		String bulk = out.substring(out.indexOf("# Packet 3"), out.indexOf("# Packet 4"));
		assertTrue(bulk, bulk.contains("BULK-REQUEST-PDU") && bulk.contains("Asn1ObjectId[1.3.6.1.2.1.1]"));
		// The MAX_REPETITIONS field must show 3, as passed to getBulk, and the request id must not
		// be 0.
		String integer = " [ com.seltevia.SnmpPackage.Asn1Integer[ tag 2, signed(";
		assertTrue(bulk, bulk.contains("MAX_REPETITIONS" + integer + "3)") && !bulk.contains("REQUEST-ID     " + integer + "0)"));

		// a damaged byte is reported with its line (the response's second data line)
		File log = new File(tmp.getRoot(), "packets.log");
		String text = new String(Files.readAllBytes(log.toPath()));
		// ZZ is not a hex byte, so decoding the line that held the replaced sequence fails.
		Files.write(log.toPath(), text.replace("54 65 73 74", "54 65 ZZ 74").getBytes());
		ByteArrayOutputStream damaged = new ByteArrayOutputStream();
		// dumpPacketLog writes to the given stream, so the error report can be read here without
		// starting another JVM.
		PacketDumpDecoder.dumpPacketLog(log.getPath(), new PrintStream(damaged, true));
		assertTrue(damaged.toString(), damaged.toString().contains("### Exception on line 11"));
	}
}
