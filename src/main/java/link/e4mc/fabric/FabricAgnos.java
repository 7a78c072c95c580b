/*
 * Agnos on Fabric, from FabricLoader.
 */
package link.e4mc.fabric;

import java.nio.file.Path;

import link.e4mc.platform.Agnos;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Reads both answers from FabricLoader's singleton on each call: the client check compares the
 * environment type with EnvType.CLIENT, and configDir returns the loader's config directory.
 */
public class FabricAgnos implements Agnos {
    @Override
    public boolean isClient() {
        return FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT;
    }

    @Override
    public Path configDir() {
        return FabricLoader.getInstance().getConfigDir();
    }
}
