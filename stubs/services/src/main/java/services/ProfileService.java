// Stand-in for the public profile lookup API (player name to account UUID).
package services;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.util.*;

final class ProfileService {
  static void register(HttpServer http, Path folder) {
    String path = "/users/profiles/minecraft/";
    Path accounts = folder.resolve("accounts.txt");
    http.createContext(path, ex -> {
      String name = ex.getRequestURI().getPath().substring(path.length());
      byte[] body = null;
      for (String line : Files.exists(accounts) ? Files.readAllLines(accounts) : List.<String>of()) {
        String[] account = line.trim().split("\\s+");
        if (account.length == 2 && account[0].equalsIgnoreCase(name)) {
          body = new Gson().toJson(Map.of("id", account[1].replace("-", ""), "name", account[0])).getBytes(StandardCharsets.UTF_8);
        }
      }
      Main.send(ex, body == null ? 204 : 200, body);
    });
  }
}
