/*
 * Declares the two callbacks a client object receives when its server connection drops and when it
 * comes back. LocalTransmissionFactory calls onConnectionClosed and then onConnectionEstablished
 * on each registered client whenever it reconnects.
 */
package fip.utils.newjms.impl;

import fip.utils.newjms.impl.factoryitem.IFactoryItem;

import javax.jms.JMSException;
import javax.naming.NamingException;

/**
 * Interface for objects, needed for recovering functionality (including reliable for client)
 */
public interface IRecoverable {
		
	public static final int FINISHED = 10;
	public static final int ACTIVE = 20;
	public static final int WAITING_FOR_CONNECTION = 30;	
	
	/**
	 * Receives the current topic and queue factory items for the given server; a JMSException or
	 * NamingException here counts as one failed reconnect attempt.
	 */
	public void onConnectionEstablished(String serverId, IFactoryItem topicFactoryItem, IFactoryItem queueFactoryItem)
			throws JMSException, NamingException;

	public void onConnectionClosed(String serverId);
		
}
