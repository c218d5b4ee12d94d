package BralaLio.handler;

import com.seltevia.Http2.Html;
import com.seltevia.Http2.HttpParams;

import java.io.IOException;

/**
 * Base of the program's pages: an Html page whose template lies in the server's template location
 * (e.g. "handler/Login.html" below Templates/), with the usual Html macros. While the expiration
 * flag is set (Main sets it when an unlicensed evaluation has run out) every page shows the expiry
 * notice, the template handler/Expired.html, instead of its own content, and the pages' macros
 * output nothing, also in other templates.
 * Pages that do more than their template override processPage.
 */
public class HtmlHandler extends Html
{
	private static final String EXPIRED_TEMPLATE = "handler/Expired.html";
	
	protected static boolean m_expired = false;
	
	public static void setExpiration (boolean expired)
	{ m_expired = expired; }
	
	public HtmlHandler (String template)
	{
		super (template);
	}
	
	public final void processTemplate (HttpParams params) throws IOException
	{
		if (m_expired)
			new Html (EXPIRED_TEMPLATE).processTemplate (params);
		else
			processPage (params);
	}
	
	// The page's own content: its template.
	protected void processPage (HttpParams params) throws IOException
	{
		super.processTemplate (params);
	}
}
