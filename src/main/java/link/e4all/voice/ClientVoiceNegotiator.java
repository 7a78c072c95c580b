/*
 * Placeholder until the voice issue (#7): the guest side of voice negotiation. Nothing is
 * negotiated yet, so stopping only forgets the pending Dialtone ticket.
 */
package link.e4all.voice;

public final class ClientVoiceNegotiator {
    public static final ClientVoiceNegotiator INSTANCE = new ClientVoiceNegotiator();

    private ClientVoiceNegotiator() {}

    public void stop() {
        VoiceBridge.setPendingDialtoneTicket(null);
    }
}
