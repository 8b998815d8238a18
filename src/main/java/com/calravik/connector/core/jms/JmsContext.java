/*
 * Extends server lookup with a factory that creates a JmsServerEntry per server id, plus a cleanup
 * hook.
 */
package com.calravik.connector.core.jms;

import fip.utils.core.serviceholder.ServerLookup;

import java.util.concurrent.ExecutorService;

public interface JmsContext extends ServerLookup {
    JmsServerEntry create(String serverId, String username, ExecutorService socketCloseService);

	void cleanup();
}
