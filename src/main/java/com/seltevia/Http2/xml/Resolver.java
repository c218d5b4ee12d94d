package com.seltevia.Http2.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**

<p>
<code>Resolver</code> class implements URIResolver to resolve
references (such as <code>xsl:import</code> or <code>xsl:include</code>
hrefs) against a base URI.  References relative to a non-"file:"
base are resolved as URLs, references relative to a "file:" base
are resolved as existing files.
</p>

@see URIResolver
<pre>
*/

final class Resolver implements URIResolver
{
	/**
	 * One shared instance, created on the first call.
	 */
	public static Resolver get()
	{
		if (m_this == null)
		{
			synchronized (m_sync)
			{
				if (m_this == null)
					m_this = new Resolver();
			}
		}
		return m_this;
	}

	private static Resolver m_this = null;
	private static Object m_sync = new Object();

	private Resolver()
	{ }

   /**
    * Any base beginning with "file" takes the file branch; the protocol itself is checked there.
    */
   public Source resolve(String href, String base)
      throws TransformerException
   {
      // This method computes the complete reference of href
		// based on the base path and returns it as a source.
      //
		// Bases that do not start with "file" are treated as URLs
		//
      if (!base.startsWith("file"))
      {
			// Parse href and base pattern as URL instances
			//
         URL hrefURL = null, baseURL = null;
			try
			{
				baseURL = new URL(base);
				hrefURL = new URL(baseURL, href);

				// Return the new URL as the source
				//
				return new StreamSource(hrefURL.toString());
			}
			catch (MalformedURLException mue)
			{
				throw new TransformerException(
					"XmlPage.resolve: cannot resolve href "+
					href+" with base "+base+
					", URL is malformed");
			}
      }
      else
      {
         // We have a "file:" base reference.

			// Absolute hrefs are used as they are
			//
			File hrefFile = new File(href);
			// Absolute hrefs ignore the base and are used as file paths directly.
			if (!hrefFile.isAbsolute())
			{
				// Relative reference case.  Compute the folder
				// of the base URL.
				//
				File baseDir = null;
				try
				{
					URL baseURL = new URL(base);
					// Rejects bases that start with "file" but whose protocol is something else.
					if (!baseURL.getProtocol().equals("file"))
					{
						throw new TransformerException(
							"XmlPage.resolve: cannot resolve href "+
							href+" with base "+base+
							", base is not a \"file:\" protocol");
					}

					baseDir = new File(URLDecoder.decode(baseURL.getPath().replace("+", "%2B"), "UTF-8"));
					// A base naming a file is replaced by its folder: "file:/x/y/main.xsl" with
					// "inc.xsl" gives "/x/y/inc.xsl".
					if (!baseDir.isDirectory())
						baseDir = baseDir.getParentFile();
				}
				catch (IOException ioe)
				{
					throw new TransformerException(
						"XmlPage.resolve: cannot resolve href "+
							href+" with base "+base+
						", base URL is malformed");
				}

				// Hrefs are relative to base folder
				//
				hrefFile = new File(baseDir, href);
			}

			try
			{
				// Check if the file exists
				//
				if (!hrefFile.exists())
				{
					throw new FileNotFoundException();
				}

				// The canonical form removes "." and ".." segments from the resolved path.
				return new StreamSource(hrefFile.getCanonicalFile());

			}
			catch (IOException ioe)
			{
				// Both a missing file and a failing getCanonicalFile are reported as a missing
				// file.
				throw new TransformerException(
					"XmlPage.resolve: cannot resolve reference "+
					href+", file "+hrefFile.getAbsolutePath()+
					" does not exist");
			}
      }
   }
}
