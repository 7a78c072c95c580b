/*
 * Declares the mod's persisted settings as tracked values on a reflective config. Its single
 * instance is built from a TOML file in the platform config directory. Other code reads options
 * through INSTANCE, for example E4mcClient and the voice bridge. Two static helpers treat
 * offlineMode and uuidFixer together as one three-state online-mode toggle and produce the
 * matching button label.
 */
package link.e4mc;

import link.e4mc.platform.Services;
import link.e4mc.shadow.kaleido.api.ReflectiveConfig;
import link.e4mc.shadow.kaleido.lib.quiltconfig.api.annotations.Comment;
import link.e4mc.shadow.kaleido.lib.quiltconfig.api.values.TrackedValue;

public class Config extends ReflectiveConfig {

    /**
     * Built in the static initializer, so the file is read the first time any code touches Config;
     * E4mcClient.init does that with INSTANCE.id().
     */
    public static final Config INSTANCE = createToml(
            Services.AGNOS.configDir(),
            "e4all-legacy",
            "e4all-legacy", Config.class
    );

    @Comment("Whether to hide the public address in chat. Click the hidden address to reveal it in the chat input so it can be copied.")
    public final TrackedValue<Boolean> hideDomainInChat = value(false);

    @Comment("Whether to use the broker to get the best relay based on location or use a hard-coded relay.")
    public final TrackedValue<Boolean> useBroker = value(true);
    /**
     * brokerUrl applies when useBroker is true; relayHost and relayPort name the fixed relay used
     * otherwise.
     */
    public final TrackedValue<String> brokerUrl = value("https://broker.e4mc.link/getBestRelay");
    public final TrackedValue<String> relayHost = value("test.e4mc.link");
    public final TrackedValue<Integer> relayPort = value(25575);

    @Comment("Whether to enable sharing LAN worlds with e4all")
    public final TrackedValue<Boolean> hostEnabled = value(true);

    @Comment("Whether to enable Dialtone peer-to-peer connections as the host")
    public final TrackedValue<Boolean> dialtoneHostEnabled = value(true);

    @Comment("Whether to enable Dialtone peer-to-peer connections as the player")
    public final TrackedValue<Boolean> dialtonePlayerEnabled = value(true);

    @Comment("The URL to get the list of Iroh relays to use")
    public final TrackedValue<String> dialtoneRelayMap = value("https://natives.e4mc.link/relaymap.json");

    @Comment("URL of the invite code service for resolving e4all short codes")
    public final TrackedValue<String> inviteCodeServiceUrl = value("https://invite.e4all.link");

    @Comment("Whether to hide direct IP addresses from the relay")
    public final TrackedValue<Boolean> dialtoneSanitizeTicket = value(true);

    @Comment("Whether to enable peer-to-peer Simple Voice Chat bridging when both players use e4all")
    public final TrackedValue<Boolean> voiceP2PEnabled = value(true);

    @Comment("Keepalive probe interval in seconds to keep the relay session alive")
    public final TrackedValue<Integer> keepaliveIntervalSeconds = value(15);

    @Comment("How long (in ms) the connection to the relay may take before failing.")
    public final TrackedValue<Integer> relayConnectTimeoutMs = value(15000);

    @Comment("Disables TLS certificate validation for relay connections.\nUse this only as a last resort if you're experiencing SSL certificate errors.\nThis is insecure and not recommended.\nInstead, it is strongly recommended to install the Azul Zulu 8 JDK, which avoids these issues.\nFor a proper fix, including how to import the certificate manually, see:\nhttps://github.com/example-user/example-mod/issues/2")
    public final TrackedValue<Boolean> useInsecureTLS = value(false);

    @Comment("Allows use of certain dedicated server commands such as /ban and /whitelist")
    public final TrackedValue<Boolean> restoreDedicatedCommands = value(true);

    @Comment("Allow offline profiles to join the hosted LAN world. Toggle with /e4all offline (/e4mc offline also works).")
    public final TrackedValue<Boolean> offlineMode = value(false);

    @Comment("When offlineMode is enabled, resolve real Mojang UUIDs for joining players instead of offline v3 UUIDs (falls back to offline UUIDs if unregistered or unreachable).")
    public final TrackedValue<Boolean> uuidFixer = value(false);

    @Comment("Whether to use whitelists on LAN worlds")
    public final TrackedValue<Boolean> useWhiteList = value(false);

    /**
     * Cycles the online-mode state: ON, then OFF, then OFF with UUID fix, then back to ON.
     */
    public static void cycleOnlineModeState() {
        // Both flags are read first, and the next state depends on the pair. Example:
        // offline=false goes to (true, false); (true, false) goes to (true, true); (true, true)
        // goes back to (false, false). A stray pair such as offline=false, uuidFixer=true takes
        // the first branch and becomes (true, false).
        boolean offline = INSTANCE.offlineMode.value();
        boolean uuidFix = INSTANCE.uuidFixer.value();
        if (!offline) {
            INSTANCE.offlineMode.setValue(true);
            // uuidFixer is cleared here, so entering offline mode always starts without the fix.
            INSTANCE.uuidFixer.setValue(false);
        } else if (!uuidFix) {
            INSTANCE.offlineMode.setValue(true);
            INSTANCE.uuidFixer.setValue(true);
        } else {
            // Returning to online mode clears uuidFixer too, keeping the pair in one of the three
            // named states.
            INSTANCE.offlineMode.setValue(false);
            INSTANCE.uuidFixer.setValue(false);
        }
    }

    public static String onlineModeButtonLabel() {
        // Mirrors cycleOnlineModeState: uuidFixer is not shown while offlineMode is false,
        // matching LoginUuidFixHelper, which needs both flags on before it resolves UUIDs.
        if (!INSTANCE.offlineMode.value()) {
            return "Online Mode: ON";
        }
        return INSTANCE.uuidFixer.value() ? "Online Mode: OFF + UUID Fix" : "Online Mode: OFF";
    }
}
