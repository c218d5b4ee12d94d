package com.seltevia.Http2.pages;

import com.seltevia.Http2.Html;

/** Page object for /Hello.class; its template is Hello.html. */
public class HtmlHello extends Html {
}
