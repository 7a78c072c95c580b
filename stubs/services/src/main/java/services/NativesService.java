// Stand-in for the natives server: the relay map, iroh.jar and its SHA-256 for each family.
package services;

import com.sun.net.httpserver.*;
import java.nio.file.*;
import java.security.*;
import java.util.*;

final class NativesService {
  static String start(HttpServer http, Path folder, String base) throws Exception {
    Path jarFile = folder.resolve("iroh.jar"), sumFile = folder.resolve("iroh.jar.sha256");
    byte[] jar = Files.exists(jarFile) ? Files.readAllBytes(jarFile) : null, hash = Files.exists(sumFile) ? Files.readAllBytes(sumFile)
        : jar == null ? null : HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(jar)).getBytes();
    http.createContext("/relaymap.json", ex -> Main.send(ex, 200, ("[\"" + base + "\"]").getBytes()));
    for (String family : List.of("linux-x86_64", "linux-aarch_64")) {
      http.createContext("/" + family + "/iroh.jar", ex -> Main.send(ex, jar == null ? 404 : 200, jar));
      http.createContext("/" + family + "/iroh.jar.sha256", ex -> Main.send(ex, hash == null ? 404 : 200, hash));
    }
    return base + "/relaymap.json";
  }
}
