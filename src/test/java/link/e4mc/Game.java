/*
 * Test harness: one game stand-in with the mod, started through the real launcher (mixins
 * applied) in this JVM, with its own class loader, game directory and console. Settings are
 * written to the mod's config file before start; await reads what the game printed since the
 * last line sent.
 */
package link.e4mc;

import static org.junit.jupiter.api.Assertions.fail;

import host.launch.Launcher;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Game implements AutoCloseable {
    /** Keeps every test away from the real services: nothing listens on port 1. */
    static final Map<String, String> OFFLINE = Map.of("dialtoneRelayMap", "\"http://127.0.0.1:1/relaymap.json\"",
            "hostEnabled", "false", "inviteCodeServiceUrl", "\"http://127.0.0.1:1\"");

    private final List<String> lines = new ArrayList<>();
    private final PrintStream console;
    private final Thread thread;
    private int mark;

    private Game(String[] args) throws IOException {
        PipedInputStream in = new PipedInputStream();
        console = new PrintStream(new PipedOutputStream(in), true, StandardCharsets.UTF_8);
        thread = Launcher.start(args, in, new PrintStream(new OutputStream() {
            private final StringBuilder line = new StringBuilder();

            @Override
            public void write(int b) {
                if (b != '\n') line.append((char) b);
                else synchronized (lines) {
                    lines.add(line.toString());
                    line.setLength(0);
                    lines.notifyAll();
                }
            }
        }, true, StandardCharsets.ISO_8859_1));
    }

    /** Starts NAME in DIR/NAME with the given settings (TOML values) over OFFLINE's. */
    static Game start(Path dir, String name, boolean world, Map<String, String> settings) throws IOException {
        Path gameDir = dir.resolve(name);
        Path config = gameDir.resolve("config/e4all-legacy/e4all-legacy.toml");
        Files.createDirectories(config.getParent());
        StringBuilder toml = new StringBuilder();
        OFFLINE.forEach((k, v) -> toml.append(k).append(" = ").append(settings.getOrDefault(k, v)).append('\n'));
        settings.forEach((k, v) -> toml.append(OFFLINE.containsKey(k) ? "" : k + " = " + v + "\n"));
        if (!Files.exists(config)) Files.writeString(config, toml);
        Game game = new Game(world ? new String[]{"--name", name, "--gameDir", gameDir.toString(), "--world"}
                : new String[]{"--name", name, "--gameDir", gameDir.toString()});
        game.await(world ? "[GAME] joined" : "[GAME] ready");
        return game;
    }

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    void send(String line) {
        synchronized (lines) {
            mark = lines.size();
        }
        console.println(line);
    }

    /** The first line since the last send that contains text; fails after 20 seconds. */
    String await(String text) {
        long end = System.currentTimeMillis() + 20_000;
        synchronized (lines) {
            for (int i = mark; ; i++) {
                while (i >= lines.size()) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) fail("No line with '" + text + "' in:\n" + String.join("\n", lines));
                    try {
                        lines.wait(left);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                if (lines.get(i).contains(text)) return lines.get(i);
            }
        }
    }

    /** Sends a line and waits for the answer that contains text. */
    String ask(String line, String text) {
        send(line);
        return await(text);
    }

    @Override
    public void close() throws InterruptedException {
        console.println("quit");
        thread.join(10_000);
    }
}
