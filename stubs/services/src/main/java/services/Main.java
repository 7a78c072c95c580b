// Stand-in for the outside servers the mod talks to, on loopback.
package services;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;

public final class Main {
  public static void main(String[] args) throws Exception {
    start(Integer.parseInt(args[0]), Path.of(args[1])).forEach((k, v) -> System.out.println(k + " = " + v));
  }

  /** HTTP on PORT (0: any free one), files in FOLDER; returns the mod's settings. */
  public static Map<String, String> start(int port, Path folder) throws Exception {
    HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    String base = "http://127.0.0.1:" + http.getAddress().getPort();
    Map<String, String> settings = new LinkedHashMap<>(Relay.start(http, base));
    ProfileService.register(http, folder);
    settings.put("profileApi", base);
    settings.put("dialtoneRelayMap", NativesService.start(http, folder, base));
    InviteService.register(http); settings.put("inviteCodeServiceUrl", base + "/invite");
    http.start();
    return settings;
  }

  static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
    exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
    if (body != null) exchange.getResponseBody().write(body);
    exchange.close();
  }
}
