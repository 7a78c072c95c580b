/*
 * The peer-to-peer library (iroh.jar). A link's forwarder is a loopback port joined to the peer;
 * both sides derive equal keying material.
 */
package link.e4all.natives;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;

public interface IrohNative {
    Endpoint bind(List<String> relayUrls) throws IOException;

    interface Endpoint {
        /** A sanitized ticket leaves out the direct addresses. */
        String ticket(boolean sanitized);

        Link accept() throws IOException;

        Link connect(String ticket) throws IOException;

        void close();
    }

    interface Link {
        InetSocketAddress forwarder();

        byte[] exportKeyingMaterial(byte[] label, byte[] context, int length);

        String info();

        void close();
    }
}
