/*
 * The control messages on the voice channel: a kind byte, then UTF-8 text. A guest says hello, the
 * host offers a voice ticket, and the guest reports the link it opened with it.
 */
package link.e4all.voice;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import link.e4mc.E4mcClient;

public final class VoiceControl {
    static final byte HELLO = 'h', OFFER = 'o', LINKED = 'l';

    private VoiceControl() {}

    static byte[] encode(byte kind, String text) {
        byte[] body = text.getBytes(StandardCharsets.UTF_8), data = new byte[body.length + 1];
        data[0] = kind;
        System.arraycopy(body, 0, data, 1, body.length);
        return data;
    }

    private static String text(byte[] data) {
        return new String(data, 1, data.length - 1, StandardCharsets.UTF_8);
    }

    public static void handleServerPayload(UUID playerUuid, String playerName, byte[] data) {
        if (data.length == 0) return;
        if (data[0] == HELLO) HostVoiceNegotiator.INSTANCE.retryForPlayer(playerUuid);
        else if (data[0] == LINKED) E4mcClient.LOGGER.info("e4all voice: {} linked: {}", playerName, text(data));
    }

    public static void handleClientPayload(byte[] data) {
        if (data.length > 0 && data[0] == OFFER) ClientVoiceNegotiator.INSTANCE.onOffer(text(data));
    }
}
