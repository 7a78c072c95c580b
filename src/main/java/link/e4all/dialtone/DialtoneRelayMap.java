/*
 * The Dialtone relays: a JSON list of URLs at the configured URL.
 */
package link.e4all.dialtone;

import com.google.gson.Gson;

import java.util.List;

public final class DialtoneRelayMap {
    private static volatile String url;

    public static void setUrl(String relayMapUrl) {
        url = relayMapUrl;
    }

    public static List<String> relays() {
        String body = DialtoneTicketResolver.get(url);
        return body == null ? List.of() : List.of(new Gson().fromJson(body, String[].class));
    }
}
