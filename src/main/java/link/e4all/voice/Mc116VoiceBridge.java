/*
 * Adapts the voice code's platform-neutral Bridge interface to this game version. It reads two
 * config toggles, sends raw control bytes as custom payload packets on one channel in both
 * directions, schedules work on the server or client thread, and reports identities and the player
 * list. Client sends go through the current client connection. Host-to-player sends look the
 * player up on E4mcClient.activeServer. Both drop the data without error when no connection,
 * server or player is available. onClientDisconnect stops client-side voice state only when the
 * closing connection is the one in use.
 */
package link.e4all.voice;

import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import link.e4mc.Config;
import link.e4mc.E4mcClient;
import link.e4mc.platform.Services;

import net.minecraft.class_2540;
import net.minecraft.class_2588;
import net.minecraft.class_2658;
import net.minecraft.class_2817;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_3222;
import net.minecraft.class_634;
import net.minecraft.server.MinecraftServer;

public final class Mc116VoiceBridge implements VoicePlatform.Bridge {

    /**
     * One channel identifier is used by both send directions, so the receiver must listen on the
     * same namespace and path to get these control messages.
     */
    public static final class_2960 CHANNEL = new class_2960("e4all", "voice");

    @Override
    public boolean isVoiceP2PEnabled() {
        return Config.INSTANCE.voiceP2PEnabled.value();
    }

    @Override
    public boolean isDialtoneHostEnabled() {
        return Config.INSTANCE.dialtoneHostEnabled.value();
    }

    @Override
    public void sendControlToServer(byte[] data) {
        // Off-client there is no client connection, so this is a no-op there; null data is dropped
        // rather than wrapped.
        if (!Services.AGNOS.isClient()) return;
        if (data == null) return;
        class_634 connection = class_310.method_1551().method_1562();
        // With no current connection the message is discarded, not queued.
        if (connection == null) return;
        // Netty's wrappedBuffer wraps the array without copying it, so changing data before the
        // packet is written would change what gets sent.
        connection.method_2883(new class_2817(CHANNEL, new class_2540(Unpooled.wrappedBuffer(data))));
    }

    @Override
    public void sendControlToPlayer(UUID playerUuid, byte[] data) {
        // Works only while this process hosts through activeServer; a UUID lookup for a player who
        // is not online gives null, and the message is then dropped.
        MinecraftServer server = E4mcClient.activeServer;
        if (server == null || playerUuid == null || data == null) return;
        class_3222 player = server.method_3760().method_14602(playerUuid);
        // A null field_13987 is treated like an absent player and the send is skipped.
        if (player == null || player.field_13987 == null) return;
        player.field_13987.method_14364(new class_2658(CHANNEL, new class_2540(Unpooled.wrappedBuffer(data))));
    }

    @Override
    public void runOnServer(Runnable task) {
        // With a running server the task is queued onto its thread via execute; without one it
        // runs at once on the calling thread, so callers cannot count on server-thread execution.
        MinecraftServer server = E4mcClient.activeServer;
        if (server != null) {
            server.execute(task);
        } else {
            task.run();
        }
    }

    @Override
    public void runOnClient(Runnable task) {
        // Off-client the task is dropped without running.
        if (!Services.AGNOS.isClient()) return;
        class_310.method_1551().execute(task);
    }

    @Override
    public boolean isClientSessionAlive() {
        // The session counts as alive only while a client connection object exists.
        return Services.AGNOS.isClient() && class_310.method_1551().method_1562() != null;
    }

    @Override
    public UUID getClientPlayerUuid() {
        // Off-client a fresh random UUID is returned, so the result differs on every call there.
        if (!Services.AGNOS.isClient()) return UUID.randomUUID();
        class_310 mc = class_310.method_1551();
        // Prefer in-world player, then session profile, then offline UUID from the session username
        try {
            if (mc.field_1724 != null) {
                UUID uuid = mc.field_1724.method_5667();
                if (uuid != null) return uuid;
            }
        } catch (Throwable ignored) {}
        // Reached when no player entity is set or reading it threw; any exception here also falls
        // through to the random fallback.
        try {
            class_320 user = mc.method_1548();
            if (user != null) {
                if (user.method_1677() != null && user.method_1677().getId() != null) {
                    return user.method_1677().getId();
                }
                if (user.method_1676() != null) {
                    // nameUUIDFromBytes builds a name-based (type 3) UUID, so one username always
                    // maps to the same value across calls and restarts.
                    return UUID.nameUUIDFromBytes(("OfflinePlayer:" + user.method_1676()).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Throwable ignored) {}
        // Last resort: a random UUID that will not match between calls.
        return UUID.randomUUID();
    }

    @Override
    public void showClientTranslatable(String langKey, Object... args) {
        // Routed through sendClientMessage, which drops the message when not on a client.
        E4mcClient.sendClientMessage(new class_2588(langKey, args));
    }

    @Override
    public List<VoicePlatform.RemotePlayerInfo> getRemotePlayers() {
        MinecraftServer server = E4mcClient.activeServer;
        // Not hosting gives an empty list.
        if (server == null || server.method_3760() == null) {
            return Collections.emptyList();
        }
        List<VoicePlatform.RemotePlayerInfo> remote = new ArrayList<>();
        for (class_3222 player : server.method_3760().method_14571()) {
            // Skips every player isLocalHostPlayer flags, so the list holds only the other
            // connected players.
            if (isLocalHostPlayer(server, player)) continue;
            remote.add(new VoicePlatform.RemotePlayerInfo(player.method_5667(), player.method_5820()));
        }
        return remote;
    }

    public static boolean isLocalHostPlayer(MinecraftServer server, class_3222 player) {
        // Null counts as local so callers skip it. A player is also local when the server reports
        // their profile as its host via method_19466, or when their connection's method_10756() is
        // true.
        if (player == null) return true;
        if (server != null && server.method_19466(player.method_7334())) return true;
        if (player.field_13987 != null && player.field_13987.field_14127 != null
                && player.field_13987.field_14127.method_10756()) return true;
        return false;
    }

    public static void onClientDisconnect(Object connection) {
        // Only acts on a client; a null connection is ignored.
        if (!Services.AGNOS.isClient()) return;
        if (connection == null) return;
        ClientDisconnectHelper.handle(connection);
    }

    private static final class ClientDisconnectHelper {
        static void handle(Object connection) {
            class_310 mc = class_310.method_1551();
            if (mc == null || mc.method_1562() == null) return;
            // A disconnect of any connection other than the active one is ignored. For the active
            // one, the pending dialtone ticket is cleared, then the negotiator and endpoint stack
            // are stopped.
            if (connection != mc.method_1562().method_2872()) return;
            VoiceBridge.setPendingDialtoneTicket(null);
            ClientVoiceNegotiator.INSTANCE.stop();
            VoiceEndpointStack.INSTANCE.stop();
        }
    }
}
