/*
 * Holds process-wide state and startup wiring. The state is the active relay session guarded by
 * SESSION_LOCK, the hosted server and the local relay port, all volatile so other threads see
 * updates. init loads config, configures the UUID fixer, installs the voice bridge, sets the relay
 * map URL, prepares native libraries and registers a shutdown hook that tears everything down.
 * sendClientMessage is the shared path for chat output, and registerCommands fills a command
 * dispatcher.
 */
package link.e4mc;

import com.mojang.brigadier.CommandDispatcher;

import link.e4all.UuidFixer;
import link.e4all.dialtone.DialtoneAmbientSession;
import link.e4all.dialtone.DialtoneRelayMap;
import link.e4all.natives.DesktopNatives;
import link.e4all.voice.ClientVoiceNegotiator;
import link.e4all.voice.HostVoiceNegotiator;
import link.e4all.voice.Mc116VoiceBridge;
import link.e4all.voice.VoiceConnectionManager;
import link.e4all.voice.VoiceEndpointStack;
import link.e4all.voice.VoicePlatform;
import link.e4mc.command.CommandE4mc;
import link.e4mc.platform.Services;
import link.e4mc.shadow.tinylog.Logger;
import link.e4mc.shadow.tinylog.TaggedLogger;

import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_3014;
import net.minecraft.class_3016;
import net.minecraft.class_3086;
import net.minecraft.class_310;
import net.minecraft.class_3156;
import net.minecraft.server.MinecraftServer;

public class E4mcClient {
    public static final String MOD_ID = "e4all_legacy";

    public static volatile QuiclimeSession session;
    public static volatile MinecraftServer activeServer;
    public static final Object SESSION_LOCK = new Object();

    public static volatile int localRelayPort;

    public static final TaggedLogger LOGGER = Logger.tag(MOD_ID);

    public static void init() {
        Config.INSTANCE.id();

        UuidFixer.configure(Services.AGNOS.configDir(), null);

        // Installs the bridge that the voice classes reach through VoicePlatform.
        VoicePlatform.setBridge(new Mc116VoiceBridge());

        DialtoneRelayMap.setUrl(Config.INSTANCE.dialtoneRelayMap.value());

        // Progress text from native preparation is shown in chat only on a client; elsewhere it is
        // discarded.
        DesktopNatives.prepare(Services.AGNOS.configDir(), msg -> {
            if (Services.AGNOS.isClient()) sendClientMessage(new class_2585(msg));
        });

        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            // Runs on its own thread at JVM exit. The check and clear of session happen under
            // SESSION_LOCK, so they are atomic against other code synchronizing on it. Host-side
            // voice parts are then stopped before client-side ones.
            synchronized (SESSION_LOCK) {
                if (session != null) {
                    session.stop();
                    session = null;
                }
            }
            HostVoiceNegotiator.INSTANCE.stop();
            VoiceConnectionManager.INSTANCE.closeAll();
            ClientVoiceNegotiator.INSTANCE.stop();
            VoiceEndpointStack.INSTANCE.stop();
            DialtoneAmbientSession.INSTANCE.stop();
        }, "e4all-legacy-shutdown"));
    }

    public static void sendClientMessage(class_2561 message) {
        if (message == null) {
            return;
        }
        if (!Services.AGNOS.isClient()) {
            return;
        }

        try {
            class_310 mc = class_310.method_1551();
            if (mc == null) {
                return;
            }

            // The chat append is deferred to the client thread. The HUD and chat are checked again
            // when the task runs, and the message is dropped if either is missing.
            mc.execute(() -> {
                if (mc.field_1705 == null || mc.field_1705.method_1743() == null) {
                    return;
                }
                mc.field_1705.method_1743().method_1812(message);
            });
        } catch (Throwable t) {
            LOGGER.warn(t, "Failed to dispatch client chat message");
        }
    }

    public static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        // The four extra registrations happen only on a client with restoreDedicatedCommands on;
        // CommandE4mc is registered in every case.
        if (Services.AGNOS.isClient() && Config.INSTANCE.restoreDedicatedCommands.value()) {
            class_3016.method_13021(dispatcher);
            class_3014.method_13014(dispatcher);
            class_3086.method_13472(dispatcher);
            class_3156.method_13836(dispatcher);
        }
        CommandE4mc.register(dispatcher);
    }
}
