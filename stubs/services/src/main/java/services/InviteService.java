// Stand-in for the invite code service and the relay's node registry.
package services;

import com.sun.net.httpserver.*;
import java.util.*;
import java.util.concurrent.*;

final class InviteService {
  /** The ticket each host sent for its domain. */
  static final Map<String, String> TICKETS = new ConcurrentHashMap<>();

  /** GET /invite/NAME: the ticket of a live domain or short code NAME. PUT, GET /nodes/ID: a node's address. */
  static void register(HttpServer http) {
    Map<String, byte[]> nodes = new ConcurrentHashMap<>();
    HttpHandler h = x -> {
      String[] p = x.getRequestURI().getPath().split("/", 3);
      if (p[1].equals("nodes") && x.getRequestMethod().equals("PUT")) nodes.put(p[2], x.getRequestBody().readAllBytes());
      byte[] b = p[1].equals("nodes") ? nodes.get(p[2]) : TICKETS.entrySet().stream()
          .filter(e -> Relay.SESSIONS.containsKey(e.getKey()) && (e.getKey().equals(p[2]) || e.getKey().startsWith(p[2] + ".")))
          .map(e -> e.getValue().getBytes()).findFirst().orElse(null);
      Main.send(x, b == null ? 404 : 200, b);
    };
    http.createContext("/invite/", h);
    http.createContext("/nodes/", h);
  }
}
