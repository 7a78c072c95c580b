/*
 * The Fabric entrypoint; it calls E4mcClient.init.
 */
package link.e4mc.fabric;

import link.e4mc.E4mcClient;

import net.fabricmc.api.ModInitializer;

public class E4mcFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        E4mcClient.init();
    }
}
