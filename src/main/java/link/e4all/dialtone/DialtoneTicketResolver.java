/*
 * Resolves a typed host to a Dialtone ticket (with relay fallback for domains) for connectToServer.
 */
package link.e4all.dialtone;

import java.net.URI;
import java.net.http.*;
import java.time.Duration;
import java.util.regex.Pattern;

import link.e4mc.E4mcClient;

public final class DialtoneTicketResolver {
    /**
     * Both patterns are tested with matches(), so the whole host must fit. TICKET is "node"
     * followed by one or more lower-case hex pairs; CODE looks like abcd-1234.
     */
    private static final Pattern TICKET = Pattern.compile("node(?:[0-9a-f]{2})+"), CODE = Pattern.compile("[a-z]{4}-[0-9]{4}");
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * Passed from whoever resolves to the connection code; consumePendingTarget makes each target
     * single-use.
     */
    private static volatile PendingTarget pending;

    public static final class PendingTarget {
        public final String ticket;
        /**
         * True only for a domain looked up through the service, so that a failed direct join can
         * fall back to the relay.
         */
        public final boolean hasRelayFallback;

        PendingTarget(String ticket, boolean hasRelayFallback) {
            this.ticket = ticket;
            this.hasRelayFallback = hasRelayFallback;
        }
    }

    public static void setPendingTarget(PendingTarget target) {
        pending = target;
    }

    public static PendingTarget consumePendingTarget() {
        PendingTarget target = pending;
        pending = null;
        return target;
    }

    public static void clearPendingTarget() {
        pending = null;
    }

    public static boolean isDirectTicketOrShortCode(String host) {
        return TICKET.matcher(host).matches() || CODE.matcher(host).matches();
    }

    /**
     * The order of checks decides the result. Disabled gives null, a literal ticket needs no
     * lookup, an IP literal is never looked up, and codes and domains ask the service. The port is
     * not used.
     */
    public static PendingTarget resolve(String host, int port, boolean playerEnabled, String serviceUrl) {
        if (!playerEnabled) return null;
        if (TICKET.matcher(host).matches()) return new PendingTarget(host, false);
        boolean code = CODE.matcher(host).matches();
        if (!code && host.matches("[\\d.]*|.*:.*")) return null; // an IP literal
        String ticket = get(serviceUrl + "/" + host);
        // The service's body is trimmed and used as the ticket. A code gets no relay fallback, but
        // a domain does.
        return ticket == null ? null : new PendingTarget(ticket.trim(), !code);
    }

    /**
     * Blocks for at most 5 s. Any exception or a non-200 status gives null, logged only at debug.
     * DialtoneRelayMap uses this method too.
     */
    static String get(String url) {
        try {
            var r = HTTP.send(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(5)).build(), HttpResponse.BodyHandlers.ofString());
            return r.statusCode() == 200 ? r.body() : null;
        } catch (Exception e) {
            E4mcClient.LOGGER.debug("e4all: GET {} failed: {}", url, e);
            return null;
        }
    }
}
