/*
 * SNMP exception with error code 99 and error index 0.
 */
package com.seltevia.SnmpPackage;

public class TimeoutException extends SnmpException
{
    public TimeoutException()
    {
        super( 99, 0 );
    }
}
