package fip.utils.core.exception;

/**
 * Exceptions of type that really should not happen.
 */
public class FatalException extends RuntimeException {
    
    private static final long serialVersionUID = 4442916246324556840L;

    /**
     * @param message
     * @param cause
     */
    public FatalException(String message, Throwable cause) {
        // Unchecked, so it can be thrown from any method without being declared or caught.
        super(message, cause);
    }

    public FatalException() {
        super();
    }

    /**
     * @param message
     */
    public FatalException(String message) {
        super(message);
    }

}
