/*
 * On the LAN listener's start: the whitelist setting and, with hosting on, a new relay session.
 */
package link.e4mc.mixin;

import io.netty.channel.ChannelHandler;
import io.netty.channel.EventLoopGroup;

import java.net.InetAddress;

import link.e4mc.*;

import net.minecraft.class_3242;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.*;
import org.spongepowered.asm.mixin.injection.*;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Two ModifyArg hooks inside startTcpServerListener note the child handler and event loop group
 * given to Netty's ServerBootstrap and pass each through unchanged, so the TAIL hook of that same
 * call can reuse them. That hook records the server and port on E4mcClient, applies useWhiteList,
 * and with hostEnabled on replaces any session with a new QuiclimeSession started asynchronously
 * on the noted handler and group.
 */
@Mixin(class_3242.class)
public abstract class ServerConnectionListenerMixin {
    @Shadow @Final MinecraftServer field_14121;

    @Unique private ChannelHandler e4all$childHandler;
    @Unique private EventLoopGroup e4all$group;

    @ModifyArg(method = "startTcpServerListener", at = @At(value = "INVOKE", remap = false,
            target = "Lio/netty/bootstrap/ServerBootstrap;childHandler(Lio/netty/channel/ChannelHandler;)Lio/netty/bootstrap/ServerBootstrap;"))
    private ChannelHandler e4all$noteChildHandler(ChannelHandler handler) {
        // The same handler is returned, so the bootstrap is built as before and the value is only
        // kept for the session.
        return e4all$childHandler = handler;
    }

    @ModifyArg(method = "startTcpServerListener", at = @At(value = "INVOKE", remap = false,
            target = "Lio/netty/bootstrap/ServerBootstrap;group(Lio/netty/channel/EventLoopGroup;)Lio/netty/bootstrap/ServerBootstrap;"))
    private EventLoopGroup e4all$noteGroup(EventLoopGroup group) {
        return e4all$group = group;
    }

    @Inject(method = "startTcpServerListener", at = @At("TAIL"))
    private void e4all$host(InetAddress address, int port, CallbackInfo ci) {
        // When field_14121.method_3816() is true nothing is recorded, the whitelist is left alone
        // and no session starts.
        if (field_14121.method_3816()) return;
        E4mcClient.activeServer = field_14121;
        E4mcClient.localRelayPort = port;
        field_14121.method_3760().method_14607(Config.INSTANCE.useWhiteList.value());
        if (Config.INSTANCE.hostEnabled.value()) {
            synchronized (E4mcClient.SESSION_LOCK) {
                // Under SESSION_LOCK a previous session is stopped before the field is pointed at
                // the new one.
                if (E4mcClient.session != null) E4mcClient.session.stop();
                (E4mcClient.session = new QuiclimeSession(e4all$childHandler, e4all$group, field_14121)).startAsync();
            }
        }
    }
}
