/* Jobs of public hosting through the relay and broker of the services stand-in. */
package link.e4mc;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * hosting() starts the services and builds the host's settings from them, keeping their addresses
 * in relay for guests to dial; each test publishes Alice's world and joins by the announced domain
 * at the relay's game port. It covers stop and restart, a fixed relay with hidden domain and
 * whitelist, failure on an unreachable or untrusted relay, and keepalives past the relay's idle
 * timeout.
 */
class RelayTest {
    private static final String PUBLIC = "[CHAT] Your world is now public at ";

    @TempDir
    Path dir;
    private Map<String, String> relay;

    /**
     * trusted decides whether the JVM trust store is the relay's or empty; connects are capped at
     * 2000 ms, and the given pairs override these defaults.
     */
    private Map<String, String> hosting(boolean trusted, String... settings) throws Exception {
        relay = Game.services(dir.resolve("services"), null, trusted);
        return Game.settings(Map.of("hostEnabled", "true", "brokerUrl", Game.quoted(relay.get("brokerUrl")),
                "relayHost", "\"127.0.0.1\"", "relayPort", relay.get("relayPort"), "relayConnectTimeoutMs", "2000"), settings);
    }

    private Game guest(String name, String domain, String expected) throws Exception {
        Game guest = Game.start(dir, name, false, Map.of());
        guest.ask("connect " + domain + ":" + relay.get("relayGamePort"), expected);
        return guest;
    }

    @Test
    void aGuestJoinsByTheDomainAndTheSessionStopsAndRestarts() throws Exception {
        try (Game alice = Game.start(dir, "Alice", true, hosting(true))) {
            String domain = Game.domain(alice.ask("publish", PUBLIC));
            try (Game bob = guest("Bob", domain, "[GAME] joined")) {
                alice.await("Bob joined the game");
                bob.ask("/e4all", "Usage: /e4all");
                alice.ask("/e4all doctor", "  session state: STARTED");
                alice.await("  domain: " + domain);
                alice.ask("/e4all stop", "Closed the public session.");
                bob.await("[DISCONNECTED]");
            }
            alice.ask("/e4all stop", "The public session is already closed.");
            alice.ask("/e4all restart", "e4all: Restarting session...");
            // A restarted session announces a different domain.
            assertNotEquals(domain, Game.domain(alice.await(PUBLIC)));
        }
    }

    @Test
    void aFixedRelayWithAHiddenDomainAndTheWhitelist() throws Exception {
        try (Game alice = Game.start(dir, "Alice", true, hosting(true, "useBroker", "false", "hideDomainInChat", "true", "useWhiteList", "true"))) {
            // With hideDomainInChat the line ends in a click action, and Game.domain still takes
            // its last word with the "]" removed.
            String domain = Game.domain(alice.ask("publish", PUBLIC + "[click to view] [click: SUGGEST_COMMAND "));
            // The whitelist refuses Bob until the host adds him, after which the same address
            // joins.
            try (Game bob = guest("Bob", domain, "[DISCONNECTED] You are not white-listed on this server!")) {
                alice.ask("/whitelist add Bob", "Added bob");
                bob.ask("connect " + domain + ":" + relay.get("relayGamePort"), "[GAME] joined");
            }
        }
    }

    @Test
    void hostingFailsWithoutAReachableTrustedRelayAndIsOffWhenDisabled() throws Exception {
        // relayPort is set to a just-freed port with no listener, so hosting fails and the doctor
        // shows the failure.
        try (Game alice = Game.start(dir, "Alice", true, hosting(true, "useBroker", "false", "relayPort", "" + Game.freePort()))) {
            alice.ask("publish", "[CHAT] Public hosting failed: ");
            alice.ask("/e4all doctor", "  session failure: ");
        }
        // Untrusted: the trust store is empty, so hosting fails here as well.
        try (Game bob = Game.start(dir, "Bob", true, hosting(false))) {
            bob.ask("publish", "[CHAT] Public hosting failed: ");
        }
        // Carol keeps OFFLINE's hostEnabled false, so publish stays local with no session.
        try (Game carol = Game.start(dir, "Carol", true, Map.of())) {
            carol.ask("publish", "Local game hosted on port");
            carol.ask("/e4all doctor", "  session state: none");
        }
    }

    @Test
    void keepalivesHoldAnIdleSessionOpenPastTheRelaysIdleTimeout() throws Exception {
        // The relay drops idle sessions after 2 seconds here; keepalives every second must hold
        // Alice's session open through the 4-second sleep.
        System.setProperty("relay.idleSeconds", "2");
        try (Game alice = Game.start(dir, "Alice", true, hosting(true, "keepaliveIntervalSeconds", "1"))) {
            String domain = Game.domain(alice.ask("publish", PUBLIC));
            Thread.sleep(4000);
            try (Game bob = guest("Bob", domain, "[GAME] joined")) {
                alice.ask("/e4all doctor", "  session state: STARTED");
            }
        } finally {
            // Cleared even on failure, so later services use the default idle timeout.
            System.clearProperty("relay.idleSeconds");
        }
    }
}
