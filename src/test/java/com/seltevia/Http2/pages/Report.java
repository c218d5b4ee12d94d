package com.seltevia.Http2.pages;

import com.seltevia.Http2.xml.XmlPage;

/** XML page for /Report.class: XSLTemplates/Report.xml through Report.xslt. */
public class Report extends XmlPage {
}
