/*
 * Tests NaServer end to end over loopback HTTP: against StorageSystem for setting and reading an
 * option, an unknown API and a refused login, and against the fixed-reply server of replying() for
 * bad replies. NaProxyServerTest also uses its static helpers to run the same checks through a
 * proxy.
 */
package netapp.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.StorageSystem;

public class NaServerTest {

    private HttpServer system;
    private NaServer server;

    @Before
    public void start() throws IOException {
        // Port 0 takes any free port, which connect reads back; the login matches the one the
        // system demands, so requests pass its Authorization check.
        system = StorageSystem.start(0, "root", "secret");
        server = connect(system);
        server.setAdminUser("root", "secret");
    }

    @After
    public void stop() {
        system.stop(0);
    }

    static NaServer connect(HttpServer system) {
        NaServer server = new NaServer(InetAddress.getLoopbackAddress());
        server.setPort(system.getAddress().getPort());
        return server;
    }

    static NaElement option(String api, String name, String value) {
        NaElement in = new NaElement(api);
        in.addNewChild("name", name);
        // A null value leaves out the value child, since options-get sends only the name.
        if(null != value)
            in.addNewChild("value", value);
        return in;
    }

    // The last request that a server made by replying() got.
    static volatile String lastRequest;

    // A server of the test's own that answers every request with the given status and body.
    static HttpServer replying(int status, String body) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            // The handler runs on the server's thread, and lastRequest is volatile so the test
            // thread sees what the handler stored.
            lastRequest = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        return http;
    }

    static void assertSetsAndGetsOption(NaServer server) throws Exception {
        server.invokeElem(option("options-set", "nfs.tcp.enable", "on"));
        // Reading back the value that was set shows that options-set took effect on the system,
        // not just that both calls returned.
        assertEquals("on", server.invokeElem(option("options-get", "nfs.tcp.enable", null)).getChildContent("value"));
    }

    @Test
    public void setsAndGetsOption() throws Exception {
        assertSetsAndGetsOption(server);
    }

    @Test
    public void setsAndGetsOptionOverRpc() throws Exception {
        // The ntapadmin stand-in reaches the storage system at NTAPADMIN_PORT, with no login.
        HttpServer rpcSystem = StorageSystem.start(Integer.parseInt(System.getenv("NTAPADMIN_PORT")), null, null);
        try {
            // invoke passes NaRPCTarget only the hostname, so no port or login set on this
            // NaServer would reach it, which is why the system here asks for no login.
            NaServer rpc = new NaServer(InetAddress.getLoopbackAddress());
            rpc.setTransport(NaServer.TRANSPORT_RPC);
            assertSetsAndGetsOption(rpc);
        } finally {
            rpcSystem.stop(0);
        }
    }

    // Calls an API the stand-in lacks; returns the failure, once its errno and reason are checked.
    static NaAPIFailedException assertUnknownApiFails(NaServer server) throws Exception {
        try {
            server.invokeElem(new NaElement("system-get-version"));
        } catch(NaAPIFailedException e) {
            // 13005 and the "Unable to find API" reason come from the failed results of the
            // system's reply, which invokeElem passes into the exception unchanged.
            assertEquals(13005, e.getErrno());
            assertEquals("Unable to find API: system-get-version", e.getReason());
            return e;
        }
        throw new AssertionError("the API did not fail");
    }

    @Test
    public void failedApiGivesErrnoAndReason() throws Exception {
        assertUnknownApiFails(server);
    }

    @Test(expected = NaAuthenticationException.class)
    public void wrongPasswordIsRefused() throws Exception {
        // The system compares the whole Basic header, so a wrong password gets a 401, which invoke
        // turns into NaAuthenticationException.
        server.setAdminUser("root", "wrong");
        server.invokeElem(new NaElement("options-get"));
    }

    @Test(expected = IOException.class)
    public void nothingListening() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once yields a port with nothing listening, so
        // the connection is refused and surfaces as an IOException.
        try(ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server.setPort(port);
        server.invokeElem(new NaElement("options-get"));
    }

    @Test
    public void badRepliesAreProtocolErrors() throws Exception {
        // Each case hits a different check in invokeElem: "not xml" fails parsing, "<netapp/>" has
        // no results child, and 500 is not HTTP OK.
        String[][] replies = { { "200", "not xml" }, { "200", "<netapp/>" }, { "500", "" } };
        for(String[] reply : replies) {
            HttpServer http = replying(Integer.parseInt(reply[0]), reply[1]);
            try {
                connect(http).invokeElem(new NaElement("options-get"));
                fail(reply[1]);
            } catch(NaProtocolException e) {
                // expected
            } finally {
                http.stop(0);
            }
        }
    }
}
