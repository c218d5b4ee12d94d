package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;
import com.seltevia.General.Buffer;
import com.seltevia.General.ObjectQueueProcessor;
import com.seltevia.MibAccess.MibFileCollection;

public class TrapParser extends ObjectQueueProcessor
{
	private TrapProcessor m_processor = null;
	private MibFileCollection m_mibs = null;

	protected void processObject(Object obj)
	{
		// Messages arriving after close, nulls and non-TrapMessage objects are dropped silently.
		if(m_closed || obj == null ||
			!( obj instanceof TrapMessage ) )
		{
			return;
		}

		TrapMessage msg = (TrapMessage)obj;

		// The processor is taken from m_token on the first message. MIBs are used only if it is a
		// TrapProcessorEx, otherwise null.
		if(m_processor == null)
		{
			m_processor = (TrapProcessor)m_token;
			if(m_processor instanceof TrapProcessorEx)
			{
				m_mibs = ((TrapProcessorEx)m_processor).getMibs();
			}
		}

    	Asn1GeneralMessage message = new Asn1GeneralMessage(m_mibs);
    	try {
    		//Convert packet to a Buffer, and parse it

    		//	Grab buffer reference
    		byte[] bytes = msg.getData();
    		//	Load up buffer
    		Buffer buffer = new Buffer(bytes.length);
    		buffer.writeBuffer(bytes);
			//	Check the leading sequence tag
    		if( buffer.readByte() != 48 )
    		{
    	    	throw new AppException("not a SNMP packet (must start with 0x30).");
			}
    		// Parsing starts after the leading tag byte (48 is 0x30) read just above.
    		message.readObjectContents(buffer);
    	} catch( AppException e ) {
    		System.err.println(
    			"TrapParser decoding packet: "+e );
    		return;
    	}
    	//	Make sure it is a trap, or an inform request
    	//
    	//	If it is an inform request, we have to acknowledge it immediately
    	Asn1GeneralPdu pdu = message.getPdu();
    	if(pdu == null)
    	{
    	    System.err.println(
    	        "TrapParser decoding packet: pdu is null");
			return;
    	}
		else if(!( pdu instanceof TrapPdu ))
		{
    	    System.err.println(
    	        "TrapParser decoding packet: not a trap pdu");
			return;
		}

		// Informs are acknowledged before the callback, with the same request id and varbinds. If
		// the reply fails, the callback is skipped.
		if(pdu instanceof Asn1InformRequestPdu)
		{
		    Asn1InformRequestPdu infPdu = (Asn1InformRequestPdu)pdu;
		    Asn1GetRespPdu getRespPdu = new Asn1GetRespPdu(
		        infPdu.getRequestId(),  // for correlation (REQUIRED)
		        infPdu.getVarBindList(),
		        null
		         );
			Asn1Message respMsg = new Asn1Message(
			                2,
				            message.getCommunity().toString(),
				            getRespPdu);
			try {
				msg.sendResponse(respMsg);
			} catch( AppException e ) {
	    	    System.err.println(
	    	        "TrapParser responding: "+e);
	    		return;
			}

		}

		// Process trap PDU (may be inside inform request)
		// Check to see if we were closed
		if(m_closed)
		{
			return;
		}

		// Exceptions from the callback are printed and not passed on.
		try {
            if( msg instanceof TcpTrapMessage )
            {
                // Note that these events can be traps or informs.
                // Inform requests have already been acknowledged at this point
                m_processor.trapTcp(msg.getAddress(), msg.getPort(),
                    message.getCommunity().toString(),
                    (TrapPdu)pdu
                    );            
            }
            else
            {
                // Note that these events can be traps or informs.
                // Inform requests have already been acknowledged at this point
                m_processor.trap(msg.getAddress(), msg.getPort(),
                    message.getCommunity().toString(),
                    (TrapPdu)pdu
                    );
            }
		} catch(Exception e) {
			e.printStackTrace(System.err);
		}
	}
}
