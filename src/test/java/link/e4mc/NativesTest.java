/*
 * Jobs of the native loader: the stand-in iroh.jar served by the services stand-in is downloaded,
 * checked and loaded at start, reused from the cache, and refused when its hash is wrong.
 */
package link.e4mc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NativesTest {
    @TempDir
    Path dir;

    private Map<String, String> natives(String folder, String hash) throws Exception {
        Path files = Files.createDirectories(dir.resolve(folder));
        Files.copy(Path.of("../stubs/iroh/target/iroh.jar"), files.resolve("iroh.jar"));
        if (hash != null) Files.writeString(files.resolve("iroh.jar.sha256"), hash);
        return Map.of("dialtoneRelayMap", '"' + services.Main.start(0, files).get("dialtoneRelayMap") + '"');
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
        try (Game bob = Game.start(dir, "Bob", true, Map.of())) {
            bob.ask("/e4all doctor", "iroh native loaded: false");
            bob.await("  last native error: cannot fetch http://127.0.0.1:1/");
        }
    }
}
