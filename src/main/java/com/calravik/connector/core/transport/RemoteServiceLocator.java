package com.calravik.connector.core.transport;

import fip.utils.core.serviceholder.ServerLookup;

import javax.naming.NamingException;

/**
 * Looks up the objects of the remote servers by their JNDI names; handed in by the caller of
 * {@link com.calravik.connector.core.jms.impl.JmsContextFactory#create}.
 */
public interface RemoteServiceLocator extends ServerLookup {

    <T> T lookup(String name) throws NamingException;
}
