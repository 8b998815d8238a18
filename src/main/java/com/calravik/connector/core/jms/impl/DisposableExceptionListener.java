/*
 * Exception listener that passes only its first exception to onExceptionImpl and ignores later
 * ones.
 */
package com.calravik.connector.core.jms.impl;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;

public abstract class DisposableExceptionListener implements ExceptionListener
{
	protected final String serverId;
	private final Object monitor = new Object();
	private boolean isActivated = false;
	
	protected DisposableExceptionListener(String serverId)
	{
		this.serverId = serverId;
	}
	public final void onException(JMSException ex)
	{
		synchronized (monitor)
		{
			// Flag checked and set under the lock; the handler runs outside it, so later
			// concurrent calls return at once.
			if(isActivated)
			{
				return;
			}
			else
			{
				isActivated = true;
			}
		}	
		onExceptionImpl(ex);		
	}
	
	public abstract void onExceptionImpl(JMSException ex);
}
