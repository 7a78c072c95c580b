/*
 * Placeholder until the voice issue (#7): the host's voice links, one per player. None is opened
 * yet, so the set stays empty.
 */
package link.e4all.voice;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class VoiceConnectionManager {
    public static final VoiceConnectionManager INSTANCE = new VoiceConnectionManager();

    private final Set<UUID> streams = ConcurrentHashMap.newKeySet();

    private VoiceConnectionManager() {}

    public boolean hasStream(UUID playerUuid) {
        return streams.contains(playerUuid);
    }

    public int activeStreamCount() {
        return streams.size();
    }

    public void closeAll() {
        streams.clear();
    }
}
