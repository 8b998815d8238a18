/*
 * Decorates a processor so that delivery can be paused and later resumed. While suspended,
 * incoming messages are either dropped or buffered, depending on the flag given to suspend. resume
 * replays the buffered messages in arrival order and then lets new messages pass straight through.
 * The messages list serves as the lock for the flag changes, the buffer and the suspended check.
 */
package fip.utils.newjms.processing;

import java.util.ArrayList;
import java.util.List;

public class SuspendableProcessor implements IMessageProcessor {

    private final IMessageProcessor original;
    private final List<Entry> messages = new ArrayList<>();
    /**
     * Written only under the messages lock.
     */
    private volatile boolean isSuspended;
    /**
     * Read and written only under the messages lock, which is why it needs no volatile.
     */
    private boolean keepMessages;

    public SuspendableProcessor(IMessageProcessor original) {
        this(original, false);
    }

    public SuspendableProcessor(IMessageProcessor original, boolean isSuspended) {
        this.original = original;
        this.isSuspended = isSuspended;
    }

    /**
     * Clears the buffer, so calling suspend while already suspended discards any messages buffered
     * so far.
     */
    public void suspend(boolean keepMessages) {
        synchronized (messages) {
            isSuspended = true;
            messages.clear();
            this.keepMessages = keepMessages;
        }
    }

    public void resume() {
        synchronized (messages) {
            isSuspended = false;
            // The replay runs while holding the lock, so messages that arrive during it wait in
            // process and are delivered only after the buffered ones.
            for (Entry entry : messages) {
                original.process(entry.getMessage(), entry.getJmsTimestamp());
            }
            messages.clear();
        }
    }

    @Override
    public void process(IMessage message, long jmsTimestamp) {
        // the suspended check is synchronized with suspend and resume,
        // so a message arriving while resume runs in parallel is not skipped
        synchronized (messages) {
            if (isSuspended) {
                if (keepMessages) {
                    messages.add(new Entry(message, jmsTimestamp));
                }
                return;
            }
        }
        // Called outside the lock, so while not suspended, concurrent messages are processed in
        // parallel.
        original.process(message, jmsTimestamp);
    }

    private static class Entry {
        private final IMessage message;
        // milliseconds
        private final long jmsTimestamp;

        private Entry(IMessage message, long jmsTimestamp) {
            this.message = message;
            this.jmsTimestamp = jmsTimestamp;
        }

        private IMessage getMessage() {
            return message;
        }

        private long getJmsTimestamp() {
            return jmsTimestamp;
        }
    }
}
