/*
 * Carries a failed API call's errno and reason text, which the getters return separately.
 */
package netapp.manage;

public class NaAPIFailedException extends NaException {
    
    private int _errno;
    private String _reason;
    
    public NaAPIFailedException(int errno, String reason) {
        // The message joins both, e.g. reason "busy" with errno 5 gives "busy (errno=5)".
        super(reason + " (errno=" + errno + ')');
        _errno = errno;
        _reason = reason;
    }
    
    public int getErrno() { return _errno; }    
    public String getReason() { return _reason; }    
}
