package netapp.manage;

import java.io.IOException;

/**
 *
 * This is the base interface definition for all classes 
 * that interact with the storage system.
 **/

interface NaInvokable {
    
    /**
     * Sets the host for later invoke calls; NaRPCTarget stores it unchecked for each call.
     */
    public void setHostname(String hostname);
    
    /**
     * Connects to the storage system, sends the specified API xml, and returns the corresponding
     * result xml as a string.
     */
    public String invoke(String apiXML) throws IOException, NaAuthenticationException, NaProtocolException;
}
