package com.seltevia.SnmpPackage;

/**
 * Interface for message receivers.
 */
public interface Receiver
{
   /**
    * Callback associated with a Snmp Response.
    * @param requestId must match the request Id sent with the request msg.
    * @param errorStatus zero if no error, non-zero otherwise.
    * @param errorIndex index of the variable binding resulting in error.
    * @param vbl Asn1VarBindList return varbinds if any. 
    */
   public void answer(int requestId, int errorStatus, int errorIndex, Asn1VarBindList vbl);
}
