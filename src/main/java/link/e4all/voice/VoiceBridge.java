/*
 * Joins the game connection to the voice code: remembers the Dialtone ticket of the join under
 * way, and tells whether the voice chat mod itself is installed.
 */
package link.e4all.voice;

import net.fabricmc.loader.api.FabricLoader;

public final class VoiceBridge {
    static volatile String pendingDialtoneTicket;

    private VoiceBridge() {}

    public static void setPendingDialtoneTicket(String ticket) {
        pendingDialtoneTicket = ticket;
    }

    public static boolean hasSvc() {
        return FabricLoader.getInstance().isModLoaded("voicechat");
    }
}
