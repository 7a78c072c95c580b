/*
 * Fetches this family's iroh.jar, checked against iroh.jar.sha256; a matching cached jar is reused.
 */
package link.e4all.natives;

import java.io.IOException;
import java.net.URI;
import java.net.http.*;
import java.net.http.HttpResponse.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HexFormat;
import java.util.function.Consumer;

import link.e4mc.Config;

public final class NativeDownloader {
    /**
     * Diagnostic text only. It is set on every path except fetch failures.
     */
    private static volatile String lastHashResult = "not checked";

    public static String lastHashResult() {
        return lastHashResult;
    }

    static Path download(Path dir, Consumer<String> progress) throws Exception {
        String map = Config.INSTANCE.dialtoneRelayMap.value();
        // The jar sits next to the relay map: everything up to the map URL's last slash, then the
        // family. For example, .../maps/relays.json gives .../maps/linux-x86_64/iroh.jar.
        String url = map.substring(0, map.lastIndexOf('/') + 1) + DesktopNativeFamily.INSTANCE.id() + "/iroh.jar";
        // The checksum file is read sha256sum-style, taking its first whitespace-separated token,
        // lower-cased. It is always fetched, so even a cached jar needs the network.
        String want = get(url + ".sha256", BodyHandlers.ofString()).trim().split("\\s")[0].toLowerCase();
        Path jar = dir.resolve("iroh.jar");
        // A cached jar that does not match is downloaded again and overwritten.
        if (Files.exists(jar) && sha256(Files.readAllBytes(jar)).equals(want)) {
            lastHashResult = "cached iroh.jar matches " + want;
            progress.accept("e4all: using cached P2P native");
            return jar;
        }
        progress.accept("e4all: downloading P2P native");
        byte[] body = get(url, BodyHandlers.ofByteArray());
        String got = sha256(body);
        // On a mismatch nothing is written, so any cached jar is left as it was.
        if (!got.equals(want)) {
            lastHashResult = "mismatch: expected " + want + ", got " + got;
            throw new IOException("iroh.jar hash " + lastHashResult);
        }
        lastHashResult = "downloaded iroh.jar matches " + want;
        Files.createDirectories(dir);
        return Files.write(jar, body);
    }

    /**
     * A non-200 status becomes an IOException, and any IOException is rethrown with the URL in its
     * message. Other exceptions, such as an interrupt, pass through unchanged.
     */
    private static <T> T get(String url, BodyHandler<T> handler) throws Exception {
        try {
            var r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30)).build(), handler);
            if (r.statusCode() == 200) return r.body();
            throw new IOException("HTTP " + r.statusCode());
        } catch (IOException e) {
            throw new IOException("cannot fetch " + url + ": " + e, e);
        }
    }

    private static String sha256(byte[] data) throws Exception {
        // HexFormat.of() gives lower-case hex, which matches the lower-cased expected value.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
    }
}
