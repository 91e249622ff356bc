package netapp.manage;

/**
 * The NetApp ManageabilitySDK uses subclasses of the Exception class to 
 * indicate exception conditions during a NetApp Storage System API call
 * that can be recoverable through user interaction.  
 */
public class NaException extends Exception {
    
    /**
     * Creates a new instance of the NaException class with the specified
     * reason.
     */
    public NaException(String reason) {
        super(reason);
    }
    
    /**
     * Creates a new instance of the NaException class with the specified
     * reason and cause.
     */
    public NaException(String reason, Throwable cause) {
        super(reason, cause);
    }    
    
    /**
     * With only a cause, the message is taken from the cause as Throwable(Throwable) provides, or
     * is null.
     */
    public NaException(Throwable cause) {
        super(cause);
    }    
}
