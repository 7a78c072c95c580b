/*
 * Placeholder until the Dialtone issue (#6): the shared event loop group that Dialtone channels
 * run on. Nothing is hosted yet, so stop only releases the group's threads.
 */
package link.e4all.dialtone;

import io.netty.channel.EventLoopGroup;
import io.netty.channel.MultiThreadIoEventLoopGroup;
import io.netty.channel.nio.NioIoHandler;
import io.netty.util.concurrent.DefaultThreadFactory;

public final class DialtoneAmbientSession {
    public static final DialtoneAmbientSession INSTANCE = new DialtoneAmbientSession();

    public final EventLoopGroup group = new MultiThreadIoEventLoopGroup(0, new DefaultThreadFactory("e4all-dialtone", true), NioIoHandler.newFactory());

    private DialtoneAmbientSession() {}

    public void stop() {
        group.shutdownGracefully();
    }
}
