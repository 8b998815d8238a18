package fip.utils.core;

/**
 * A task that can be told from outside to stop.
 */
public interface Stoppable {
    /**
     * Stop execute current task;
     */
    void stop();
}
