/*
 * Offline-mode names to account UUIDs by the profile API, cached in a JSON file; else null.
 */
package link.e4all;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import link.e4mc.E4mcClient;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Lookups are keyed by lower-cased name. The map lives in memory, and each successful lookup or
 * clear rewrites the whole JSON file from it.
 */
public final class UuidFixer {
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * Keys written by remember are lower-cased with Locale.ROOT; keys loaded by configure are
     * taken exactly as the file holds them.
     */
    private static final Map<String, UUID> CACHE = new ConcurrentHashMap<>();
    private static volatile Path file;
    private static volatile String api;

    public static synchronized void configure(Path configDir, String apiBase) {
        file = configDir.resolve("e4all-uuid-cache.json");
        // A null apiBase falls back to the e4all.profileApi system property, and then to the
        // public profile API.
        api = apiBase != null ? apiBase : System.getProperty("e4all.profileApi", "https://api.mojang.com");
        // Cleared first, so a second configure replaces the cache instead of merging. A file that
        // fails part way keeps the entries put before the bad one.
        CACHE.clear();
        if (Files.isRegularFile(file)) {
            try {
                JsonParser.parseString(Files.readString(file)).getAsJsonObject().entrySet()
                        .forEach(e -> CACHE.put(e.getKey(), UUID.fromString(e.getValue().getAsString())));
            } catch (IOException | RuntimeException e) {
                E4mcClient.LOGGER.warn(e, "e4all: bad UUID cache {}", file);
            }
        }
    }

    /**
     * Reads the cache only, with no network call. A miss returns null, and a null name throws.
     */
    public static UUID getCachedSync(String name) { return CACHE.get(name.toLowerCase(Locale.ROOT)); }

    /**
     * Any failure completes the future with null rather than exceptionally: network errors,
     * timeouts, a non-200 status, or a body without an id. Such misses are not cached, so the next
     * call asks again.
     */
    public static CompletableFuture<UUID> resolveAsync(String name) {
        // Built inside a stage, so a bad URI also ends as null.
        return CompletableFuture.completedFuture(name)
                .thenCompose(n -> HTTP.sendAsync(HttpRequest.newBuilder(URI.create(api + "/users/profiles/minecraft/"
                        + URLEncoder.encode(n, UTF_8))).timeout(Duration.ofSeconds(5)).build(), HttpResponse.BodyHandlers.ofString()))
                .thenApply(r -> r.statusCode() == 200 ? remember(name, r.body()) : null)
                .exceptionally(e -> null);
    }

    private static UUID remember(String name, String body) {
        // The API's id is 32 hex digits without hyphens, and the regex inserts four. For example,
        // 0123456789abcdef0123456789abcdef becomes 01234567-89ab-cdef-0123-456789abcdef.
        UUID id = UUID.fromString(JsonParser.parseString(body).getAsJsonObject().get("id").getAsString()
                .replaceFirst("(.{8})(.{4})(.{4})(.{4})", "$1-$2-$3-$4-"));
        CACHE.put(name.toLowerCase(Locale.ROOT), id);
        save();
        return id;
    }

    /**
     * A name-based (version 3) UUID of "OfflinePlayer:" plus the name as given, with no
     * lower-casing and no lookup.
     */
    public static UUID offlineUuid(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8)); }

    /**
     * Returns the number of entries before clearing, and writes the empty map to the file.
     */
    public static synchronized int clearCache() {
        int n = CACHE.size();
        CACHE.clear();
        save();
        return n;
    }

    public static int cacheSize() { return CACHE.size(); }

    /**
     * Synchronized so that concurrent completions write the file one at a time. A failed write is
     * only logged, so the in-memory cache and the file can differ.
     */
    private static synchronized void save() {
        try {
            Files.writeString(file, new Gson().toJson(CACHE));
        } catch (IOException e) {
            E4mcClient.LOGGER.warn(e, "e4all: UUID cache not saved {}", file);
        }
    }
}
