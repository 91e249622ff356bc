/*
 * Passes request XML and the stored hostname to a native method and returns its reply string. Call
 * setHostname before invoke, or the native call gets a null hostname.
 */
package netapp.manage;

import java.io.IOException;

/**
 * Sends API requests to the storage system through the native
 * "ntapadmin" library.
 */

class NaRPCTarget implements NaInvokable {
    
    static {
        // Runs once when the class loads; if the library is missing, loading fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("ntapadmin");
    }
    
    protected String _hostname;
    
    NaRPCTarget() {
    }
    
    private native static String rpcInvoke(String hostname, String request)
    throws IOException, NaAuthenticationException, NaProtocolException;

    public void setHostname(String hostname) {
        _hostname = hostname;
    }
    
    public String invoke(String request) throws IOException, NaAuthenticationException, NaProtocolException {
        return rpcInvoke(_hostname, request);
    }
}
