/*
 * Placeholder until the voice issue (#7): control messages on the voice channel arrive here from
 * the host's and the guest's payload hooks, and are dropped until the negotiators exist.
 */
package link.e4all.voice;

import java.util.UUID;

import link.e4mc.E4mcClient;

public final class VoiceControl {
    private VoiceControl() {}

    public static void handleServerPayload(UUID playerUuid, String playerName, byte[] data) {
        E4mcClient.LOGGER.debug("e4all voice: dropped {} control bytes from {}", data.length, playerName);
    }

    public static void handleClientPayload(byte[] data) {
        E4mcClient.LOGGER.debug("e4all voice: dropped {} control bytes from the host", data.length);
    }
}
