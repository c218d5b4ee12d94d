/*
 * Runs shell commands through Launcher.exec and checks their exit codes, their stdout and stderr
 * as copied into byte buffers, the working directory and environment they were given, and the
 * IOException for an unclosed quote. The copying into the buffers can finish after the process has
 * exited, so await() polls each buffer until its expected ending appears.
 */
package com.seltevia.General;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LauncherTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Polls at most 100 times, 20 ms apart, which is about 2 seconds, and then returns whatever
	 * the buffer holds.
	 */
	private static String await(ByteArrayOutputStream out, String end) throws InterruptedException
	{
		// the gobbler threads may still copy after the process ended
		for (int i = 0; i < 100 && !out.toString().endsWith(end); i++)
			Thread.sleep(20);
		return out.toString();
	}

	@Test(timeout = 10000)
	public void runsCommandWithEnvironmentAndDirectory() throws Exception
	{
		File dir = tmp.newFolder("work");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// The environment entry has spaces around its name and value, and the test expects the
		// shell to print "hello world" from it.
		Process p = Launcher.exec("/bin/sh -c \"pwd; echo $GREETING; echo oops >&2; exit 3\"",
			new String[] { " GREETING = hello world " }, dir, out, err);
		assertEquals(3, p.waitFor());
		// Compared against the canonical path of the work folder.
		assertEquals(dir.getCanonicalPath() + "\nhello world\n", await(out, "world\n"));
		assertEquals("oops\n", await(err, "\n"));
	}

	@Test(timeout = 10000)
	public void childInheritsParentEnvironment() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// With a null environment and directory, the child must still see the parent's PATH.
		Process p = Launcher.exec("/bin/sh -c \"env; echo end\"", null, null, out);
		assertEquals(0, p.waitFor());
		String env = await(out, "end\n");
		assertTrue(Arrays.asList(env.split("\n")).contains("PATH=" + System.getenv("PATH")));
	}

	@Test
	public void unclosedQuoteIsAnIOException()
	{
		try
		{
			// The opening quote is never closed, so exec must throw an IOException whose message
			// mentions "Quote not closed".
			Launcher.exec("/bin/echo \"not closed");
			fail();
		}
		catch (IOException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("Quote not closed"));
		}
	}
}
