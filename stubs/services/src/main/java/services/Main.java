// Stand-in for the outside servers the mod talks to (profile lookup, natives, broker, relay, invite codes), on loopback.
package services;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Main {
    /** Usage: PORT FOLDER. Serves HTTP on PORT (0: any free port); each service reads its files from FOLDER. */
    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), Path.of(args[1])).forEach((k, v) -> System.out.println(k + " = " + v));
    }

    /** Starts every service and returns the settings that point the mod at them, by name. */
    public static Map<String, String> start(int port, Path folder) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        Map<String, String> urls = new LinkedHashMap<>();
        urls.putAll(Relay.start(http, base));
        ProfileService.register(http, folder); urls.put("profileApi", base);
        urls.put("dialtoneRelayMap", NativesService.start(http, folder, base));
        http.start();
        return urls;
    }
}
