/*
 * Placeholder until the Dialtone issue (#6): remembers the URL of the relay list that Dialtone
 * endpoints will be bound with.
 */
package link.e4all.dialtone;

public final class DialtoneRelayMap {
    private static volatile String url;

    private DialtoneRelayMap() {}

    public static void setUrl(String relayMapUrl) {
        url = relayMapUrl;
    }
}
