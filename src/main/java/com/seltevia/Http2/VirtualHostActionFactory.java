/*
 * Turns a tokenized configuration entry into a virtual host action: the first token names the
 * action, matched ignoring case, the following tokens supply its arguments, and an absent or
 * unknown name throws AppException.
 */
package com.seltevia.Http2;

import com.seltevia.General.AppException;
import com.seltevia.General.StringParser;

/**
 * Creates virtual host actions based on tokenized input
 */
class VirtualHostActionFactory
{
	public static VirtualHostAction createVirtualHostAction(StringParser conf) throws AppException
	{
	  if (!conf.hasMoreTokens()) throw new AppException("No action defined");
	  String action = conf.nextToken();
	  if (action.equalsIgnoreCase("replaceURI"))
	  {
	    return new VirtualHostActionReplaceURI(conf.nextToken());
	  } else if (action.equalsIgnoreCase("setParam"))
	  {
	    // Java evaluates arguments left to right, so the first token becomes the parameter name
	    // and the second its value.
	    return new VirtualHostActionSetParam(conf.nextToken(), conf.nextToken());
	  } else if (action.equalsIgnoreCase("removeParam"))
	  {
	    return new VirtualHostActionRemoveParam(conf.nextToken());
	  } else if (action.equalsIgnoreCase("stop"))
	  {
	    return new VirtualHostActionStop();
	  } else throw new AppException("Unknown Virtual Host Action "+action);
	}
}
