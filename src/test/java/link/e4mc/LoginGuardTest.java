/* Jobs of the offline-mode login guards and the UUID fixer, with the profile lookup of the services stand-in. */
package link.e4mc;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.nio.file.*;
import java.util.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The host Alice sets her mode with /e4all offline and publishes on a free port; guests start
 * under a separate guests directory, and each join expects either the host-name refusal or a plain
 * join. The fixer tests point the e4all.profileApi system property at a profile lookup and read
 * the UUIDs the host logs.
 */
class LoginGuardTest {
    private static final String REFUSED = "[DISCONNECTED] e4all: You cannot join with the host's username while Offline Mode is enabled.";

    @TempDir
    Path dir;

    /**
     * The expected offline UUID: Java's name-based (MD5) UUID of "OfflinePlayer:" plus the name in
     * UTF-8.
     */
    private static String offline(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8)).toString();
    }

    private Game host(String mode, int port) throws Exception {
        Game alice = Game.start(dir, "Alice", true, Map.of());
        alice.ask("/e4all offline " + mode, "e4all: Offline mode");
        alice.ask("publish " + port, "Local game hosted");
        return alice;
    }

    private Game join(String name, int port, String expected) throws Exception {
        // Guests live under dir/guests, so a guest named Alice gets her own game directory rather
        // than the host's dir/Alice.
        Game guest = Game.start(dir.resolve("guests"), name, false, Map.of());
        guest.ask("connect 127.0.0.1:" + port, expected);
        return guest;
    }

    @Test
    void theHostsNameIsRefusedInOfflineMode() throws Exception {
        int port = Game.freePort();
        try (Game alice = host("offline", port); Game impostor = join("Alice", port, REFUSED); Game bob = join("Bob", port, "[GAME] joined")) {
            alice.await("Bob joined the game");
        }
    }

    @Test
    void theUuidFixerResolvesKnownNamesAndKeepsThemInItsCache() throws Exception {
        Path folder = Files.createDirectories(dir.resolve("services"));
        String bobId = UUID.randomUUID().toString();
        // Mallory is mapped to Alice's offline UUID, so his resolved identity is the host's and he
        // is refused.
        Files.writeString(folder.resolve("accounts.txt"), "Bob " + bobId + "\nMallory " + offline("Alice") + "\n");
        System.setProperty("e4all.profileApi", services.Main.start(0, folder).get("profileApi"));
        int port = Game.freePort();
        try (Game alice = host("uuidfix", port); Game mallory = join("Mallory", port, REFUSED)) {
            try (Game bob = join("Bob", port, "[GAME] joined")) {
                alice.await("UUID of player Bob is " + bobId);
            }
            // Two cached entries, from the lookups for Mallory and Bob.
            alice.ask("/e4all uuidfixer status", "Online Mode: OFF | UUID Fixer: ON | Cached UUIDs: 2");
            // With accounts emptied, Bob's second UUID can only come from the cache, and Eve,
            // never cached, falls back to her offline UUID.
            Files.writeString(folder.resolve("accounts.txt"), "");
            try (Game bob = join("Bob", port, "[GAME] joined"); Game eve = join("Eve", port, "[GAME] joined")) {
                alice.await("UUID of player Bob is " + bobId);
                alice.await("UUID of player Eve is " + offline("Eve"));
            }
            // off leaves plain offline mode; a bare uuidfixer and on both turn the fixer back on.
            alice.ask("/e4all uuidfixer off", "e4all: Offline mode enabled.");
            alice.ask("/e4all uuidfixer", "e4all: Offline mode + UUID Fix enabled.");
            alice.ask("/e4all uuidfixer on", "e4all: Offline mode + UUID Fix enabled.");
            alice.ask("/e4all uuidfixer clear", "e4all: Cleared 2 cached UUID entries.");
            alice.ask("/e4all uuidfixer status", "Cached UUIDs: 0");
        }
    }

    @Test
    void anUnreachableLookupGivesTheOfflineUuid() throws Exception {
        // Port 1 has no listener, so the lookup fails and Bob's UUID is the offline one.
        System.setProperty("e4all.profileApi", "http://127.0.0.1:1");
        int port = Game.freePort();
        try (Game alice = host("uuidfix", port); Game bob = join("Bob", port, "[GAME] joined")) {
            alice.await("UUID of player Bob is " + offline("Bob"));
        }
    }
}
