/*
 * The seam between the platform-neutral voice code and the game: a Bridge that sends control
 * messages both ways, schedules work on the right thread and describes the players. The game
 * side installs its Bridge once at start (E4mcClient.init); the voice classes reach it here.
 */
package link.e4all.voice;

import java.util.List;
import java.util.UUID;

public final class VoicePlatform {
    private static volatile Bridge bridge;

    private VoicePlatform() {}

    public interface Bridge {
        boolean isVoiceP2PEnabled();

        boolean isDialtoneHostEnabled();

        void sendControlToServer(byte[] data);

        void sendControlToPlayer(UUID playerUuid, byte[] data);

        void runOnServer(Runnable task);

        void runOnClient(Runnable task);

        boolean isClientSessionAlive();

        UUID getClientPlayerUuid();

        void showClientTranslatable(String langKey, Object... args);

        List<RemotePlayerInfo> getRemotePlayers();
    }

    public static final class RemotePlayerInfo {
        public final UUID uuid;
        public final String name;

        public RemotePlayerInfo(UUID uuid, String name) {
            this.uuid = uuid;
            this.name = name;
        }
    }

    public static void setBridge(Bridge b) {
        bridge = b;
    }

    public static Bridge bridge() {
        return bridge;
    }
}
