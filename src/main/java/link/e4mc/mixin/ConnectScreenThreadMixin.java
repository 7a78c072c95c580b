/*
 * Intercepts the connect thread's host lookup. The constructor's port is remembered, the host
 * string goes to DialtoneTicketResolver, and the result is stored as the pending target so the
 * later connect step can pick it up. Vanilla still gets an InetAddress: a loopback placeholder or
 * the normally resolved host. The pending target is cleared when run returns.
 */
package link.e4mc.mixin;

import java.net.InetAddress;
import java.net.UnknownHostException;

import link.e4all.dialtone.DialtoneTicketResolver;
import link.e4mc.Config;

import net.minecraft.class_412;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * For a Dialtone invite code or a P2P address instead of a real host,
 * this re-resolves the target immediately before vanilla joins. When a relay
 * fallback is present, the real address is used so the relay can take over
 * if the direct path fails.
 */
@Mixin(targets = "net.minecraft.client.gui.screens.ConnectScreen$1")
public class ConnectScreenThreadMixin {

    /**
     * Filled from the constructor argument before run executes; the initial value only applies if
     * the constructor hook did not run.
     */
    @Unique private int e4all$port = 25565;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void e4all$capturePort(class_412 screen, String threadName, String hostname, int port, CallbackInfo ci) {
        this.e4all$port = port;
    }

    @Redirect(method = "run",
              at = @At(value = "INVOKE",
                       target = "Ljava/net/InetAddress;getByName(Ljava/lang/String;)Ljava/net/InetAddress;",
                       remap = false))
    private InetAddress e4all$resolveDialtoneHost(String host) throws UnknownHostException {
        DialtoneTicketResolver.PendingTarget target = DialtoneTicketResolver.resolve(
                host,
                this.e4all$port,
                Config.INSTANCE.dialtonePlayerEnabled.value(),
                Config.INSTANCE.inviteCodeServiceUrl.value());
        DialtoneTicketResolver.setPendingTarget(target);
        // With no relay fallback there is no real host to look up, so loopback tagged with the
        // original host name is returned; the connect step dials the pending ticket instead of
        // this address.
        if (target != null && !target.hasRelayFallback) {
            return InetAddress.getByAddress(host, new byte[]{127, 0, 0, 1});
        }
        // A string shaped like a ticket or short code that did not resolve fails here instead of
        // falling through to a DNS lookup of the code itself.
        if (target == null && DialtoneTicketResolver.isDirectTicketOrShortCode(host)) {
            throw new UnknownHostException("Could not resolve invite code or P2P address: " + host);
        }
        return InetAddress.getByName(host);
    }

    @Inject(method = "run", at = @At("RETURN"))
    private void e4all$cleanupPendingTarget(CallbackInfo ci) {
        // Runs even if nothing consumed the target, so a stale target cannot be picked up by a
        // later connection.
        DialtoneTicketResolver.clearPendingTarget();
    }
}
