package com.seltevia.Http2.pages;

import com.seltevia.Http2.HttpParams;
import com.seltevia.Http2.HttpSession;
import com.seltevia.Http2.PageObject;

import java.io.IOException;

/** Page object that opens a logged-in session and prints its id. */
public class Login extends PageObject {
	public void processTemplate(HttpParams params) throws IOException {
		HttpSession session = params.server().createSession();
		session.setLoggedIn(true);
		params.request().writeOKResponse();
		params.ps().print("sid=" + session.getSID());
	}
}
