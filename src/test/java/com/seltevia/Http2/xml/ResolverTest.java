/*
 * Checks that Resolver resolves a relative include against a stylesheet URI whose folder name has
 * a space, which File.toURI encodes as %20. The expected id comes from the canonical file, because
 * the temporary folder's path may differ from its canonical form.
 */
package com.seltevia.Http2.xml;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.xml.transform.stream.StreamSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResolverTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void resolvesAnIncludeBesideAStylesheetInAFolderWithASpace() throws Exception
	{
		File dir = tmp.newFolder("style sheets");
		File inc = new File(dir, "inc.xsl");
		inc.createNewFile();
		// the base is the stylesheet's URI, as a StreamSource of a file gives it
		String base = new StreamSource(new File(dir, "main.xsl")).getSystemId();
		assertEquals(new StreamSource(inc.getCanonicalFile()).getSystemId(),
			Resolver.get().resolve("inc.xsl", base).getSystemId());
	}
}
