// Stand-in for the public profile lookup API (player name to account UUID).
package services;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

final class ProfileService {
    /** 200 {id, name} for the accounts in FOLDER/accounts.txt (lines NAME UUID), else 204. */
    static void register(HttpServer http, Path folder) {
        String path = "/users/profiles/minecraft/";
        http.createContext(path, ex -> {
            String name = ex.getRequestURI().getPath().substring(path.length());
            Path f = folder.resolve("accounts.txt");
            byte[] b = {};
            for (String l : Files.exists(f) ? Files.readAllLines(f) : List.<String>of()) {
                String[] p = l.trim().split("\\s+");
                if (p.length == 2 && p[0].equalsIgnoreCase(name)) {
                    b = new Gson().toJson(Map.of("id", p[1].replace("-", ""), "name", p[0])).getBytes(StandardCharsets.UTF_8);
                }
            }
            ex.sendResponseHeaders(b.length > 0 ? 200 : 204, b.length > 0 ? b.length : -1);
            ex.getResponseBody().write(b);
            ex.close();
        });
    }
}
