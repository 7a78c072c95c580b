/* The resolver's rule for IP literals, against an invite service that knows a ticket for every name. */
package link.e4mc;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import link.e4all.dialtone.DialtoneTicketResolver;

import org.junit.jupiter.api.Test;

/**
 * Serves "node01" for any path on a local HTTP server, then checks resolve returns it for a domain
 * and null for 127.0.0.1.
 */
class DialtoneTicketResolverTest {
    @Test
    void domainsAreLookedUpButIpLiteralsAreNot() throws Exception {
        HttpServer invites = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        invites.createContext("/", x -> {
            // Six is the byte length of "node01", sent as a fixed Content-Length.
            x.sendResponseHeaders(200, 6);
            x.getResponseBody().write("node01".getBytes());
            x.close();
        });
        invites.start();
        String url = "http://127.0.0.1:" + invites.getAddress().getPort();
        assertEquals("node01", DialtoneTicketResolver.resolve("abcd-1234.relay.test", 25565, true, url).ticket);
        // The null comes from the literal check, since the server would answer any path.
        assertNull(DialtoneTicketResolver.resolve("127.0.0.1", 25565, true, url));
        invites.stop(0);
    }
}
