// A stand-in for a storage system, which can't be had here: it is not one. It answers the
// XML API over HTTP on loopback with a few APIs on options kept in memory, for trying and
// testing the library, and as a proxy server (api-proxy) for the targets it is started with,
// each with options of its own. Start: java stubs/StorageSystem.java PORT [USER PASSWORD [TARGET...]]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StorageSystem {
    static final String PATH = "/servlets/netapp.servlets.admin.XMLrequest_filer";

    private final Map<String, String> options = new HashMap<>();
    // The options of each target reached as a proxy server.
    private final Map<String, Map<String, String>> targets = new HashMap<>();
    // The Basic authorization a request must carry, null when no login is asked.
    private final String authorization;

    static class Failed extends Exception {
        final int errno;

        Failed(int errno, String reason) {
            super(reason);
            this.errno = errno;
        }
    }

    private StorageSystem(String user, String password, String[] reached) {
        for(String target : reached)
            targets.put(target, new HashMap<>());
        authorization = user == null ? null : "Basic " + Base64.getEncoder().encodeToString(
                (user + ':' + password).getBytes(StandardCharsets.UTF_8));
    }

    /** Starts a stand-in on loopback at the given port (0: any free one); a null user asks no login. */
    public static HttpServer start(int port, String user, String password, String... targets) throws IOException {
        StorageSystem system = new StorageSystem(user, password, targets);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, system::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null,
                Arrays.copyOfRange(args, Math.min(3, args.length), args.length));
        System.out.println("Stand-in storage system on " + server.getAddress());
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        String line;
        // The header is compared as a whole string, so this stub refuses a scheme written as
        // "basic", whereas HTTP matches authentication scheme names without regard to case.
        if(authorization != null && !authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
            reply = line = "login refused";
        } else {
            try {
                Element api = child(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(exchange.getRequestBody()).getDocumentElement(), null);
                String name = api.getTagName();
                boolean proxied = name.equals("api-proxy");
                line = !proxied ? name : name + " target=" + text(api, "target")
                        + " api=" + text(child(api, "request"), "name") + " username=" + text(api, "username");
                String results;
                try {
                    results = "<results status='passed'>" + (proxied ? proxy(api) : run(options, name, api)) + "</results>";
                    line += ": passed";
                } catch(Failed f) {
                    results = "<results status='failed' errno='" + f.errno + "' reason='" + escape(f.getMessage()) + "'/>";
                    line += ": failed, errno " + f.errno + ", " + f.getMessage();
                }
                reply = "<netapp version='1.0' xmlns='http://www.netapp.com/filer/admin'>" + results + "</netapp>";
            } catch(Exception e) {
                status = 400;
                reply = line = "bad request: " + e;
            }
        }
        System.out.println(line);
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    // Runs an api-proxy's request on its target's options; returns the response, which tells if it failed.
    private String proxy(Element api) throws Failed {
        String target = text(api, "target");
        Element request = child(api, "request");
        Map<String, String> reached = targets.get(target);
        if(reached == null)
            throw new Failed(13114, "Target not reached: " + target);
        try {
            return "<response><status>passed</status><results>"
                    + run(reached, text(request, "name"), child(request, "args")) + "</results></response>";
        } catch(Failed f) {
            return "<response><status>failed</status><errno>" + f.errno + "</errno><reason>"
                    + escape(f.getMessage()) + "</reason></response>";
        }
    }

    // Runs an API on the options; returns the content of its results.
    private static String run(Map<String, String> options, String api, Element args) throws Failed {
        switch(api) {
        case "options-set":
            options.put(text(args, "name"), text(args, "value"));
            return "";
        case "options-get":
            String value = options.get(text(args, "name"));
            if(value == null)
                throw new Failed(13001, "No such option: " + text(args, "name"));
            return "<value>" + escape(value) + "</value>";
        default:
            throw new Failed(13005, "Unable to find API: " + api);
        }
    }

    // The first child element of parent with the given name (any name when null).
    private static Element child(Element parent, String name) {
        for(Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
            if(n instanceof Element && (name == null || n.getNodeName().equals(name)))
                return (Element)n;
        return null;
    }

    private static String text(Element parent, String name) {
        Element child = child(parent, name);
        return child == null ? null : child.getTextContent();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
    }
}
