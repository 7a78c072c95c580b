// Stand-in for the natives server: the relay map and, for each family, FOLDER/iroh.jar and its SHA-256.
package services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

final class NativesService {
    /** Reads FOLDER/iroh.jar (if any) and FOLDER/iroh.jar.sha256 (if any, else the jar's hash is served). Returns the relay map URL. */
    static String start(HttpServer http, Path folder, String base) throws Exception {
        Path jar = folder.resolve("iroh.jar"), sum = folder.resolve("iroh.jar.sha256");
        byte[] bytes = Files.exists(jar) ? Files.readAllBytes(jar) : null, hash = Files.exists(sum) ? Files.readAllBytes(sum)
            : bytes == null ? null : HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes)).getBytes();
        http.createContext("/relaymap.json", x -> send(x, ("[\"" + base + "\"]").getBytes()));
        for (String family : new String[] {"linux-x86_64", "linux-aarch_64", "osx-x86_64", "osx-aarch_64", "windows-x86_64"}) {
            http.createContext("/" + family + "/iroh.jar", x -> send(x, bytes));
            http.createContext("/" + family + "/iroh.jar.sha256", x -> send(x, hash));
        }
        return base + "/relaymap.json";
    }

    /** null: 404. */
    static void send(HttpExchange x, byte[] body) throws IOException {
        x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) x.getResponseBody().write(body);
        x.close();
    }
}
