/*
 * Applies the connect screen's invite-code resolution to server-list pings. The host is resolved
 * through DialtoneTicketResolver, and the result is stored as the pending target. Vanilla then
 * receives an UnknownHostException, a loopback placeholder, or the real address. The pending
 * target is cleared when pingServer returns or the lookup fails.
 */
package link.e4mc.mixin;

import java.net.InetAddress;
import java.net.UnknownHostException;

import link.e4all.dialtone.DialtoneTicketResolver;
import link.e4mc.Config;

import net.minecraft.class_642;
import net.minecraft.class_644;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_644.class)
public class ServerStatusPingerMixin {

    @Redirect(method = "pingServer",
              at = @At(value = "INVOKE",
                       target = "Ljava/net/InetAddress;getByName(Ljava/lang/String;)Ljava/net/InetAddress;",
                       remap = false))
    private InetAddress e4all$resolveDialtonePingHost(String host) throws UnknownHostException {
        // No port is captured for pings, so a fixed 25565 is passed to the resolver.
        DialtoneTicketResolver.PendingTarget target = DialtoneTicketResolver.resolve(
                host,
                25565,
                Config.INSTANCE.dialtonePlayerEnabled.value(),
                Config.INSTANCE.inviteCodeServiceUrl.value());
        DialtoneTicketResolver.setPendingTarget(target);
        // This check comes before the fallback test, but the order changes nothing, because one
        // condition needs a null target and the other a non-null one.
        if (target == null && DialtoneTicketResolver.isDirectTicketOrShortCode(host)) {
            throw new UnknownHostException("Could not resolve invite code or P2P address: " + host);
        }
        if (target != null && !target.hasRelayFallback) {
            return InetAddress.getByAddress(host, new byte[]{127, 0, 0, 1});
        }
        try {
            return InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            DialtoneTicketResolver.clearPendingTarget();
            throw e;
        }
    }

    @Inject(method = "pingServer", at = @At("RETURN"))
    private void e4all$cleanupPendingPingTarget(class_642 serverData, Runnable runnable, CallbackInfo ci) {
        // Clearing here keeps a ping's target from being taken by a later connectToServer call.
        DialtoneTicketResolver.clearPendingTarget();
    }
}
