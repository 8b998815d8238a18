package fip.utils.core.exception;

/**
 * Version of {@link FIPException} that uses an error code.
 */
public class ErrorCodeFIPException extends FIPException {
    
    private static final long serialVersionUID = -3124625071953403722L;
    /**
     * getErrorCode returns -1 when a constructor without an errorCode argument was used.
     */
    private int errorCode = -1;

    public ErrorCodeFIPException() {
        super();
    }

    /**
     * @param message
     */
    public ErrorCodeFIPException(String message) {
        super(message);
    }

    /**
     * @param errorCode
     */
    public ErrorCodeFIPException(int errorCode) {
        // Only the code is kept; super() runs implicitly, so no message or cause is passed up.
        this.errorCode = errorCode;
    }

    /**
     * @param message
     * @param errorCode
     */
    public ErrorCodeFIPException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * @param message
     * @param cause
     */
    public ErrorCodeFIPException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @param cause
     * @param errorCode
     */
    public ErrorCodeFIPException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    /**
     * @param message
     * @param cause
     * @param errorCode
     */
    public ErrorCodeFIPException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * @return the errorCode
     */
    public int getErrorCode() {
        return errorCode;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Throwable#toString()
     */
    @Override
    public String toString() {
        // Example: a code of 42 appends " [errorCode=42]" to whatever super.toString() yields.
        return super.toString() + " [errorCode=" + errorCode + "]";
    }
    
}
