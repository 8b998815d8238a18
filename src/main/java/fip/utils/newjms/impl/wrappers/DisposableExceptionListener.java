/*
 * Ensures a JMS exception listener reacts only to the first exception it is given: onException
 * sets a flag under a lock and passes just that first exception to the subclass's onExceptionImpl,
 * returning early on every later call.
 */
package fip.utils.newjms.impl.wrappers;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;

public abstract class DisposableExceptionListener implements ExceptionListener {

    protected final String serverId;

    protected DisposableExceptionListener(String serverId) {
        this.serverId = serverId;
    }

    private final Object monitor = new Object();
    private boolean isActivated = false;

    @Override
    public final void onException(JMSException ex) {
        synchronized (monitor) {
            if (isActivated) {
                return;
            }
            isActivated = true;
        }
        // The handler runs outside the lock, so later callers only wait for the flag check, not
        // for the handler.
        onExceptionImpl(ex);
    }

    public abstract void onExceptionImpl(JMSException ex);
}
