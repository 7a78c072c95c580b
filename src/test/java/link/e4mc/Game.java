/*
 * Test harness: a game stand-in with the mod, started through the real launcher (mixins applied) in
 * this JVM with its own class loader, game directory, settings and console.
 */
package link.e4mc;

import static org.junit.jupiter.api.Assertions.fail;

import host.launch.Launcher;

import java.io.*;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

import services.Main;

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
        Map<String, String> all = new HashMap<>(OFFLINE);
        all.putAll(settings);
        StringBuilder toml = new StringBuilder();
        all.forEach((k, v) -> toml.append(k).append(" = ").append(v).append('\n'));
        if (!Files.exists(config)) Files.writeString(config, toml);
        Game game = new Game(world ? new String[]{"--name", name, "--gameDir", gameDir.toString(), "--world"}
                : new String[]{"--name", name, "--gameDir", gameDir.toString()});
        game.await(world ? "[GAME] joined" : "[GAME] ready");
        return game;
    }

    /** Starts the services stand-in on FOLDER with the built iroh.jar (and this hash, if any); trusted: the JVM trusts its relay. */
    static Map<String, String> services(Path folder, String hash, boolean trusted) throws Exception {
        Files.createDirectories(folder);
        Files.copy(Path.of("../stubs/iroh/target/iroh.jar"), folder.resolve("iroh.jar"), StandardCopyOption.REPLACE_EXISTING);
        if (hash != null) Files.writeString(folder.resolve("iroh.jar.sha256"), hash);
        Map<String, String> services = Main.start(0, folder);
        System.setProperty("javax.net.ssl.trustStore", trusted ? services.get("relayTrustStore") : "");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        return services;
    }

    /** BASE with the KEY, VALUE pairs put over it. */
    static Map<String, String> settings(Map<String, String> base, String... pairs) {
        Map<String, String> map = new HashMap<>(base);
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    static String quoted(String value) {
        return '"' + value + '"';
    }

    /** The domain a public line names, made resolvable to this machine through the test JVM's hosts file. */
    static String domain(String line) throws IOException {
        String domain = line.substring(line.lastIndexOf(' ') + 1).replace("]", "");
        Files.writeString(Path.of("target/hosts"), "127.0.0.1 " + domain + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return domain;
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
