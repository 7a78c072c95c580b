/*
 * The host side of voice negotiation: a guest's hello, or a retry, is answered with an offer that
 * carries the ticket of a voice endpoint bound for that guest. Offers need voice P2P and Dialtone
 * hosting both enabled.
 */
package link.e4all.voice;

import java.util.UUID;

import link.e4mc.E4mcClient;

public final class HostVoiceNegotiator {
    public static final HostVoiceNegotiator INSTANCE = new HostVoiceNegotiator();

    private HostVoiceNegotiator() {}

    public int retryForAll() {
        int offered = 0;
        for (VoicePlatform.RemotePlayerInfo player : VoicePlatform.bridge().getRemotePlayers()) {
            if (retryForPlayer(player.uuid)) offered++;
        }
        return offered;
    }

    public boolean retryForPlayer(UUID playerUuid) {
        VoicePlatform.Bridge bridge = VoicePlatform.bridge();
        if (!bridge.isVoiceP2PEnabled() || !bridge.isDialtoneHostEnabled()) return false;
        try {
            bridge.sendControlToPlayer(playerUuid, VoiceControl.encode(VoiceControl.OFFER, VoiceConnectionManager.INSTANCE.open(playerUuid)));
            return true;
        } catch (Exception e) {
            E4mcClient.LOGGER.warn("e4all voice: no voice endpoint for {}: {}", playerUuid, e.toString());
            return false;
        }
    }

    public void stop() {
        VoiceConnectionManager.INSTANCE.closeAll();
    }
}
