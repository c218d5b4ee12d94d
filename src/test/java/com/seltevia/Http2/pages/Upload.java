package com.seltevia.Http2.pages;

import com.seltevia.Http2.HttpParams;
import com.seltevia.Http2.PageObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Page object that prints the form field and the uploaded file (stored name + path separator + sent name). */
public class Upload extends PageObject {
	public void processTemplate(HttpParams params) throws IOException {
		String[] file = params.get("file").split(File.pathSeparator);
		params.request().writeOKResponse();
		params.ps().print(params.get("note") + "|" + file[1] + "|" + new String(Files.readAllBytes(new File(file[0]).toPath()), "ISO-8859-1"));
	}
}
