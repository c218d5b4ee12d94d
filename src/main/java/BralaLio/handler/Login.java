package BralaLio.handler;

import BralaLio.UserManager;

import com.seltevia.General.AppException;
import com.seltevia.General.HtmlCharRefConverter;
import com.seltevia.Http2.HttpParams;

import java.io.IOException;
import java.util.Vector;

/**
 * The login page. Every 401 of the server is redirected here
 * (?loginerror&reloadtree&reloadmenu&error=...): the page shows the error and the login form.
 * A posted user and password that UserManager accepts mark the session logged in and lead to
 * the start page, index.asp, with the session id.
 */
public class Login extends HtmlHandler
{
	public Login ()
	{
		super ("handler/Login.html");
	}
	
	protected void processPage (HttpParams params) throws IOException
	{
		String user = params.get ("user");
		if (user != null)
		{
			boolean accepted = false;
			try
			{
				accepted = UserManager.get ().checkPassword (user, params.get ("password", ""));
			}
			catch (AppException e)
			{
			}
			if (accepted)
			{
				params.createSession ();
				params.session ().setLoggedIn (true);
				params.session ().put ("user", user);
				params.responseRedirect ("index.asp");
				return;
			}
			params.set ("error", "Wrong user name or password");
		}
		super.processPage (params);
	}
	
	// Macro: the error text of the request.
	public void error (Vector args, HttpParams params)
	{
		if (m_expired)
			return;
		params.ps ().print (HtmlCharRefConverter.htmlSafe (params.get ("error", "")));
	}
}
