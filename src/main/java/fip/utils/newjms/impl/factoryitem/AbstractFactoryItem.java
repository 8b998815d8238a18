package fip.utils.newjms.impl.factoryitem;

import javax.jms.Connection;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

import weblogic.jms.extensions.WLSession;

/**
 * Shared base for connection-owning factory items. It holds the server id that every wrapper
 * created by a subclass is tagged with.
 */
public abstract class AbstractFactoryItem implements IFactoryItem {

	protected String serverId;


	protected AbstractFactoryItem(String serverId) {

		this.serverId = serverId;

	}


	// ------------------------------
	// PROTECTED METHODS
	// ------------------------------


	protected void registerSessionExceptionListener(Session session, ExceptionListener exceptionListener) throws JMSException {

		try {
			// Only WebLogic sessions take a session-level exception listener. A null listener or
			// any other session type is left untouched.
			if ((exceptionListener != null) && (session instanceof WLSession)) {
				((WLSession) session).setExceptionListener(exceptionListener);
			}
		} catch (JMSException ex) {
			// JMS failures propagate so the caller can release the half-built session. Any other
			// throwable from the vendor call is ignored.
			throw ex;
		} catch (Throwable ex) {
		}

	}


	// ----- CLEANUP METHODS -----


	protected void cleanup(Connection conn) {

		// Each step is wrapped on its own, so one failure (including a null connection) never
		// skips the later steps.
		try {
			conn.stop();
		} catch (Exception ex) {
		}

		try {
			conn.setExceptionListener(null);
		} catch (Exception ex) {
		}

		try {
			conn.close();
		} catch (Exception ex) {
		}

	}


	/**
	 * Listeners are detached before closing, so no callback reaches a consumer or session that is
	 * being torn down.
	 */
	protected void cleanup(MessageConsumer consumer, Session session) {

		try {
			consumer.setMessageListener(null);
		} catch (Exception ex) {
		}

		try {
			session.setMessageListener(null);
		} catch (Exception ex) {
		}

		try {
			if (session instanceof WLSession) {
				((WLSession) session).setExceptionListener(null);
			}
		} catch (Throwable ex) {
		}

		try {
			consumer.close();
		} catch (Exception ex) {
		}

		try {
			session.close();
		} catch (Exception ex) {
		}

	}


	protected void cleanup(MessageProducer producer, Session session) {

		try {
			session.setMessageListener(null);
		} catch (Exception ex) {
		}

		try {
			if (session instanceof WLSession) {
				((WLSession) session).setExceptionListener(null);
			}
		} catch (Throwable ex) {
		}

		try {
			producer.close();
		} catch (Exception ex) {
		}

		try {
			session.close();
		} catch (Exception ex) {
		}

	}


	// ------------------------------
	// IMPLEMENTATION OF INTERFACE
	// ------------------------------


	@Override
	public String getServerId() {

		return serverId;

	}


}
