/*
 * Placeholder until the Dialtone issue (#6): no direct join is attempted yet, so the fallback is
 * the direct attempt itself.
 */
package link.e4all.dialtone;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.EventLoopGroup;

import java.net.InetSocketAddress;

import net.minecraft.class_2535;

public final class DialtoneConnectHelper {
    private DialtoneConnectHelper() {}

    public static ChannelFuture withRelayFallback(ChannelFuture direct, InetSocketAddress relayAddress,
            Class<? extends Channel> channelClass, EventLoopGroup group, ChannelHandler handler,
            class_2535 connection, Runnable onFallback) {
        return direct;
    }
}
