/*
 * Placeholder until the Dialtone issue (#6): the channel class that carries a game connection
 * over a peer-to-peer link. No link is made yet, so it has no keying material to export.
 */
package link.e4all.dialtone;

import io.netty.channel.socket.nio.NioSocketChannel;

public class DialtoneChannel extends NioSocketChannel {
    public byte[] exportKeyingMaterial(byte[] label, byte[] context, int outLen) {
        return null;
    }

    public String debugInfo() {
        return "dialtone (no link)";
    }
}
