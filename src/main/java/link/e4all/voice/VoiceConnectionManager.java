/*
 * The host's voice links, one per player: each offer binds an endpoint of its own, and the link a
 * guest opens on it is that player's stream until either side closes it.
 */
package link.e4all.voice;

import io.netty.util.concurrent.DefaultThreadFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import link.e4all.dialtone.DialtoneRelayMap;
import link.e4all.natives.DesktopNatives;
import link.e4all.natives.IrohNative;
import link.e4mc.E4mcClient;

public final class VoiceConnectionManager {
    public static final VoiceConnectionManager INSTANCE = new VoiceConnectionManager();

    private final Map<UUID, IrohNative.Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<UUID, IrohNative.Link> streams = new ConcurrentHashMap<>();

    private VoiceConnectionManager() {}

    /** Replaces the player's endpoint and link with a new endpoint, and returns its ticket. */
    String open(UUID playerUuid) throws IOException {
        IrohNative.Endpoint endpoint = DesktopNatives.iroh().bind(DialtoneRelayMap.relays());
        close(endpoints.put(playerUuid, endpoint), streams.remove(playerUuid));
        new DefaultThreadFactory("e4all-voice", true).newThread(() -> {
            try {
                IrohNative.Link link = endpoint.accept();
                streams.put(playerUuid, link);
                // Reading the link's forwarder ends when the guest closes the link.
                try (Socket local = new Socket(link.forwarder().getAddress(), link.forwarder().getPort())) {
                    local.getInputStream().transferTo(OutputStream.nullOutputStream());
                } finally {
                    streams.remove(playerUuid, link);
                    endpoints.remove(playerUuid, endpoint);
                    close(endpoint, link);
                }
            } catch (IOException e) {
                E4mcClient.LOGGER.debug("e4all voice: link for {} ended: {}", playerUuid, e.toString());
            }
        }).start();
        return endpoint.ticket(false);
    }

    private static void close(IrohNative.Endpoint endpoint, IrohNative.Link link) {
        if (link != null) link.close();
        if (endpoint != null) endpoint.close();
    }

    public boolean hasStream(UUID playerUuid) {
        return streams.containsKey(playerUuid);
    }

    public int activeStreamCount() {
        return streams.size();
    }

    public void closeAll() {
        endpoints.keySet().forEach(player -> close(endpoints.remove(player), streams.remove(player)));
    }
}
