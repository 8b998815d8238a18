/*
 * Keeps one JNDI context for the given environment and creates it on the first lookup. Lookups are
 * serialized on a private monitor, so concurrent callers share that context until cleanup closes
 * it. The next lookup after cleanup then builds a fresh context.
 */
package fip.utils.newjms.impl;

import fip.utils.core.jndi.ContextFactory;
import fip.utils.core.jndi.JNDIEnvironmentProps;

import javax.naming.Context;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Convenience class for cleaner JNDI Context getting
 */
public class ServerContext {

	private static final Logger logger = LoggerFactory.getLogger(IJMSConstants.LOG_NAME);	
	
	private final Object monitor = new Object();
	private final JNDIEnvironmentProps envProps;

	private Context context = null;

	public ServerContext(JNDIEnvironmentProps envProps) {
		this.envProps = envProps;
	}

	public Object getObject(String jndiName) throws NamingException {
		return getObject(jndiName, "");
	}

	public Object getObject(String jndiName, String serverId) throws NamingException {
	
		// The server id is appended to the name with no separator: name "X" with server id "s1" is
		// looked up as "Xs1".
		final String personalName = jndiName + serverId;

		synchronized (monitor) {
			if (context == null) {				
				context = ContextFactory.createContext(envProps);
				logger.debug("New Context created for JMS objects lookup");
			}
			return context.lookup(personalName);
		}
	}

	public void cleanup() {
		synchronized (monitor) {
			// The context is closed and set to null while holding the monitor, so no lookup can
			// run against a closed context; the next getObject creates a new one.
			ContextFactory.closeContext(context);
			context = null;
		}
		
		logger.debug("Server context was cleaned up.");
	}

}
