/*
 * Runs the Compiler main class in a separate JVM on a UTF-8 source in a temporary folder, then
 * checks the properties file it writes and compiles and loads the Texts.java it generates as a
 * ResourceBundle.
 */
package com.seltevia.Strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompilerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void compilesASourceToPropertiesAndAResourceBundle() throws Exception
	{
		File dir = tmp.getRoot();
		// a UTF-8 source: the file's http.charset says how to read its bytes
		Files.write(new File(dir, "src.properties").toPath(),
			"http.charset=UTF-8\ngreeting=Gr\u00fc\u00dfe\nindent=spaces(3)\npadded=__x_\n".getBytes("UTF-8"));

		// Uses the running JVM's java binary and class path; the working folder makes the relative
		// file names resolve inside the temporary folder.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), "com.seltevia.Strings.Compiler",
			"-o", "out.properties", "-j", "Texts", "src.properties")
			.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "run.log")).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));

		Properties out = new Properties();
		FileInputStream in = new FileInputStream(new File(dir, "out.properties"));
		out.load(in);
		in.close();
		assertEquals("Gr\u00fc\u00dfe", out.getProperty("greeting"));
		// spaces(3) expands to three spaces and each underscore in __x_ becomes a space, giving "
		// x ".
		assertEquals("   ", out.getProperty("indent"));
		assertEquals("  x ", out.getProperty("padded"));

		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
			new File(dir, "Texts.java").getPath()));
		// javac put Texts.class beside its source in dir, so a loader rooted there finds it in the
		// default package.
		ResourceBundle bundle = (ResourceBundle) new URLClassLoader(new URL[] { dir.toURI().toURL() })
			.loadClass("Texts").getDeclaredConstructor().newInstance();
		assertEquals("Gr\u00fc\u00dfe", bundle.getString("greeting"));
	}
}
