/*
 * Hooks the LAN listener's start. It notes the game's child handler and event loop group as the
 * bootstrap is built; once the integrated server's port is bound it records server and port, applies
 * the whitelist setting and, with hosting on, replaces the relay session with one on that handler.
 */
package link.e4mc.mixin;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.EventLoopGroup;

import java.net.InetSocketAddress;

import link.e4mc.Config;
import link.e4mc.E4mcClient;
import link.e4mc.QuiclimeSession;

import net.minecraft.class_3242;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_3242.class)
public abstract class ServerConnectionListenerMixin {
    @Shadow
    @Final
    MinecraftServer field_14121;

    @Unique
    private ChannelHandler e4all$childHandler;
    @Unique
    private EventLoopGroup e4all$group;

    @ModifyArg(method = "startTcpServerListener", at = @At(value = "INVOKE", remap = false,
            target = "Lio/netty/bootstrap/ServerBootstrap;childHandler(Lio/netty/channel/ChannelHandler;)Lio/netty/bootstrap/ServerBootstrap;"))
    private ChannelHandler e4all$noteChildHandler(ChannelHandler handler) {
        return e4all$childHandler = handler;
    }

    @ModifyArg(method = "startTcpServerListener", at = @At(value = "INVOKE", remap = false,
            target = "Lio/netty/bootstrap/ServerBootstrap;group(Lio/netty/channel/EventLoopGroup;)Lio/netty/bootstrap/ServerBootstrap;"))
    private EventLoopGroup e4all$noteGroup(EventLoopGroup group) {
        return e4all$group = group;
    }

    @Redirect(method = "startTcpServerListener", at = @At(value = "INVOKE", remap = false,
            target = "Lio/netty/channel/ChannelFuture;syncUninterruptibly()Lio/netty/channel/ChannelFuture;"))
    private ChannelFuture e4all$host(ChannelFuture bind) {
        bind.syncUninterruptibly();
        if (field_14121.method_3816()) return bind;
        E4mcClient.activeServer = field_14121;
        E4mcClient.localRelayPort = ((InetSocketAddress) bind.channel().localAddress()).getPort();
        field_14121.method_3760().method_14607(Config.INSTANCE.useWhiteList.value());
        if (Config.INSTANCE.hostEnabled.value()) {
            synchronized (E4mcClient.SESSION_LOCK) {
                if (E4mcClient.session != null) E4mcClient.session.stop();
                E4mcClient.session = new QuiclimeSession(e4all$childHandler, e4all$group, field_14121);
                E4mcClient.session.startAsync();
            }
        }
        return bind;
    }
}
