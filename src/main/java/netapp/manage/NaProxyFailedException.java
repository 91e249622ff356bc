package netapp.manage;

/**
 * Thrown whenever processing of an API request fails and the request 
 * was sent and processed through a proxy server.
 */

public class NaProxyFailedException extends NaAPIFailedException {
    
    /**
     * NaProxyServer rethrows failures of the outer proxy call as this type.
     */
    public NaProxyFailedException(int errno, String reason) {
        super(errno, reason);
    }    
}
