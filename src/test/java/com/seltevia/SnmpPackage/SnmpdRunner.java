package com.seltevia.SnmpPackage;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs Debian's snmpd (package snmpd) on 127.0.0.1 on a free UDP port with a config
 * file it writes, and stops it by its process. sysLocation and sysContact are set in the config
 * (so read-only); sysName.0 is left writable through the write community.
 * <pre>
 * SnmpdRunner agent = new SnmpdRunner();
 * ... new SNMPAccess(agent.getAddress(), SnmpdRunner.READ, SnmpdRunner.WRITE, 1, 0) ...
 * agent.stop();
 * </pre>
 */
public class SnmpdRunner
{
	public static final String READ = "public";
	public static final String WRITE = "private";
	public static final String LOCATION = "Test lab";
	public static final String CONTACT = "tester@example.org";

	private final File m_dir;
	private final int m_port;
	private final Process m_process;

	/**
	 * Starts snmpd and returns once it answers a get.
	 * @param extraConfig further snmpd.conf lines
	 */
	public SnmpdRunner(String... extraConfig) throws IOException, InterruptedException
	{
		m_dir = Files.createTempDirectory("snmpd").toFile();
		m_port = freeUdpPort();
		File conf = new File(m_dir, "snmpd.conf");
		try (Writer w = new FileWriter(conf))
		{
			w.write("agentaddress udp:127.0.0.1:" + m_port + "\n");
			w.write("rocommunity " + READ + " 127.0.0.1\n");
			w.write("rwcommunity " + WRITE + " 127.0.0.1\n");
			w.write("sysLocation " + LOCATION + "\n");
			w.write("sysContact " + CONTACT + "\n");
			for (String line : extraConfig)
				w.write(line + "\n");
		}
		ProcessBuilder pb = new ProcessBuilder("/usr/sbin/snmpd", "-f", "-Lo", "-C", "-c", conf.getPath());
		pb.environment().put("SNMP_PERSISTENT_DIR", m_dir.getPath());
		pb.redirectErrorStream(true).redirectOutput(new File(m_dir, "snmpd.out"));
		m_process = pb.start();
		waitForAnswer();
	}

	/** @return "127.0.0.1:port", the form SNMPAccess takes */
	public String getAddress()
	{
		return "127.0.0.1:" + m_port;
	}

	public int getPort()
	{
		return m_port;
	}

	/** Stops snmpd and removes its files. */
	public void stop() throws InterruptedException
	{
		m_process.destroy();
		if (!m_process.waitFor(5, TimeUnit.SECONDS))
		{
			m_process.destroyForcibly();
			m_process.waitFor(5, TimeUnit.SECONDS);
		}
		delete(m_dir);
	}

	/** A UDP port on 127.0.0.1 that is free right now. */
	public static int freeUdpPort() throws IOException
	{
		try (DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1")))
		{
			return s.getLocalPort();
		}
	}

	private void waitForAnswer() throws IOException, InterruptedException
	{
		for (int i = 0; i < 50; i++)
		{
			if (!m_process.isAlive())
				break;
			Process get = new ProcessBuilder("snmpget", "-v1", "-c", READ, "-t", "0.2", "-r", "0",
				getAddress(), "1.3.6.1.2.1.1.3.0").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (get.waitFor(5, TimeUnit.SECONDS) && get.exitValue() == 0)
				return;
			Thread.sleep(100);
		}
		String out = new String(Files.readAllBytes(new File(m_dir, "snmpd.out").toPath()));
		stop();
		throw new IOException("snmpd does not answer on " + getAddress() + ":\n" + out);
	}

	private static void delete(File f)
	{
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}
}
