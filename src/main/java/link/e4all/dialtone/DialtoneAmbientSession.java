/*
 * The Dialtone endpoint, bound on first use; accepted links go to the hosted child handler.
 */
package link.e4all.dialtone;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.*;
import io.netty.channel.nio.NioIoHandler;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.io.IOException;

import link.e4all.natives.DesktopNatives;
import link.e4all.natives.IrohNative;
import link.e4mc.E4mcClient;

/**
 * One process-wide endpoint shared by hosting, which uses the accepted links, and by joining,
 * where DialtoneChannel and the voice code connect through it.
 */
public final class DialtoneAmbientSession {
    public static final DialtoneAmbientSession INSTANCE = new DialtoneAmbientSession();

    /**
     * Zero threads means Netty's default thread count; the threads are daemons.
     */
    public final EventLoopGroup group = new MultiThreadIoEventLoopGroup(0, new DefaultThreadFactory("e4all-dialtone", true), NioIoHandler.newFactory());
    /**
     * Volatile because the accept thread reads it without the lock. Null means each accepted link
     * is closed at once.
     */
    public volatile ChannelHandler hosted;
    private IrohNative.Endpoint endpoint;

    private DialtoneAmbientSession() {}

    public synchronized IrohNative.Endpoint endpoint() throws IOException {
        if (endpoint == null) {
            // Binding first fetches the relay list with a blocking HTTP GET. bound is a local
            // copy, so the accept thread keeps using this endpoint.
            IrohNative.Endpoint bound = endpoint = DesktopNatives.iroh().bind(DialtoneRelayMap.relays());
            new DefaultThreadFactory("e4all-dialtone-accept", true).newThread(() -> {
                try {
                    while (true) {
                        IrohNative.Link link = bound.accept();
                        // Read once per link, so a concurrent stop cannot hand a null handler to
                        // the bootstrap after the check.
                        ChannelHandler handler = hosted;
                        // Otherwise each link gets a DialtoneChannel built around it, with the
                        // hosted handler as its initializer. That channel connects to the link's
                        // loopback forwarder.
                        if (handler == null) link.close();
                        else new Bootstrap().group(group).channelFactory((ChannelFactory<DialtoneChannel>) () -> new DialtoneChannel(link))
                            .handler(handler).connect(link.forwarder());
                    }
                } catch (IOException e) {
                    // The loop ends only through an IOException from accept.
                    E4mcClient.LOGGER.info("e4all: Dialtone endpoint closed: {}", e.toString());
                }
            }).start();
        }
        return endpoint;
    }

    /**
     * hosted is cleared first, so links accepted during shutdown are closed.
     */
    public synchronized void stop() {
        hosted = null;
        if (endpoint != null) endpoint.close();
        group.shutdownGracefully();
    }
}
