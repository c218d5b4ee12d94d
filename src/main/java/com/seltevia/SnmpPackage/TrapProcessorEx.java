/*
 * A TrapProcessor that also supplies the MIBs TrapParser decodes with.
 */
package com.seltevia.SnmpPackage;

import com.seltevia.MibAccess.MibFileCollection;

public interface TrapProcessorEx extends TrapProcessor
{
	MibFileCollection getMibs();
}
