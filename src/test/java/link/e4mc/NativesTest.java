/* Jobs of the native loader, with the iroh.jar that the services stand-in serves. */
package link.e4mc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.*;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Alice's first start downloads the native from the relay map's server, checks it and loads it,
 * and the doctor lists its hash, cache folder, family and platform; a second start in the same
 * directory takes it from the cache. A wrong expected hash, or no reachable server, leaves it
 * unloaded, with the error shown by the doctor.
 */
class NativesTest {
    @TempDir
    Path dir;

    /**
     * When a hash is given it is written beside the jar as the expected SHA-256 before the
     * services start.
     */
    private Map<String, String> natives(String folder, String hash) throws Exception {
        return Map.of("dialtoneRelayMap", Game.quoted(Game.services(dir.resolve(folder), hash, true).get("dialtoneRelayMap")));
    }

    @Test
    void theNativeIsDownloadedVerifiedLoadedAndThenTakenFromTheCache() throws Exception {
        Map<String, String> settings = natives("services", null);
        try (Game alice = Game.start(dir, "Alice", true, settings)) {
            alice.await("[CHAT] e4all: downloading P2P native");
            alice.await("[CHAT] e4all: P2P native loaded");
            alice.ask("/e4all doctor", "iroh native loaded: true");
            alice.await("  native hashes: downloaded iroh.jar matches ");
            assertTrue(Files.exists(Path.of(alice.await("  cache: ").substring("  cache: ".length())).resolve("iroh.jar")));
            alice.await("  native family: linux-");
            alice.await("  platform: Linux ");
        }
        try (Game alice = Game.start(dir, "Alice", true, settings)) {
            alice.await("[CHAT] e4all: using cached P2P native");
            alice.await("[CHAT] e4all: P2P native loaded");
        }
    }

    @Test
    void aWrongHashOrAnUnreachableServerLeavesTheNativeUnloaded() throws Exception {
        try (Game alice = Game.start(dir, "Alice", true, natives("bad", "00"))) {
            alice.ask("/e4all doctor", "iroh native loaded: false");
            alice.await("  last native error: iroh.jar hash mismatch: expected 00, got ");
        }
        // Bob has only the OFFLINE settings, whose relay map is on port 1, so the fetch fails.
        try (Game bob = Game.start(dir, "Bob", true, Map.of())) {
            bob.ask("/e4all doctor", "iroh native loaded: false");
            bob.await("  last native error: cannot fetch http://127.0.0.1:1/");
        }
    }
}
