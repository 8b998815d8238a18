package fip.utils.core.exception;

/**
 * Exception thrown when an EJB can not be created.
 */
public class EJBCreationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * @param message the message of the exception
     * @param cause the cause of the exception
     */
    public EJBCreationException(String message, Throwable cause) {
        // Unchecked, so methods that look up or create an EJB need not declare it, and the cause
        // is kept for the stack trace.
        super(message, cause);
    }

}
