package netapp.manage;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;

/**
 * In certain configurations the host the API request is intended for can only be reached through 
 * a proxy server.
 */

 public class NaProxyServer extends NaServer {
    
    private String _target;
    private String _username;
    
    /**
     * Constructs a NaProxyServer for a specified host and target.
     *
     * @param host Host of the proxy server.
     * @param target Intended target of the proxy requests.
     */
    public NaProxyServer(InetAddress host, String target) {
        super(host);
        setProxyTarget(target);
    }
    
    /**
     * Constructs a NaProxyServer for a specified host and target.
     *
     * @param hostname IP address or hostname of the proxy server.
     * @param target Intended target of the proxy requests.
     */
    public NaProxyServer(String hostname, String target) throws UnknownHostException {
        this(InetAddress.getByName(hostname), target);
    }
    
    /**
     * Sets the intended target of proxy requests.
     *
     * @param target Intended target of the proxy requests.
     */
    public void setProxyTarget(String target) {
        if(null == target)
            throw new IllegalArgumentException("target cannot be null");
        _target = target;
    }
    /**
     * Sets the proxy username.
     *
     * @param username User name to login to the proxy server
     */
    public void setProxyUsername(String username) {
        _username = username;
    }
    
    public NaElement invokeElem(NaElement in) throws IOException, NaAuthenticationException, NaProxyFailedException, NaAPIFailedException, NaProtocolException {
        // The request is wrapped as api-proxy > target, optional username, request > name, args >
        // original children.
        NaElement proxy = new NaElement("api-proxy");
        proxy.addNewChild("target", _target);
        if(null != _username)
            proxy.addNewChild("username", _username);

        NaElement request = new NaElement("request");
        proxy.addChildElem(request);
        request.addNewChild("name", in.getName());
        
        List children = in.getChildren();
        if(0 != children.size()) {
            NaElement args = new NaElement("args");
            request.addChildElem(args);
            Iterator it = children.iterator();
            while(it.hasNext())
                args.addChildElem((NaElement)it.next());
        }
        
        NaElement result;
        try {
            // A failure of the proxy call itself is reported as NaProxyFailedException. A failure
            // of the proxied request is reported below as plain NaAPIFailedException. Because
            // NaProxyFailedException extends NaAPIFailedException, catching the base type catches
            // both.
            result = super.invokeElem(proxy);
        } catch(NaAPIFailedException e) {
            throw new NaProxyFailedException(e.getErrno(), e.getReason());
        }
        
        NaElement response = result.getChildByName("response");
        if(null == response)
            throw new NaProtocolException("Missing proxy reponse");
        
        // Anything other than exactly "passed" is treated as failure, including a missing status.
        if("passed".equals(response.getChildContent("status"))) {
            NaElement inner = response.getChildByName("results");
            if(null == inner)
                throw new NaProtocolException("Missing proxy results");
            
            return inner;
        } else  {
            // A present but empty errno child reads as "", passes this check, and is then rejected
            // as malformed.
            String errnoStr = response.getChildContent("errno");
            if(null == errnoStr)
                throw new NaProtocolException("Missing errno in proxy response");
            
            int errno;
            try {
                errno = Integer.parseInt(errnoStr);
            } catch(NumberFormatException e) {
                throw new NaProtocolException("Malformed errno code: " + errnoStr, e);
            }
            
            // An empty reason ("") is accepted.
            String reason = response.getChildContent("reason");
            if(null == reason)
                throw new NaProtocolException("Missing reason in proxy response");           
            
            throw new NaAPIFailedException(errno, reason);
        }
    }
    
}
