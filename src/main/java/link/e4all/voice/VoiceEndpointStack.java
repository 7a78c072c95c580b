/*
 * The guest's voice link, opened through the Dialtone endpoint; a new link replaces the one before.
 */
package link.e4all.voice;

import java.io.IOException;

import link.e4all.dialtone.DialtoneAmbientSession;
import link.e4all.natives.IrohNative;

public final class VoiceEndpointStack {
    public static final VoiceEndpointStack INSTANCE = new VoiceEndpointStack();

    private IrohNative.Link link;

    private VoiceEndpointStack() {}

    /** Opens the link to TICKET and returns its description. */
    synchronized String link(String ticket) throws IOException {
        stop();
        link = DialtoneAmbientSession.INSTANCE.endpoint().connect(ticket);
        return link.info();
    }

    public synchronized void stop() {
        if (link != null) link.close();
        link = null;
    }
}
