/*
 * The guest side of voice negotiation: after a Dialtone join it says hello to the host, and on an
 * offer opens the voice link through VoiceEndpointStack and reports back.
 */
package link.e4all.voice;

import io.netty.util.concurrent.DefaultThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import link.e4mc.E4mcClient;

public final class ClientVoiceNegotiator {
    public static final ClientVoiceNegotiator INSTANCE = new ClientVoiceNegotiator();

    /** Offers are taken in order, so a later offer's link is the one that stays. */
    private final Executor worker = Executors.newSingleThreadExecutor(new DefaultThreadFactory("e4all-voice", true));

    private ClientVoiceNegotiator() {}

    public void onJoin() {
        VoicePlatform.Bridge bridge = VoicePlatform.bridge();
        if (VoiceBridge.pendingDialtoneTicket != null && bridge.isVoiceP2PEnabled()) {
            bridge.runOnClient(() -> bridge.sendControlToServer(VoiceControl.encode(VoiceControl.HELLO, bridge.getClientPlayerUuid().toString())));
        }
    }

    void onOffer(String ticket) {
        VoicePlatform.Bridge bridge = VoicePlatform.bridge();
        if (!bridge.isVoiceP2PEnabled()) return;
        worker.execute(() -> {
            try {
                bridge.sendControlToServer(VoiceControl.encode(VoiceControl.LINKED, VoiceEndpointStack.INSTANCE.link(ticket)));
                bridge.showClientTranslatable("text.e4all_minecraft.voice.linked");
            } catch (Exception e) {
                E4mcClient.LOGGER.warn("e4all voice: no voice link: {}", e.toString());
            }
        });
    }

    public void stop() {
        VoiceBridge.setPendingDialtoneTicket(null);
    }
}
