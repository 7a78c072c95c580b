/*
 * Routes vanilla client connections through a Dialtone P2P channel when a pending target exists,
 * and adjusts connections that use such a channel. connectToServer is hooked in stages on one
 * thread. The HEAD hook moves the pending target into a ThreadLocal, and the constructor hook
 * records the new connection. The ModifyArg hooks swap the channel class and event loop group and
 * save the originals. hijackConnect then dials the ticket and can wrap that in a relay fallback
 * built from the saved originals. Dialtone channels skip vanilla encryption and compression, and
 * raw IO disconnect reasons are rewritten.
 */
package link.e4mc.mixin;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.crypto.Cipher;

import link.e4all.DialtoneConnectionExtensions;
import link.e4all.dialtone.DialtoneAddress;
import link.e4all.dialtone.DialtoneAmbientSession;
import link.e4all.dialtone.DialtoneChannel;
import link.e4all.dialtone.DialtoneConnectHelper;
import link.e4all.dialtone.DialtoneTicketResolver;
import link.e4all.natives.DesktopNatives;
import link.e4all.voice.Mc116VoiceBridge;
import link.e4all.voice.VoiceBridge;
import link.e4mc.E4mcClient;

import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2596;
import net.minecraft.class_2598;
import net.minecraft.class_2907;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_2535.class)
public abstract class ConnectionMixin extends SimpleChannelInboundHandler<class_2596<?>> implements DialtoneConnectionExtensions {

    @Shadow
    private Channel field_11651;

    /**
     * Volatile so that a value set on one thread is seen by whichever thread later calls
     * isSharable.
     */
    @Unique
    private volatile boolean e4all$allowReattach = false;

    /**
     * Per-thread state passed between the separate injection points of one connectToServer call;
     * hijackConnect and the RETURN hook both clear all of them, so concurrent connects on other
     * threads never see each other's values.
     */
    @Unique
    private static final ThreadLocal<DialtoneTicketResolver.PendingTarget> e4mc$pendingTarget = new ThreadLocal<>();
    @Unique
    private static final ThreadLocal<class_2535> e4mc$connectingConnection = new ThreadLocal<>();
    @Unique
    private static final ThreadLocal<Class<? extends Channel>> e4mc$originalChannelClass = new ThreadLocal<>();
    @Unique
    private static final ThreadLocal<EventLoopGroup> e4mc$originalGroup = new ThreadLocal<>();
    @Unique
    private static final ThreadLocal<ChannelHandler> e4mc$originalHandler = new ThreadLocal<>();

    @Override
    public byte[] e4mc$exportKeyingMaterial(byte[] label, byte[] context, int outLen) {
        // Only Dialtone channels can export keying material; other channels yield null.
        if (this.field_11651 instanceof DialtoneChannel) {
            return ((DialtoneChannel) this.field_11651).exportKeyingMaterial(label, context, outLen);
        }
        return null;
    }

    @Override
    public String e4mc$connInfo() {
        if (this.field_11651 instanceof DialtoneChannel) return ((DialtoneChannel) this.field_11651).debugInfo();
        // For channels that are not Dialtone, the class name is reported, or a fixed text when no
        // channel is attached yet.
        return this.field_11651 == null ? "no channel" : this.field_11651.getClass().getCanonicalName();
    }

    @Override
    public void e4all$setAllowReattach(boolean allow) {
        this.e4all$allowReattach = allow;
    }

    @Override
    public boolean isSharable() {
        // The OR keeps the normal @Sharable check, so the flag can only widen sharability, never
        // remove it.
        return this.e4all$allowReattach || super.isSharable();
    }

    // ── Direct Dialtone client outbound connect ──────────────────────

    @Inject(method = "connectToServer", at = @At("HEAD"))
    private static void e4all$capturePendingTarget(InetAddress address, int port, boolean useEpoll, CallbackInfoReturnable<class_2535> cir) {
        // Takes the target that the resolver hooks stored. It is null for an ordinary host, and a
        // null target makes every hook below leave vanilla behaviour unchanged.
        DialtoneTicketResolver.PendingTarget target = DialtoneTicketResolver.consumePendingTarget();
        e4mc$pendingTarget.set(target);
        // Signal voice bridge
        VoiceBridge.setPendingDialtoneTicket(target != null ? target.ticket : null);
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void e4all$captureConnectionInstance(class_2598 receiving, CallbackInfo ci) {
        // The constructor runs inside connectToServer after the HEAD hook, so a non-null target
        // here marks this instance as the connection being created for it.
        if (e4mc$pendingTarget.get() != null) {
            e4mc$connectingConnection.set((class_2535) (Object) this);
        }
    }

    @ModifyArg(
            method = "connectToServer",
            at = @At(value = "INVOKE",
                     target = "Lio/netty/bootstrap/Bootstrap;channel(Ljava/lang/Class;)Lio/netty/bootstrap/AbstractBootstrap;",
                     remap = false)
    )
    private static Class<? extends Channel> hijackChannel(Class<? extends Channel> original) {
        // Saves the vanilla channel class so a normal bootstrap can be rebuilt for the relay;
        // Bootstrap then creates DialtoneChannel instead.
        if (e4mc$pendingTarget.get() != null) {
            e4mc$originalChannelClass.set(original);
            return DialtoneChannel.class;
        }
        return original;
    }

    @ModifyArg(
            method = "connectToServer",
            at = @At(value = "INVOKE",
                     target = "Lio/netty/bootstrap/Bootstrap;handler(Lio/netty/channel/ChannelHandler;)Lio/netty/bootstrap/AbstractBootstrap;",
                     remap = false)
    )
    private static ChannelHandler captureOriginalHandler(ChannelHandler original) {
        // The handler itself is not replaced. It is saved only because the relay fallback and the
        // native-failure path need it to build a second bootstrap.
        if (e4mc$pendingTarget.get() != null) {
            e4mc$originalHandler.set(original);
        }
        return original;
    }

    @ModifyArg(
            method = "connectToServer",
            at = @At(value = "INVOKE",
                     target = "Lio/netty/bootstrap/Bootstrap;group(Lio/netty/channel/EventLoopGroup;)Lio/netty/bootstrap/AbstractBootstrap;",
                     remap = false)
    )
    private static EventLoopGroup hijackGroup(EventLoopGroup original) {
        if (e4mc$pendingTarget.get() != null) {
            e4mc$originalGroup.set(original);
            // Dialtone channels run on the shared DialtoneAmbientSession group; the vanilla group
            // is kept only for a relay bootstrap.
            return DialtoneAmbientSession.INSTANCE.group;
        }
        return original;
    }

    @Redirect(
            method = "connectToServer",
            at = @At(value = "INVOKE",
                     target = "Lio/netty/bootstrap/Bootstrap;connect(Ljava/net/InetAddress;I)Lio/netty/channel/ChannelFuture;",
                     remap = false)
    )
    private static ChannelFuture hijackConnect(Bootstrap instance, InetAddress inetHost, int inetPort) {
        DialtoneTicketResolver.PendingTarget pending = e4mc$pendingTarget.get();
        // With no pending target, vanilla's connect runs unchanged.
        if (pending == null) {
            return instance.connect(inetHost, inetPort);
        }

        Class<? extends Channel> originalChannelClass = e4mc$originalChannelClass.get();
        EventLoopGroup originalGroup = e4mc$originalGroup.get();
        ChannelHandler originalHandler = e4mc$originalHandler.get();
        class_2535 conn = e4mc$connectingConnection.get();
        
        // Always clear the ThreadLocals immediately to avoid leaks on early returns
        e4mc$pendingTarget.remove();
        e4mc$originalChannelClass.remove();
        e4mc$originalGroup.remove();
        e4mc$originalHandler.remove();
        e4mc$connectingConnection.remove();

        // Fail fast with a clear message if the P2P native failed to load.
        if (!DesktopNatives.ensureIrohLoaded()) {
            // The same load-failure text goes to both the log and the chat message.
            String err = DesktopNatives.lastError();
            E4mcClient.LOGGER.warn("e4all: P2P native failed to load during join: {}", err);
            E4mcClient.sendClientMessage(new class_2585(
                    "§c[e4all]§r P2P native library could not be loaded (" + err + ")."));
            
            // If we have a relay fallback, use it instead of a logic failure
            if (pending.hasRelayFallback && originalChannelClass != null && originalGroup != null && originalHandler != null) {
                // A fresh bootstrap built from the saved vanilla group, channel class and handler
                // dials the original host and port; the hijacked instance, which would create a
                // DialtoneChannel, is not used.
                Bootstrap relayBootstrap = new Bootstrap()
                        .group(originalGroup)
                        .channel(originalChannelClass)
                        .handler(originalHandler);
                return relayBootstrap.connect(new InetSocketAddress(inetHost, inetPort));
            }
            
            // If no fallback, return a failed future so Minecraft handles the disconnect gracefully
            Channel ch = instance.register().channel();
            ch.close();
            return ch.newFailedFuture(new UnsupportedOperationException("e4all P2P native library failed to load: " + err));
        }

        E4mcClient.LOGGER.info("e4all: Dialtone ticket found; attempting direct game connection");
        // The channel is a DialtoneChannel here, so connect gets a DialtoneAddress built from the
        // ticket rather than inetHost, which may be only the loopback placeholder.
        ChannelFuture directFuture = instance.connect(new DialtoneAddress(pending.ticket));
        if (!pending.hasRelayFallback) {
            return directFuture;
        }

        // withRelayFallback receives directFuture, the original host and port, the three saved
        // vanilla pieces needed to open a normal channel, the connection instance, and a callback
        // that posts a chat notice when the relay is used.
        return DialtoneConnectHelper.withRelayFallback(
                directFuture,
                new InetSocketAddress(inetHost, inetPort),
                originalChannelClass,
                originalGroup,
                originalHandler,
                conn,
                () -> E4mcClient.sendClientMessage(new class_2585("§6[e4all]§r Direct connection unavailable - joining through the relay instead.")));
    }

    @Inject(method = "connectToServer", at = @At("RETURN"))
    private static void e4all$cleanupConnectLocals(InetAddress address, int port, boolean useEpoll, CallbackInfoReturnable<class_2535> cir) {
        // Clears the locals even when hijackConnect is never reached
        e4mc$pendingTarget.remove();
        e4mc$originalChannelClass.remove();
        e4mc$originalGroup.remove();
        e4mc$originalHandler.remove();
        e4mc$connectingConnection.remove();
    }

    /** Keeps vanilla from installing its AES cipher on Dialtone channels. */
    @Inject(method = "setEncryptionKey", at = @At("HEAD"), cancellable = true)
    private void e4all$killDoubleEncryption(Cipher decrypt, Cipher encrypt, CallbackInfo ci) {
        if (this.field_11651 instanceof DialtoneChannel) ci.cancel();
    }

    /** Minecraft compression is skipped on Dialtone channels. */
    @Inject(method = "setupCompression", at = @At("HEAD"), cancellable = true)
    private void e4all$disableDialtoneCompression(int threshold, CallbackInfo ci) {
        if (this.field_11651 instanceof DialtoneChannel) {
            E4mcClient.LOGGER.info("e4all: disabled Minecraft compression for Dialtone connection");
            ci.cancel();
        }
    }

    /**
     * Drops the login compression packet on Dialtone channels, in addition to
     * setupCompression being disabled above.
     */
    @Inject(method = "send", at = @At("HEAD"), cancellable = true)
    private void e4all$suppressDialtoneCompressionPacket(class_2596<?> packet, GenericFutureListener<? extends Future<? super Void>> listener, CallbackInfo ci) {
        // Only class_2907 packets on Dialtone channels are cancelled before sending; every other
        // packet and channel passes through.
        if (this.field_11651 instanceof DialtoneChannel && packet instanceof class_2907) {
            E4mcClient.LOGGER.info("e4all: suppressed login compression packet for Dialtone connection");
            ci.cancel();
        }
    }

    @Inject(
            method = "disconnect",
            at = @At("HEAD")
    )
    private void e4all$cleanupVoiceOnDisconnect(class_2561 reason, CallbackInfo ci) {
        // Any failure in voice cleanup is logged at debug level and swallowed, so vanilla's
        // disconnect still runs afterward.
        try {
            Mc116VoiceBridge.onClientDisconnect(this);
        } catch (Throwable t) {
            E4mcClient.LOGGER.debug(t, "e4all voice: client voice cleanup failed");
        }
    }

    /**
     * For low-level IO failures caught in exceptionCaught, the kick reason is
     * rewritten to a readable e4all message.
     */
    @Redirect(
            method = "exceptionCaught",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/network/Connection;disconnect(Lnet/minecraft/network/chat/Component;)V")
    )
    private void e4all$friendlyIoDisconnectReason(class_2535 instance, class_2561 reason) {
        // A null reason skips the rewrite and is passed on unchanged.
        if (reason != null) {
            String text = reason.getString();
            if (text.contains("SocketException") || text.contains("IOException") || text.contains("NativeException") || text.contains("CompletionException")) {
                // Keeps the text after the last colon: "java.io.IOException: Connection reset"
                // gives "Connection reset". With no colon, lastIndexOf returns -1 and the whole
                // text is kept.
                String detail = text.substring(text.lastIndexOf(':') + 1).trim();
                // A trailing colon leaves an empty detail, so the full text is used instead.
                if (detail.isEmpty()) detail = text;
                E4mcClient.LOGGER.warn("e4all: replaced raw IO disconnect reason '{}' with a friendly message", text);
                instance.method_10747(new class_2585("e4all: Connection lost (" + detail + ")."));
                return;
            }
        }
        // Reasons that name none of those exceptions reach method_10747 exactly as vanilla passed
        // them.
        instance.method_10747(reason);
    }
}
