package netapp.manage;

/**
 * The NetApp ManageabilitySDK uses subclasses of the Error class to 
 * indicate unrecoverable conditions during a NetApp Storage System API call
 * that cannot be fixed through user intervention.
 */
public class NaError extends Error {
    
    /**
     * Creates a new instance of the NaError class with the specified reason.
     */
    public NaError(String reason) {
        super(reason);
    }
    
    /**
     * Creates a new instance of the NaError class with the specified reason
     * and cause.
     */
    public NaError(String reason, Throwable cause) {
        super(reason, cause);
    }

    /**
     * The message comes from the cause, as Throwable(Throwable) provides, when no reason is given.
     */
    public NaError(Throwable cause) {
        super(cause);
    }
    
}
