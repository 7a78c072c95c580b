/*
 * A direct Dialtone join that, if it fails, tells the player and connects to the relay instead.
 */
package link.e4all.dialtone;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.*;
import io.netty.util.concurrent.PromiseNotifier;

import java.net.InetSocketAddress;

import link.e4all.DialtoneConnectionExtensions;
import link.e4mc.E4mcClient;

import net.minecraft.class_2535;

public final class DialtoneConnectHelper {
    /**
     * The returned promise belongs to the direct channel. It succeeds at once on a direct success;
     * on a failure it takes the outcome of a new relay connect, which opens a separate channel.
     */
    public static ChannelFuture withRelayFallback(ChannelFuture direct, InetSocketAddress relayAddress,
            Class<? extends Channel> channelClass, EventLoopGroup group, ChannelHandler handler,
            class_2535 connection, Runnable onFallback) {
        ChannelPromise result = direct.channel().newPromise();
        direct.addListener(f -> {
            if (f.isSuccess()) {
                result.setSuccess();
                return;
            }
            E4mcClient.LOGGER.info("e4all: direct join failed: {}", f.cause().toString());
            // Runs on the direct channel's listener thread, before the relay connect starts.
            onFallback.run();
            // Reattach is allowed only for connections that carry the extensions.
            if (connection instanceof DialtoneConnectionExtensions ext) ext.e4all$setAllowReattach(true);
            PromiseNotifier.cascade(new Bootstrap().group(group).channel(channelClass).handler(handler).connect(relayAddress), result);
        });
        return result;
    }
}
