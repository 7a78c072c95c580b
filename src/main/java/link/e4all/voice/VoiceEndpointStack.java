/*
 * Placeholder until the voice issue (#7): the guest's voice link. None is opened yet, so stopping
 * has nothing to close but the pending ticket.
 */
package link.e4all.voice;

public final class VoiceEndpointStack {
    public static final VoiceEndpointStack INSTANCE = new VoiceEndpointStack();

    private VoiceEndpointStack() {}

    public void stop() {
        VoiceBridge.setPendingDialtoneTicket(null);
    }
}
