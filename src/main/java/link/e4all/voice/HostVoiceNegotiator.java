/*
 * Placeholder until the voice issue (#7): the host side of voice negotiation. No guest has been
 * offered a link yet, so a retry reaches nobody.
 */
package link.e4all.voice;

import java.util.UUID;

public final class HostVoiceNegotiator {
    public static final HostVoiceNegotiator INSTANCE = new HostVoiceNegotiator();

    private HostVoiceNegotiator() {}

    public int retryForAll() {
        return 0;
    }

    public boolean retryForPlayer(UUID playerUuid) {
        return false;
    }

    public void stop() {
        VoiceConnectionManager.INSTANCE.closeAll();
    }
}
