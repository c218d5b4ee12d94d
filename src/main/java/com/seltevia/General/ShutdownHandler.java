/*
 * Holds one lazily created shared instance with a list of Shutdownable listeners. shutdown calls
 * each listener's onShutdown in registration order, and once that finishes, later calls do
 * nothing. If register was never called, no instance exists and shutdown returns at once.
 */
package com.seltevia.General;

import java.util.Enumeration;
import java.util.Vector;

public class ShutdownHandler
{
	public static void shutdown()
	{
		if ( m_this == null )
			return;
		
		m_this.shutdownPrivate();
	}
	
	private synchronized void shutdownPrivate()
	{
		if ( m_shutdownCalled )
			return;
		
		Enumeration elements = m_shutdownables.elements();
		while ( elements.hasMoreElements() )
		{
			Shutdownable next = (Shutdownable) elements.nextElement();
			next.onShutdown();
		}
		
		// The flag is set after the loop, so if a listener throws, it stays false and a later
		// shutdown starts again from the first listener.
		m_shutdownCalled = true;
	}
	
	public static void register( Shutdownable listener )
	{
		// Creates the shared instance on first use.
		get();
		
		if ( m_this != null )
		{
			m_this.registerPrivate( listener );
		}
	}
	
	private synchronized void registerPrivate( Shutdownable listener )
	{
		m_shutdownables.addElement( listener );
	}
	
	private static volatile ShutdownHandler m_this = null;
	
	private boolean m_shutdownCalled = false;
	private Vector m_shutdownables = new Vector();
	
	private static ShutdownHandler get()
	{
		if ( m_this == null )
		{
			try
			{
				Class cls = Class.forName( "com.seltevia.General.ShutdownHandler" );
				// Double-checked locking on the class object. m_this is volatile, so other threads
				// see the fully built instance.
				synchronized( cls )
				{
					if ( m_this == null )
					{
						m_this = new ShutdownHandler();
					}
				}
			}
			catch ( ClassNotFoundException e )
			{
			}
		}
		return m_this;
	}
	
	private ShutdownHandler()
	{
	}
	
}
