/*
 * Checked exception whose four constructors mirror those of Exception, taking a message, a cause,
 * both or neither.
 */
package fip.utils.core.exception;

/**
 * Base checked exception of the FIP services.
 */
public class FIPException extends Exception {

    private static final long serialVersionUID = 1L;

    public FIPException() {
        super();
    }

    public FIPException(String message) {
        super(message);
    }

    public FIPException(String message, Throwable cause) {
        super(message, cause);
    }

    public FIPException(Throwable cause) {
        super(cause);
    }
}
