package netapp.manage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.xml.sax.SAXException;

/**
 * Sends API requests to a storage system and returns their results.
 */
public class NaServer implements NaInvokable {

    /** Sends requests over HTTP, the default. */
    public static final int TRANSPORT_HTTP = 0;

    /** Sends requests through the native "ntapadmin" library. */
    public static final int TRANSPORT_RPC = 1;

    /**
     * Must match the path the storage system serves; the tests' StorageSystem registers the same
     * path.
     */
    private static final String SERVLET = "/servlets/netapp.servlets.admin.XMLrequest_filer";

    /**
     * invokeElem wraps each request in HEADER and FOOTER, but invoke sends its argument as given,
     * so a caller of invoke must pass the whole document.
     */
    private static final String HEADER = "<?xml version='1.0' encoding='utf-8'?>"
            + "<netapp version='1.0' xmlns='http://www.netapp.com/filer/admin'>";

    private static final String FOOTER = "</netapp>";

    private String _hostname;
    /**
     * This port is used only by the HTTP transport; TRANSPORT_RPC passes on just the hostname.
     */
    private int _port = 80;
    // The HTTP Basic authorization of the login, null when none is set.
    private String _authorization;
    private int _transport = TRANSPORT_HTTP;

    /**
     * Constructs a NaServer for the given storage system.
     *
     * @param host Host of the storage system.
     */
    public NaServer(InetAddress host) {
        // The address text is kept, not the name, so a hostname is resolved only once. A failed
        // lookup shows in the String constructor as UnknownHostException.
        setHostname(host.getHostAddress());
    }

    /**
     * Constructs a NaServer for the given storage system.
     *
     * @param hostname IP address or hostname of the storage system.
     */
    public NaServer(String hostname) throws UnknownHostException {
        this(InetAddress.getByName(hostname));
    }

    public void setHostname(String hostname) {
        _hostname = hostname;
    }

    /**
     * Sets the port the storage system listens on, 80 when not set.
     */
    public void setPort(int port) {
        _port = port;
    }

    /**
     * Sets the login sent with each request.
     */
    public void setAdminUser(String user, String password) {
        // Built once here and sent unchanged with each request. User and password are joined with
        // ':' and encoded as UTF-8, so a ':' in the user name can't be told apart from the
        // separator.
        _authorization = "Basic " + Base64.getEncoder().encodeToString(
                (user + ':' + password).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sets how requests are sent: TRANSPORT_HTTP or TRANSPORT_RPC.
     */
    public void setTransport(int transport) {
        // Any value other than TRANSPORT_RPC sends requests over HTTP.
        _transport = transport;
    }

    public String invoke(String apiXML) throws IOException, NaAuthenticationException, NaProtocolException {
        // The RPC path gets neither the port nor the login set on this object.
        if(TRANSPORT_RPC == _transport) {
            NaRPCTarget target = new NaRPCTarget();
            target.setHostname(_hostname);
            return target.invoke(apiXML);
        }

        HttpURLConnection conn = (HttpURLConnection)new URL("http", _hostname, _port, SERVLET).openConnection();
        conn.setRequestMethod("POST");
        // Needed before getOutputStream, which otherwise throws.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "text/xml");
        if(null != _authorization)
            conn.setRequestProperty("Authorization", _authorization);

        try(OutputStream out = conn.getOutputStream()) {
            out.write(apiXML.getBytes(StandardCharsets.UTF_8));
        }

        // Reading the status sends the request. A refused connection surfaces here or at
        // getOutputStream as an IOException, not as a protocol error.
        int status = conn.getResponseCode();
        if(HttpURLConnection.HTTP_UNAUTHORIZED == status)
            throw new NaAuthenticationException("Authorization failed");
        if(HttpURLConnection.HTTP_OK != status)
            throw new NaProtocolException("HTTP error " + status + ": " + conn.getResponseMessage());

        try(InputStream in = conn.getInputStream()) {
            // The reply is decoded as UTF-8, whatever charset the response names.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Sends the given API request and returns its results element.
     *
     * @throws NaAPIFailedException - If the storage system reports that the API failed.
     */
    public NaElement invokeElem(NaElement in) throws IOException, NaAuthenticationException, NaAPIFailedException, NaProtocolException {
        NaElement reply;
        try {
            // A reply that isn't XML becomes a NaProtocolException; I/O failures pass through
            // unchanged.
            reply = NaParser.parseTree(new StringReader(invoke(HEADER + in.toString() + FOOTER)));
        } catch(SAXException e) {
            throw new NaProtocolException("Malformed reply", e);
        }

        // A reply without a results element, such as an empty <netapp/>, is a protocol error, not
        // an API failure.
        NaElement results = reply.getChildByName("results");
        if(null == results)
            throw new NaProtocolException("Missing results");

        // The storage system's own errno and reason are carried in the exception.
        if(!results.resultsStatus())
            throw new NaAPIFailedException(results.resultsErrno(), results.resultsReason());

        return results;
    }
}
