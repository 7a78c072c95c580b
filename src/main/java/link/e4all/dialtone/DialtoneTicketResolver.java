/*
 * Placeholder until the Dialtone issue (#6): holds the one shared pending target, and resolves
 * nothing yet, so every host is joined the vanilla way.
 */
package link.e4all.dialtone;

public final class DialtoneTicketResolver {
    private static volatile PendingTarget pending;

    private DialtoneTicketResolver() {}

    public static final class PendingTarget {
        public final String ticket;
        public final boolean hasRelayFallback;

        public PendingTarget(String ticket, boolean hasRelayFallback) {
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
        return false;
    }

    public static PendingTarget resolve(String host, int port, boolean playerEnabled, String serviceUrl) {
        return null;
    }
}
