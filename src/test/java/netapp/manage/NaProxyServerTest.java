/*
 * Runs NaProxyServer against StorageSystem, which reaches the single target "filer1", and reuses
 * NaServerTest's checks so that proxied calls meet the same expectations as direct ones; it also
 * checks which exception reports a failure of the proxy call and which reports a failure of the
 * API on the target.
 */
package netapp.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.StorageSystem;

public class NaProxyServerTest {

    private HttpServer system;
    private NaProxyServer proxy;

    @Before
    public void start() throws IOException {
        // A fresh system is started for each test on a free port, so options set by one test never
        // reach another.
        system = StorageSystem.start(0, "root", "secret", "filer1");
        proxy = proxyTo(system, "filer1");
    }

    @After
    public void stop() {
        system.stop(0);
    }

    private static NaProxyServer proxyTo(HttpServer system, String target) {
        NaProxyServer proxy = new NaProxyServer(InetAddress.getLoopbackAddress(), target);
        proxy.setPort(system.getAddress().getPort());
        proxy.setAdminUser("root", "secret");
        return proxy;
    }

    @Test
    public void setsAndGetsOptionOfTarget() throws Exception {
        NaServerTest.assertSetsAndGetsOption(proxy);
    }

    @Test
    public void failuresTellWhereTheyHappened() throws Exception {
        // The unknown API fails on the reached target, so it must be a plain NaAPIFailedException;
        // with an unreached target the proxy call itself fails, and that must be a
        // NaProxyFailedException.
        assertFalse(NaServerTest.assertUnknownApiFails(proxy) instanceof NaProxyFailedException);
        proxy.setProxyTarget("nowhere");
        try {
            proxy.invokeElem(new NaElement("system-get-version"));
            fail();
        } catch(NaProxyFailedException e) {
            // expected
        }
    }

    @Test
    public void namesUserAndNeedsResponse() throws Exception {
        // Passed results with no response inside must be rejected, yet the captured request must
        // still name the target and then the user.
        HttpServer http = NaServerTest.replying(200, "<netapp><results status='passed'/></netapp>");
        try {
            NaProxyServer proxy = proxyTo(http, "filer1");
            proxy.setProxyUsername("admin");
            proxy.invokeElem(new NaElement("options-get"));
            fail();
        } catch(NaProtocolException e) {
            assertTrue(NaServerTest.lastRequest, NaServerTest.lastRequest.contains("<target>filer1</target><username>admin</username>"));
        } finally {
            http.stop(0);
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesNullTarget() {
        proxy.setProxyTarget(null);
    }
}
