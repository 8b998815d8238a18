/*
 * Callbacks for reacting to a server's connection closing and to a new server entry being
 * available, plus a shared set of lifecycle states.
 */
package com.calravik.connector.core.jms.impl;

import com.calravik.connector.core.jms.JmsServerEntry;

import javax.jms.JMSException;
import javax.naming.NamingException;

public interface IRecoverable
{
	public enum State
	{
		FINISHED, ACTIVE, CLOSING_CONNECTION, WAITING_FOR_CONNECTION, ACTIVATING;
	}

	public void onConnectionClosed(String serverId);
	public void onConnectionEstablished(final JmsServerEntry serverEntry) throws JMSException, NamingException;
}
