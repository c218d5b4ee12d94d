package com.seltevia.Http2.xml;

import com.seltevia.General.ObjectQueue;
import com.seltevia.General.ObjectCache;
import com.seltevia.General.Tools;
import com.seltevia.Http2.HttpParams;
import com.seltevia.Http2.HttpServer;
import com.seltevia.Http2.PageObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 ** Page object whose output is produced by applying an XSL
 ** transformation (optionally preceded by a shared pre-transformation)
 ** to an XML document. The transformation is performed in
 ** {@link #postProcessTemplate(HttpParams) postProcessTemplate}.
 **/
public class XmlPage extends PageObject
{
	/**
	 ** The page template. This method does nothing.
	 **
	 ** @throws IOException	if an I/O exception occurs
	 **/
	public void	processTemplate (HttpParams params) throws IOException {}

	/**
	 * The document to transform. When null, createDocumentSource falls back to a document named
	 * after the page class.
	 */
	private Source m_doc = null;

	/**
	 ** Get the document used by this page.
	 **
	 ** @return	the document to be transformed
	 **/
	public Source getDocument()
	{ return m_doc; }

	/**
	 ** Set the document that will be used by this page.
	 **
	 ** @param doc		the document to be transformed
	 **/
	protected void setDocument (Source doc) { m_doc = doc; }

	/**
	 ** Set the document that will be used by this page.
	 ** The purpose of this method is to allow the user to
	 ** specify a document without the need to make an
	 ** explicit call to the constructor for Source based on
	 ** a File object.
	 **
	 ** If the server has an XSL template URL, the specified
	 ** path is resolved relative to
	 ** {@link HttpServer#getXSLTemplateUrl HttpServer.getXSLTemplateUrl()}.
	 ** 
	 ** @param file		the file to be read
	 **
	 ** @throws IOException	if an I/O exception occurs
	 **/
	protected void setDocument (String file, HttpServer server)
		throws IOException
	{
		if (file == null) {
			setDocument ((Source) null);
		}
		else if (server.hasXSLTemplateUrl()) {
			// With a template URL the path is resolved against it and no existence check is made,
			// unlike the directory branch.
			URL url = new URL (server.getXSLTemplateUrl(), file);
			setDocument (new StreamSource (url.toString()));
		}
		else {
			File doc = new File (file);
			// An absolute path is used as given; a relative one is taken under the server's
			// template directory, e.g. "a/b.xml" under /t becomes /t/a/b.xml.
			if (!doc.isAbsolute()) {
				doc = new File (server.getXSLTemplateDir(), file);
			}
			checkFile (doc, "setDocument");
			setDocument (new StreamSource (doc));
		}
	}

	/**
	 * m_xsltFile and m_xsltUrl record where m_xslt came from, so createTransformer can key the
	 * templates cache. m_xslt set with both of them null means a Source that cannot be cached.
	 */
	private Source m_xslt = null;
	private File m_xsltFile = null;
	private URL m_xsltUrl = null;

	/**
	 ** Get the transformer used by this page.
	 **
	 ** @return	the transformer to be applied to the document
	 **/
	public Source getTransformer()
	{ return m_xslt; }

	/**
	 ** Set the transformer that will be used by this page.
	 **
	 ** @param xslt		the transformer to be applied to the document
	 **/
	protected void setTransformer (Source xslt)
	{
		// Clearing the origin fields marks a directly supplied Source as uncacheable. The String
		// overload sets one of them again after this call.
		m_xslt = xslt;
		m_xsltFile = null;
		m_xsltUrl = null;
	}

	/**
	 ** Set the transformer that will be used by this page.
	 ** The purpose of this method is to allow the user to
	 ** specify a transformer without the need to make an
	 ** explicit call to the constructor for Source based on
	 ** a File object.
	 ** 
	 ** @param file		the file to be read
	 **
	 ** @throws IOException	if an I/O exception occurs
	 **/
	protected void setTransformer (String file, HttpServer server)
		throws IOException
	{
		if (file == null) {
			setTransformer ((Source) null);
		}
		else if (server.hasXSLTemplateUrl()) {
			URL url = new URL (server.getXSLTemplateUrl(), file);
			setTransformer (new StreamSource (url.toString()));
			// This must follow setTransformer(Source), which resets m_xsltUrl.
			m_xsltUrl = url;
		}
		else {
			File xslt = new File (file);
			if (!xslt.isAbsolute()) {
				xslt = new File (server.getXSLTemplateDir(), file);
			}
			checkFile (xslt, "setTransformer");
			setTransformer (new StreamSource (xslt));
			// This must follow setTransformer(Source), which resets m_xsltFile.
			m_xsltFile = xslt;
		}
	}

	/**
	 ** Apply the template transformation. After calling this method,
	 ** this page will be sent to the client.
	 ** @param params holder of HttpServlet request params 
	 ** @throws IOException	if an I/O exception occurs
	 **/
	protected void postProcessTemplate (HttpParams params)
		throws IOException
	{
		// Nothing is transformed once a header has been written to the response.
		if (params.hps().wasHeaderWritten()) {
			return;
		}

		// The debug request parameters below take effect only when the server enables XML
		// debugging.
		boolean debug = params.server().getXMLDebugging();

		try {
			Source src = null;

			// The first parameter present among xml, xmlp, xslt and xsltp picks a raw output.
			// These are the source document, the document after only the pre-transformation, the
			// page stylesheet, or the pre-transformation stylesheet.
			if (debug) {
				if (params.has ("xml", "")) {
					src = createDocumentSource (params);
				}
				else if (params.has ("xmlp", "")) {
					submitTransformation (createDocumentSource (params),
							     createPreTransformer (params),
							     new StreamResult (params.ps()),
							     params.server());
					return;
				}
				else if (params.has ("xslt", "")) {
					src = createTransformerSource (params);
				}
				else if (params.has ("xsltp", "")) {
					// This is null when no pre-transformer is set, and the full transformation
					// below then runs instead.
					src = m_preXsltSource;
				}
			}

			// Debug sources are copied unchanged and labelled text/xml. The xmlp output does not
			// set a content type.
			if (src != null) {
				params.hps().setContentType ("text/xml");
				submitTransformation (src, createCopyingTransformer(),
								   new StreamResult (params.ps()),
								   params.server());
			}
			else {
				submitTransformation (createDocumentSource (params),
								   createPreTransformer (params),
								   createTransformer (params),
								   new StreamResult (params.ps()),
								   params.server());
			}
		}
		catch (Exception ex) {
			// Every failure is logged and rethrown as an IOException that carries only the
			// exception text, with no chained cause.
			params.server().logException (ex);
			throw new IOException (ex.toString());
		}
	}
	/**
	 * This is the single-stage form; it passes null as the pre-transformer.
	 */
	private void submitTransformation (Source doc,
						Transformer transformer,
						Result result, HttpServer server)
		throws IOException
	{ submitTransformation (doc, null, transformer, result, server); }
	/**
	 * Hands the work to the server's transformation queue and polls every 200 ms. It returns when
	 * the request finishes or the server closes, whichever comes first.
	 */
	private void submitTransformation (Source doc,
							Transformer preTransformer,
							Transformer transformer,
							Result result, HttpServer server)
		throws IOException
	{
		TransformationRequest req =
			new TransformationRequest (doc, preTransformer, transformer, result, server);
		ObjectQueue queue = TransformationQueue.getQueue (server);

		// A rejected request fails the page rather than blocking.
		if (!queue.addObject (req)) {
			throw new IOException ("XmlPage.submitTransformation: "
							+ "cannot add TransformationRequest to the "
							+ "TransformationQueue");
		}

		// Wait until the queue has processed the request or the server closes.
		while (!req.getFinished() && !server.isClosed()) {
			Tools.sleep (200);
		}
	}
	/**
	 * Strips the server's page-object package and its dot. With package "pages", class
	 * pages.admin.Home yields "admin.Home"; classes outside that package keep their full name.
	 */
	private String getClassName (HttpParams params)
	{
		String className = getClass().getName();
		if (className.startsWith (params.server().getPageObjectPackageName()+".")) {
			className = className.substring (
					params.server().getPageObjectPackageName().length() + 1);
		}
		return className;
	}
	private File getTransformerFileFromClassName (HttpParams params)
		throws IOException
	{
		// The stylesheet is named after the class, e.g. "admin.Home.xslt" in the template
		// directory.
		String filename = getClassName (params) + ".xslt";
		File file = new File (params.server().getXSLTemplateDir(), filename);

		checkFile (file, "getTransformerFileFromClassName");
		return file;
	}
	private URL getTransformerUrlFromClassName (HttpParams params)
		throws IOException
	{
		String filename = getClassName (params) + ".xslt";
		// The URL form is not checked for existence.
		URL url = new URL (params.server().getXSLTemplateUrl(), filename);
		return url;
	}
	/**
	 * A transformer set on the page takes precedence; otherwise the class-named stylesheet is read
	 * from the URL or the directory.
	 */
	private Source createTransformerSource (HttpParams params)
		throws IOException
	{
		Source src = getTransformer();

		if (src == null) {
			if (params.server().hasXSLTemplateUrl()) {
				src = new StreamSource (getTransformerUrlFromClassName (params).toString());
			}
			else {
				src = new StreamSource (getTransformerFileFromClassName (params));
			}
		}

		return src;
	}
	private Source getDocumentSourceFromClassName (HttpParams params)
		throws IOException
	{
		Source src = null;
		String filename = getClassName (params) + ".xml";
		if (params.server().hasXSLTemplateUrl()) {
			URL url = new URL (params.server().getXSLTemplateUrl(),
								filename);
			src = new StreamSource (url.toString());
		}
		else {
			File file = new File (params.server().getXSLTemplateDir(),
								filename);
			checkFile (file, "getDocumentSourceFromClassName");
			src = new StreamSource (file);
		}
		return src;
	}
	/**
	 * A document set on the page takes precedence; otherwise the class-named ".xml" document is
	 * used.
	 */
	private Source createDocumentSource (HttpParams params)
		throws IOException
	{
		Source src = getDocument();

		if (src == null) {
			src = getDocumentSourceFromClassName (params);
		}

		return src;
	}
	/**
	 * This is the identity transform used to echo sources in debug mode.
	 */
	private Transformer createCopyingTransformer()
		throws IOException, TransformerConfigurationException
	{
		// A transformer without a stylesheet copies the source unchanged.
		TransformerFactory factory = TransformerFactory.newInstance();
		factory.setURIResolver (Resolver.get());
		return factory.newTransformer();
	}

	/**
	 ** Create the transformer for this page, using the templates
	 ** cache when it is enabled.
	 ** @param params holder of HttpServlet request params 
	 ** @return the transformer for this page
	 ** @throws IOException	if any exception occurs
	 **/
	protected Transformer createTransformer (HttpParams params)
		throws IOException, TransformerConfigurationException
	{
		// The cache is skipped when disabled, or when m_xslt is a Source with no recorded file or
		// URL, since there is no key for it.
		if (!m_templatesEnabled ||
				m_xslt != null && m_xsltFile == null && m_xsltUrl == null) {
			TransformerFactory factory = TransformerFactory.newInstance();
			factory.setURIResolver (Resolver.get());
			return factory.newTransformer (createTransformerSource (params));
		}

		File file = null;
		URL url = null;
		String key = null;

		// The key is the URL string, or the canonical file as a URL, so different spellings of the
		// same path share one entry.
		if (params.server().hasXSLTemplateUrl()){
			url = (m_xsltUrl == null ? getTransformerUrlFromClassName (params) : m_xsltUrl);
			key = url.toString();
		}
		else {
			file = (m_xsltFile == null ? getTransformerFileFromClassName (params) : m_xsltFile);
			key = file.getCanonicalFile().toURL().toString();
		}

		// Compiled Templates are shared; each request gets its own Transformer from them.
		Templates templates = (Templates) m_templates.get (key);

		if (templates != null) {
			return templates.newTransformer();
		}

		TransformerFactory factory = TransformerFactory.newInstance();
		factory.setURIResolver (Resolver.get());

		Source src = (file != null ? new StreamSource (file) : new StreamSource (url.toString()));
		templates = factory.newTemplates (src);

		m_templates.put (key, templates);

		return templates.newTransformer();
	}
	private Transformer createPreTransformer (HttpParams params)
		throws IOException, TransformerException, ParserConfigurationException
	{
		// Null means no pre-transformation stage. This is the case when the page bypasses it or
		// none is configured.
		if (getBypassPreTransformer() || getPreTransformer() == null) {
			return null;
		}

		// A fresh Transformer per request from the shared Templates.
		Transformer transformer = getPreTransformer().newTransformer();
		transformer.setURIResolver (Resolver.get());
		return transformer;
	}

	/**
	 * Static, so one pre-transformer applies to every XmlPage. The Source is kept for the xsltp
	 * debug output.
	 */
	private static Templates m_preXslt = null;
	private static Source m_preXsltSource = null;
	/**
	 ** Specify the page pre-transformer.
	 ** @param xslt the transformer for all pages
	 ** @throws IOException	if any exception occurs
	 **/
	public static void setPreTransformer (Source xslt)
		throws IOException
	{
		// Null clears both the compiled form and its source.
		if (xslt == null) {
			m_preXslt = null;
			m_preXsltSource = null;
		}
		else try {
			TransformerFactory factory = TransformerFactory.newInstance();
			factory.setURIResolver (Resolver.get());
			// Both fields are assigned only after compiling succeeds, so on failure the previous
			// pre-transformer stays in place.
			m_preXslt = factory.newTemplates (xslt);
			m_preXsltSource = xslt;
		}
		catch (Exception ex) {
			// Only the message of the underlying exception is kept.
			throw new IOException ("XmlPage.setPreTransformer exception: "
								+ ex.getMessage());
		}
	}

	/**
	 ** Specify the page pre-transformer.
	 ** @param transformer the transformer for all pages
	 ** @throws IOException	if any exception occurs
	 **/
	public static void setPreTransformer (File transformer)
		throws IOException
	{
		if (transformer == null) {
			setPreTransformer ((Source) null);
		}
		else {
			checkFile (transformer, "setPreTransformer");
			setPreTransformer (new StreamSource (transformer));
		}
	}
	/**
	 * A null file passes unchecked. Otherwise it must exist, be a regular file and be readable,
	 * and messages show the canonical path.
	 */
	private static void checkFile (File f, String method)
		throws IOException
	{
		if (f == null) {
			return;
		}
		if (!f.exists()) {
			throw new FileNotFoundException ("XmlPage." + method
								+ ": file "
								+ f.getCanonicalPath()
								+ " does not exist");
		}
		if (!f.isFile() || f.isDirectory()) {
			throw new IOException ("XmlPage." + method
								+ ": file "
								+ f.getCanonicalPath()
								+ " is not a valid file");
		}
		if (!f.canRead()) {
			throw new IOException ("XmlPage." + method
								+ ": cannot read from file "
								+ f.getCanonicalPath());
		}
	}
	/**
	 ** Specify the page pre-transformer.
	 ** If the passed path is not absolute, the path will be considered to
	 ** be be relative to the directory
	 ** {@link HttpServer#getXSLTemplateDir HttpServer.getXSLTemplateDir()}.
	 **
	 ** If the server has an XSL template URL, the specified
	 ** path is resolved relative to
	 ** {@link HttpServer#getXSLTemplateUrl HttpServer.getXSLTemplateUrl()}.
	 **
	 ** @param transformer the transformer for all pages
	 ** @throws IOException	if any exception occurs
	 **/
	public static void setPreTransformer (String transformer, HttpServer server)
		throws IOException
	{
		if (transformer == null) {
			setPreTransformer ((Source) null);
		}
		else if (server.hasXSLTemplateUrl()) {
			URL url = new URL (server.getXSLTemplateUrl(), transformer);
			// The URL form is not checked; the directory form is checked through
			// setPreTransformer(File).
			setPreTransformer (new StreamSource (url.toString()));
		}
		else {
			File xslt = new File (transformer);
			if (!xslt.isAbsolute()) {
				xslt = new File (server.getXSLTemplateDir(), transformer);
			}
			setPreTransformer (xslt);
		}
	}
	/**
	 ** Access the page pre-transformer.
	 ** @return	the transformer for all pages
	 **/
	public static Templates getPreTransformer()
	{ return m_preXslt; }

	/**
	 * Per page instance, unlike the static pre-transformer itself.
	 */
	private boolean m_bypassPreTransformer = false;

	/**
	 ** Skip the pre-transformer step.
	 ** The specified pre-transformer as provided through
	 ** {@link #setPreTransformer(File) setPreTransformer} will be used
	 ** unless this method returns true.
	 **
	 ** @return	true if the pre-transformer is to be bypassed
	 **/
	public boolean getBypassPreTransformer()
	{ return m_bypassPreTransformer; }

	/**
	 ** Set the flag indicating whether the pre-transformer will
	 ** be bypassed.
	 **
	 ** @param flag		true if this class should bypass the pre-transformer
	 **/
	public void setBypassPreTransformer (boolean flag)
	{ m_bypassPreTransformer = flag; }

	/**
	 * Compiled stylesheets shared by all pages, keyed by URL string, holding up to 64 entries by
	 * default.
	 */
	private static ObjectCache m_templates = new ObjectCache (64);
	/**
	 * Static, so switching the cache affects every page.
	 */
	private static boolean m_templatesEnabled = true;

	/**
	 ** Enable or disable the template cache.
	 ** @param enable true to enable the template cache
	 **/
	public static void enableTemplatesCache (boolean enable)
	{ m_templatesEnabled = enable; }

	/**
	 ** Returns the current value of the template cache flag.
	 ** @return true if the template cache is enabled
	 **/
	public static boolean isTemplatesCacheEnabled()
	{ return m_templatesEnabled; }

	/**
	 ** Set the size of the template cache. This action
	 ** clears the current contents of the template cache.
	 ** @param maxSize the maximum number of templates to cache
	 **/
	public static void setTemplatesCacheSize (int maxSize)
	{ m_templates = new ObjectCache (maxSize); }

	/**
	 ** Get the size of the template cache.
	 ** @return the maximum number of templates cached
	 **/
	public static int getTemplatesCacheSize()
	{ return m_templates.getMaxSize(); }

	/**
	 ** Clear the current contents of the template cache.
	 **/
	public static void clearTemplatesCache()
	{
		m_templates.reset();
	}
}
