/* Jobs of peer-to-peer joins by ticket, short code or domain, their fallbacks, and voice links. */
package link.e4mc;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.*;

import java.net.*;
import java.nio.file.Path;
import java.util.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test runs game instances through Game on a temporary directory, drives their consoles with
 * ask and checks printed lines. It covers joins by ticket, short code and domain, the relay
 * fallback when the direct path fails, the settings and unloaded native that close that path, and
 * the voice link across leaving and retrying.
 */
class DialtoneTest {
    private static final String PUBLIC = "Your world is now public at ", LINKED = "Your voice link to the host is up.";
    @TempDir
    Path dir;
    /**
     * Set only by host(), so settings() must not run before it; each try block starts the host
     * first for that reason.
     */
    private Map<String, String> services;

    /**
     * Copies the relay map and invite service URL from services as quoted TOML strings, then lets
     * the given pairs override them.
     */
    private Map<String, String> settings(String... pairs) {
        return Game.settings(Map.of("dialtoneRelayMap", Game.quoted(services.get("dialtoneRelayMap")),
                "inviteCodeServiceUrl", Game.quoted(services.get("inviteCodeServiceUrl"))), pairs);
    }

    private Game host() throws Exception {
        services = Game.services(dir.resolve("services"), null, true);
        return Game.start(dir, "Alice", true, settings("hostEnabled", "true", "brokerUrl", Game.quoted(services.get("brokerUrl"))));
    }

    /**
     * The invite service's body for a domain, read as ISO-8859-1, is used as the join ticket.
     */
    private String ticket(String domain) throws Exception {
        return new String(new URL(services.get("inviteCodeServiceUrl") + "/" + domain).openStream().readAllBytes(), ISO_8859_1);
    }

    @Test
    void ticketsAndShortCodesJoinPeerToPeer() throws Exception {
        try (Game alice = host(); Game bob = Game.start(dir, "Bob", false, settings())) {
            // The short code is the domain's first nine characters, e.g. "abcd-1234.relay.test"
            // gives "abcd-1234".
            String domain = Game.domain(alice.ask("publish", PUBLIC)), code = domain.substring(0, 9);
            alice.ask("/e4all doctor", "  p2p active: true");
            String joined = bob.ask("connect " + ticket(domain), "[GAME] joined");
            // The joined line itself must name neither encryption nor compression.
            assertFalse(joined.contains("crypt") || joined.contains("compress"), joined);
            alice.ask("/e4all conninfo Bob", "dialtone: iroh stand-in link to ");
            bob.ask("disconnect", "[DISCONNECTED]");
            assertFalse(bob.ask("connect " + code, "[GAME] joined").contains("crypt"));
            bob.ask("ping " + code, "[PING] " + code + ": Alice - World (2 online)");
            bob.ask("connect abcd-0000", "Could not resolve invite code or P2P address: abcd-0000");
        }
    }

    @Test
    void guestsWhoJoinPeerToPeerLinkVoiceUntilTheyLeaveUnlessTheyTurnItOff() throws Exception {
        try (Game alice = host(); Game bob = Game.start(dir, "Bob", false, settings())) {
            String ticket = ticket(Game.domain(alice.ask("publish", PUBLIC)));
            bob.ask("connect " + ticket, LINKED);
            alice.ask("/e4all conninfo Bob", "voice=P2P");
            alice.ask("/e4all doctor", "  active voice P2P streams: 1");
            bob.send("disconnect");
            alice.await("Bob left the game");
            // Polls doctor up to 100 times, 100 ms apart (about 10 seconds), until the stream
            // count line ends in " 0" after Bob leaves.
            for (int i = 0; !alice.ask("/e4all doctor", "streams: ").endsWith(" 0"); i++) {
                assertTrue(i < 100);
                Thread.sleep(100);
            }
            alice.ask("/e4all voice retry", "There are no guests to offer a voice link to.");
            bob.ask("connect " + ticket, LINKED);
            alice.ask("/e4all voice", "Usage: /e4all voice retry [player]");
            alice.ask("/e4all voice retry Alice", "There is no voice link to retry for the host.");
            alice.ask("/e4all voice retry Bob", "Offering voice links to the guests again.");
            bob.ask("/e4all voice retry", "Retrying your voice link.");
            // Carol turns voiceP2PEnabled off; the host's retry still answers, yet her connection
            // shows no voice.
            try (Game carol = Game.start(dir, "Carol", false, settings("voiceP2PEnabled", "false"))) {
                carol.ask("connect " + ticket, "[GAME] joined");
                alice.ask("/e4all voice retry", "Offering voice links to the guests again.");
                alice.ask("/e4all conninfo Carol", "voice=none");
            }
        }
    }

    @Test
    void noVoiceOffersWithoutDialtoneHosting() throws Exception {
        try (Game alice = Game.start(dir, "Alice", true, Map.of("dialtoneHostEnabled", "false")); Game bob = Game.start(dir, "Bob", false, Map.of())) {
            bob.ask("connect 127.0.0.1:" + alice.ask("publish", "Local game hosted on port ").split("port ")[1], "[GAME] joined");
            alice.ask("/e4all voice retry", "There are no guests to offer a voice link to.");
        }
    }

    @Test
    void domainsFallBackToTheRelayAndTheSettingsAndNativeGateTheDirectPath() throws Exception {
        try (Game alice = host()) {
            String domain = Game.domain(alice.ask("publish", PUBLIC)), ticket = ticket(domain);
            String address = domain + ":" + services.get("relayGamePort");
            // The ticket after its four-character prefix is hex; the first space-separated word of
            // its decoded text is the node id.
            String node = new String(HexFormat.of().parseHex(ticket.substring(4)), ISO_8859_1).split(" ")[0];
            HttpURLConnection put = (HttpURLConnection) new URL(services.get("inviteCodeServiceUrl").replace("invite", "nodes/" + node)).openConnection();
            put.setRequestMethod("PUT");
            put.setDoOutput(true);
            put.getOutputStream().write("127.0.0.1:1".getBytes(ISO_8859_1));
            // Reading the response code sends the PUT and waits for it before Bob connects.
            put.getResponseCode();
            try (Game bob = Game.start(dir, "Bob", false, settings())) {
                bob.ask("connect " + address, "Direct connection unavailable - joining through the relay instead.");
                bob.await("[GAME] joined");
                bob.ask("ping " + address, ": Alice - World");
            }
            // Carol's relay map points at port 1, so the native never loads: the domain still
            // joins through the relay while the ticket is refused.
            try (Game carol = Game.start(dir, "Carol", false, settings("dialtoneRelayMap", "\"http://127.0.0.1:1/relaymap.json\""))) {
                carol.ask("connect " + address, "P2P native library could not be loaded");
                carol.await("[GAME] joined");
                carol.ask("connect " + ticket, "[DISCONNECTED] Failed to connect to the server: e4all P2P native library failed to load");
            }
            // With dialtonePlayerEnabled off a ticket is not resolved at all, but the domain
            // joins.
            try (Game dave = Game.start(dir, "Dave", false, settings("dialtonePlayerEnabled", "false"))) {
                dave.ask("connect " + ticket, "Could not resolve invite code or P2P address: " + ticket);
                dave.ask("connect " + address, "[GAME] joined");
            }
        }
    }
}
