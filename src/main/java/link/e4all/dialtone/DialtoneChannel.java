/*
 * A game connection over a peer-to-peer link's loopback forwarder. Closing the socket ends the link
 * once the forwarder has passed on what was written.
 */
package link.e4all.dialtone;

import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.SocketAddress;

import link.e4all.natives.IrohNative;

public class DialtoneChannel extends NioSocketChannel {
    private volatile IrohNative.Link link;

    public DialtoneChannel() {}

    DialtoneChannel(IrohNative.Link link) {
        this.link = link;
    }

    @Override
    protected boolean doConnect(SocketAddress remote, SocketAddress local) throws Exception {
        if (remote instanceof DialtoneAddress address) {
            link = DialtoneAmbientSession.INSTANCE.endpoint().connect(address.ticket);
            remote = link.forwarder();
        }
        return super.doConnect(remote, local);
    }

    public byte[] exportKeyingMaterial(byte[] label, byte[] context, int outLen) {
        return link == null ? null : link.exportKeyingMaterial(label, context, outLen);
    }

    public String debugInfo() {
        return "dialtone: " + (link == null ? "no link" : link.info());
    }
}
