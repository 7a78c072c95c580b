/*
 * Registers the /e4all command tree and an /e4mc alias that redirects to it. The tree covers auth
 * mode, the UUID cache, the tunnel session, diagnostics and voice retries. Most subcommands are
 * gated by canManage. The auth-mode subcommands all funnel into applyAuthMode, which writes both
 * Config flags before touching the integrated server, so every path leaves the stored config and
 * the server's online flag in step. The stop and restart handlers synchronize on
 * E4mcClient.SESSION_LOCK, since other code reads and replaces E4mcClient.session.
 */
package link.e4mc.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import link.e4all.DialtoneConnectionExtensions;
import link.e4all.UuidFixer;
import link.e4all.natives.DesktopNativeFamily;
import link.e4all.natives.DesktopNatives;
import link.e4all.natives.NativeDownloader;
import link.e4all.voice.HostVoiceNegotiator;
import link.e4all.voice.Mc116VoiceBridge;
import link.e4all.voice.VoiceBridge;
import link.e4all.voice.VoiceConnectionManager;
import link.e4mc.Config;
import link.e4mc.E4mcClient;
import link.e4mc.QuiclimeSession;
import link.e4mc.platform.Services;

import net.minecraft.class_2164;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;

public class CommandE4mc {

    // Permission gate: op level 4 on a dedicated server; otherwise the
    // player the server reports as its host.
    private static boolean canManage(class_2168 src) {
        // A null source or a null server from method_9211 denies access outright, so a source with
        // no server can never reach the gated subcommands.
        if (src == null || src.method_9211() == null) return false;
        var server = src.method_9211();
        // When method_3816 is true, only the level-4 check via method_9259 decides; the
        // host-player check below is never consulted.
        if (server.method_3816()) {
            return src.method_9259(4);
        }
        // method_9207 throws CommandSyntaxException when the source has no player. That routes
        // such sources to the catch instead of the method_19466 lookup on the player's profile.
        try {
            var player = src.method_9207();
            return server.method_19466(player.method_7334());
        } catch (CommandSyntaxException e) {
            // Console / RCON: trust op-4.
            return src.method_9259(4);
        }
    }

    /** Stores the auth mode, updates the integrated server's online mode and reports the result. */
    private static int applyAuthMode(class_2168 source, boolean offline, boolean uuidFix) {
        // Both flags are written even when the value is unchanged, so callers pass the full
        // desired pair rather than a delta.
        Config.INSTANCE.offlineMode.setValue(offline);
        Config.INSTANCE.uuidFixer.setValue(uuidFix);
        // The online flag passed to method_3864 is the inverse of offline, and it is applied only
        // on the client side when method_1576 returns a server.
        if (Services.AGNOS.isClient()) {
            var server = class_310.method_1551().method_1576();
            if (server != null) server.method_3864(!offline);
        }
        // uuidFix only affects the text when offline is true. For example, (false, true) reports
        // "Offline mode disabled (Online Mode)." while still storing uuidFixer=true, and (true,
        // false) reports "Offline mode enabled."
        String desc = !offline
            ? "Offline mode disabled (Online Mode)."
            : uuidFix ? "Offline mode + UUID Fix enabled." : "Offline mode enabled.";
        source.method_9226(new class_2585("e4all: " + desc), false);
        return 1;
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The root node only requires a server, so ungated children such as voice stay open to
        // every source; the node is kept so the alias at the end can redirect to it.
        var node = dispatcher.register(class_2170.method_9247("e4all")
            .requires(src -> src.method_9211() != null)
            // /e4all offline [online|offline|uuidfix] — toggles or sets the auth mode.
            .then(class_2170.method_9247("offline")
                .requires(CommandE4mc::canManage)
                .executes(ctx -> applyAuthMode(ctx.getSource(),
                    !Config.INSTANCE.offlineMode.value(), Config.INSTANCE.uuidFixer.value()))
                .then(class_2170.method_9247("online")
                    .executes(ctx -> applyAuthMode(ctx.getSource(), false, false)))
                .then(class_2170.method_9247("offline")
                    .executes(ctx -> applyAuthMode(ctx.getSource(), true, false)))
                .then(class_2170.method_9247("uuidfix")
                    .executes(ctx -> applyAuthMode(ctx.getSource(), true, true))))
            // /e4all uuidfixer — toggles the UUID fixer; enabling it also enables offline mode.
            .then(class_2170.method_9247("uuidfixer")
                .requires(CommandE4mc::canManage)
                .executes(ctx -> {
                    boolean nextUuidFix = !Config.INSTANCE.uuidFixer.value();
                    // Turning the fixer on forces offline mode, but turning it off keeps the
                    // stored offline value. From (offline=false, fixer=false) this gives (true,
                    // true); from (true, true) it gives (true, false).
                    boolean nextOffline = nextUuidFix || Config.INSTANCE.offlineMode.value();
                    return applyAuthMode(ctx.getSource(), nextOffline, nextUuidFix);
                })
                // Explicit on/off.
                .then(class_2170.method_9247("on")
                    .executes(ctx -> applyAuthMode(ctx.getSource(), true, true)))
                .then(class_2170.method_9247("off")
                    .executes(ctx -> applyAuthMode(ctx.getSource(), Config.INSTANCE.offlineMode.value(), false)))
                // Clears the cached UUIDs.
                .then(class_2170.method_9247("clear")
                    .executes(ctx -> {
                        // The count comes from clearCache's return value and is reported verbatim,
                        // including zero.
                        int cleared = UuidFixer.clearCache();
                        ctx.getSource().method_9226(new class_2585("e4all: Cleared " + cleared + " cached UUID entries."), false);
                        return 1;
                    }))
                // /e4all uuidfixer status — shows auth mode + cache stats.
                .then(class_2170.method_9247("status")
                    .executes(ctx -> {
                        boolean offline = Config.INSTANCE.offlineMode.value();
                        boolean uuidFix = Config.INSTANCE.uuidFixer.value();
                        // The first field reports the inverse of offlineMode, so offline=true
                        // prints "Online Mode: OFF".
                        String status = "Online Mode: " + (offline ? "OFF" : "ON") +
                            " | UUID Fixer: " + (uuidFix ? "ON" : "OFF") +
                            " | Cached UUIDs: " + UuidFixer.cacheSize();
                        ctx.getSource().method_9226(new class_2585("e4all: " + status), false);
                        return 1;
                    })))
            .then(class_2170.method_9247("stop")
                .requires(CommandE4mc::canManage)
                // Hold SESSION_LOCK while stopping the session.
                .executes(ctx -> {
                    synchronized (E4mcClient.SESSION_LOCK) {
                        // The null check, the state check and stop() run inside one synchronized
                        // block. Another thread holding SESSION_LOCK therefore cannot swap or stop
                        // the session between the test and the call.
                        if (E4mcClient.session != null && E4mcClient.session.state != QuiclimeSession.State.STOPPED) {
                            E4mcClient.session.stop();
                            ctx.getSource().method_9226(new class_2588("text.e4mc_minecraft.closeServer"), true);
                        } else {
                            ctx.getSource().method_9226(new class_2588("text.e4mc_minecraft.serverAlreadyClosed"), true);
                        }
                    }
                    return 1;
                }))
            .then(class_2170.method_9247("restart")
                .requires(CommandE4mc::canManage)
                .executes(ctx -> {
                    // Hold SESSION_LOCK while the old session is stopped and replaced.
                    synchronized (E4mcClient.SESSION_LOCK) {
                        if (E4mcClient.session != null) {
                            // The handler, group and owner are captured before stop() so the
                            // replacement session can be built from the same inputs the old one
                            // used.
                            var handler = E4mcClient.session.mcChildHandler();
                            var group   = E4mcClient.session.mcGroup();
                            var owner   = E4mcClient.session.ownerServer();
                            // An already stopped session is not stopped again, but it is still
                            // replaced and restarted.
                            if (E4mcClient.session.state != QuiclimeSession.State.STOPPED) {
                                E4mcClient.session.stop();
                            }
                            E4mcClient.session = new QuiclimeSession(handler, group, owner);
                            // startAsync returns before the session is up, so the reply only says
                            // the restart has begun, not whether it succeeded.
                            E4mcClient.session.startAsync();
                            ctx.getSource().method_9226(new class_2585("e4all: Restarting session..."), false);
                        } else {
                            ctx.getSource().method_9226(new class_2588("text.e4mc_minecraft.serverAlreadyClosed"), true);
                        }
                    }
                    return 1;
                }))
            // /e4all conninfo <player> — shows connection diagnostic info
            .then(class_2170.method_9247("conninfo")
                .requires(CommandE4mc::canManage)
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .executes(ctx -> {
                        var player = class_2186.method_9315(ctx, "player");
                        // Diagnostic text is available only when this object implements
                        // DialtoneConnectionExtensions; any other type yields "unknown".
                        var conn = player.field_13987.field_14127;
                        String baseDiag = conn instanceof DialtoneConnectionExtensions ext
                            ? ext.e4mc$connInfo()
                            : "unknown";
                        // Voice is reported as "P2P" whenever VoiceConnectionManager holds a
                        // stream for the player's method_5667 id, regardless of the connection
                        // diagnostic.
                        boolean hasVoice = VoiceConnectionManager.INSTANCE.hasStream(player.method_5667());
                        String diag = baseDiag + " | voice=" + (hasVoice ? "P2P" : "none");
                        // The same string is written to the log and sent to the caller, so both
                        // carry identical details.
                        E4mcClient.LOGGER.info("e4all conninfo for {}: {}", player.method_7334().getName(), diag);
                        ctx.getSource().method_9226(new class_2585(diag), false);
                        return 1;
                    })))
            // /e4all doctor — composite diagnostic dump
            .then(class_2170.method_9247("doctor")
                .requires(CommandE4mc::canManage)
                .executes(ctx -> {
                    StringBuilder sb = new StringBuilder();
                    sb.append("e4all-legacy diagnostics:\n");
                    // Each line is built from a fresh call, so running doctor also runs
                    // ensureIrohLoaded and reports whatever it returns at that moment.
                    sb.append("  platform: ").append(DesktopNatives.platform()).append("\n");
                    sb.append("  cache: ").append(DesktopNatives.cachePath(Services.AGNOS.configDir())).append("\n");
                    sb.append("  iroh native loaded: ").append(DesktopNatives.ensureIrohLoaded()).append("\n");
                    sb.append("  last native error: ").append(DesktopNatives.lastError()).append("\n");
                    sb.append("  native hashes: ").append(NativeDownloader.lastHashResult()).append("\n");
                    // The session reference is read once without SESSION_LOCK, so every session
                    // line describes the same object even if restart replaces E4mcClient.session
                    // concurrently.
                    QuiclimeSession s = E4mcClient.session;
                    sb.append("  session state: ").append(s == null ? "none" : s.state).append("\n");
                    sb.append("  p2p active: ").append(s != null && s.isDialtoneActive()).append("\n");
                    sb.append("  svc installed: ").append(VoiceBridge.hasSvc()).append("\n");
                    sb.append("  active voice P2P streams: ").append(VoiceConnectionManager.INSTANCE.activeStreamCount()).append("\n");
                    // The domain and failure-cause lines appear only when those fields are
                    // non-null, so a healthy session without a domain produces neither line.
                    if (s != null && s.assignedDomain != null) sb.append("  domain: ").append(s.assignedDomain).append("\n");
                    if (s != null && s.failureCause != null) sb.append("  session failure: ").append(s.failureCause).append("\n");
                    // The native family line is added only when usesUpstreamLoader returns false.
                    if (!DesktopNatives.usesUpstreamLoader()) {
                        sb.append("  native family: ").append(DesktopNativeFamily.INSTANCE.id()).append("\n");
                    }
                    ctx.getSource().method_9226(new class_2585(sb.toString()), false);
                    return 1;
                }))
            // /e4all voice retry [player] — retries voice negotiation.
            .then(class_2170.method_9247("voice")
                .executes(ctx -> {
                    // Bare "voice" sends the usage key through method_9213 and returns 0, so it
                    // counts as an unsuccessful run.
                    ctx.getSource().method_9213(new class_2588("text.e4all_minecraft.voice.usage"));
                    return 0;
                })
                .then(class_2170.method_9247("retry")
                    .executes(ctx -> {
                        var source = ctx.getSource();
                        var server = source.method_9211();
                        if (server == null) return 0;

                        try {
                            // Sources without a player make method_9207 throw, which sends them to
                            // the catch branch that retries for everyone.
                            var self = source.method_9207();
                            // The host retries for every guest.
                            if (!server.method_3816() && server.method_19466(self.method_7334())) {
                                int retried = HostVoiceNegotiator.INSTANCE.retryForAll();
                                source.method_9226(new class_2588(retried > 0
                                    ? "text.e4all_minecraft.voice.retryHost"
                                    : "text.e4all_minecraft.voice.retryNoGuests"), false);
                                return 1;
                            }

                            // A non-host player retries only their own negotiation. If they count
                            // as the local host player, or retryForPlayer returns false, the
                            // skipped message is sent and 0 is returned.
                            if (!Mc116VoiceBridge.isLocalHostPlayer(server, self)
                                && HostVoiceNegotiator.INSTANCE.retryForPlayer(self.method_5667())) {
                                source.method_9226(new class_2588("text.e4all_minecraft.voice.retrying"), false);
                                return 1;
                            }

                            source.method_9213(new class_2588("text.e4all_minecraft.voice.retryLocalSkipped"));
                            return 0;
                        } catch (CommandSyntaxException ignored) {
                            // The fallback has no permission check of its own, because the retry
                            // node carries no requires clause.
                            int retried = HostVoiceNegotiator.INSTANCE.retryForAll();
                            source.method_9226(new class_2588(retried > 0
                                ? "text.e4all_minecraft.voice.retryHost"
                                : "text.e4all_minecraft.voice.retryNoGuests"), false);
                            return 1;
                        }
                    })
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                        .requires(CommandE4mc::canManage)
                        .executes(ctx -> {
                            // The targeted form goes through the same local-host and
                            // retryForPlayer checks as the self retry, but reports success with
                            // the retryHost key.
                            var target = class_2186.method_9315(ctx, "player");
                            var server = ctx.getSource().method_9211();
                            if (!Mc116VoiceBridge.isLocalHostPlayer(server, target)
                                && HostVoiceNegotiator.INSTANCE.retryForPlayer(target.method_5667())) {
                                ctx.getSource().method_9226(new class_2588("text.e4all_minecraft.voice.retryHost"), false);
                                return 1;
                            }

                            ctx.getSource().method_9213(new class_2588("text.e4all_minecraft.voice.retryLocalSkipped"));
                            return 0;
                        }))))
            .executes(ctx -> {
                // Bare /e4all, or /e4mc through the redirect, always throws class_2164 carrying
                // the usage key instead of returning a result.
                throw new class_2164(new class_2588("commands.e4mc.usage"));
            })
        );

        // Because of the redirect, every subcommand and its requirements are reachable under the
        // alias without being registered twice.
        dispatcher.register(class_2170.method_9247("e4mc").redirect(node));
    }
}
