package com.seltevia.SnmpPackage;

import com.seltevia.MibAccess.MibFileCollection;

/**
 * Interface for message receivers that need the full details.
 */
public interface ExtendedReceiver
{
   /**
    * Callback associated with a Snmp Response.
    * @param requestId must match the request Id sent with the request msg.
    * @param errorStatus zero if no error, non-zero otherwise.
    * @param errorIndex index of the variable binding resulting in error.
    * @param vbl Asn1VarBindList return varbinds if any.
    * @param mibs MIB Collection directory context for vbl decoding.
    */
   public void answer(int requestId, int errorStatus, int errorIndex,
      Asn1VarBindList vbl, MibFileCollection mibs);
}
