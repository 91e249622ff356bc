/*
 * Reports a malformed or incomplete response, built from a reason, a cause, or both.
 */
package netapp.manage;

public class NaProtocolException extends NaException {
    
    public NaProtocolException(String reason) {
        super(reason);
    }
    
    public NaProtocolException(String reason, Throwable cause) {
        super(reason, cause);
    }

    public NaProtocolException(Throwable cause) {
        super(cause);
    }    
    
}
