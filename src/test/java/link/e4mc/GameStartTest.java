/* Jobs of the mod's start, the Share to LAN button, the /e4all commands and joining a published world. */
package link.e4mc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.*;
import java.nio.file.*;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test starts game instances with Game.start in a fresh temporary directory and reads the
 * config back to see what was saved. It covers the written config, the Share to LAN button's
 * cycle, the auth-mode commands and how guest joins change with them, and how a reset connection
 * is reported.
 */
class GameStartTest {
    @TempDir
    Path dir;

    /**
     * The config path Game.start writes and the mod reads for that player.
     */
    private Path config(String name) {
        return dir.resolve(name).resolve("config/e4all-legacy/e4all-legacy.toml");
    }

    @Test
    void configIsWrittenWithEverySettingAndReadOnTheNextStart() throws Exception {
        try (Game alice = Game.start(dir, "Alice", true, Map.of())) {
            String toml = Files.readString(config("Alice"));
            // 19 assignment lines: the mod fills in every setting, not only the three OFFLINE ones
            // Game.start wrote.
            assertEquals(19, toml.lines().filter(l -> l.contains(" = ")).count());
            assertTrue(toml.contains("# Whether to use whitelists on LAN worlds\nuseWhiteList = false"));
            alice.ask("/ban Eve", "Added eve (ban)");
        }
        // Game.start writes settings only when no config exists, so this edit survives into the
        // next start.
        Files.writeString(config("Alice"), Files.readString(config("Alice")).replace("restoreDedicatedCommands = true", "restoreDedicatedCommands = false"));
        try (Game alice = Game.start(dir, "Alice", true, Map.of())) {
            alice.ask("/ban Eve", "Unknown or incomplete command");
            alice.ask("/e4all uuidfixer status", "Online Mode: ON");
        }
    }

    @Test
    void shareToLanButtonCyclesTheOnlineMode() throws Exception {
        try (Game alice = Game.start(dir, "Alice", true, Map.of())) {
            // The button reads ON, OFF, OFF + UUID Fix and back to ON; each click is saved to the
            // config at once.
            alice.ask("lan", "[BUTTON] 1: Online Mode: ON");
            alice.ask("click 1", "[BUTTON] 1: Online Mode: OFF");
            assertTrue(Files.readString(config("Alice")).contains("offlineMode = true"));
            alice.ask("click 1", "[BUTTON] 1: Online Mode: OFF + UUID Fix");
            assertTrue(Files.readString(config("Alice")).contains("uuidFixer = true"));
            alice.ask("click 1", "[BUTTON] 1: Online Mode: ON");
            assertTrue(Files.readString(config("Alice")).contains("offlineMode = false"));
        }
    }

    @Test
    void guestJoinsAndTheAuthModeCommandsDriveTheServer() throws Exception {
        // A port free at this moment, so publish can bind it and Bob can dial it.
        int port = Game.freePort();
        try (Game alice = Game.start(dir, "Alice", true, Map.of()); Game bob = Game.start(dir, "Bob", false, Map.of())) {
            alice.ask("/e4all", "Usage: /e4all");
            alice.ask("publish " + port, "Local game hosted on port " + port);
            // In online mode the joined line mentions decrypt; after the offline switch below it
            // no longer does.
            assertTrue(bob.ask("connect 127.0.0.1:" + port, "[GAME] joined").contains("decrypt"));
            alice.await("Bob joined the game");
            alice.ask("/e4all conninfo Bob", "io.netty.channel.socket.nio.NioSocketChannel | voice=none");
            bob.ask("/e4all doctor", "Unknown or incomplete command");

            alice.ask("/e4all offline", "e4all: Offline mode enabled.");
            assertTrue(Files.readString(config("Alice")).contains("offlineMode = true"));
            bob.ask("disconnect", "[DISCONNECTED]");
            assertFalse(bob.ask("connect 127.0.0.1:" + port, "[GAME] joined").contains("decrypt"));
            // The /e4mc alias takes the same offline subcommands.
            alice.ask("/e4mc offline uuidfix", "e4all: Offline mode + UUID Fix enabled.");
            alice.ask("/e4mc offline online", "e4all: Offline mode disabled (Online Mode).");

        }
    }

    @Test
    void ioErrorsAreShownAsConnectionLost() throws Exception {
        // The socket reads one byte, waits half a second, then closes with SO_LINGER 0, which
        // resets the TCP connection; Bob must report that reset as a lost connection.
        try (ServerSocket server = new ServerSocket(0); Game bob = Game.start(dir, "Bob", false, Map.of())) {
            bob.send("connect 127.0.0.1:" + server.getLocalPort());
            try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                in.read();
                Thread.sleep(500);
                s.setSoLinger(true, 0);
            }
            bob.await("[DISCONNECTED] e4all: Connection lost (Connection reset).");
        }
    }
}
