/*
 * Declares JSPPage as a subclass of Html that adds no members of its own.
 */
package com.seltevia.Http2;

public class JSPPage
	extends Html
{
}
