/*
 * Signals an authentication failure and carries only a reason message.
 */
package netapp.manage;

public class NaAuthenticationException extends NaException {
    
    public NaAuthenticationException(String reason) {
        super(reason);
    }
    
}
