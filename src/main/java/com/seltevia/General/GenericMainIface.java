package com.seltevia.General;

import java.io.IOException;

/**
 * Module entry contract: thisMain does the work, and thisClose ends all of the module's activities
 * at once.
 */
public interface GenericMainIface
{
	/* Performs the main job of the module. Note: when this method
	 * returns, the class, which implements this interface, must be destroyed.
	 * The given command line arguments are provided to the module, if relevant.
	 */
	public void thisMain(String[] theArgs)
		throws IOException;

	/* This is a generic method to immediately end all activities of the module.
	 */
	public void thisClose();
}
