/*
 * The loader-neutral view of the platform the mod runs on: whether this is a client, and where
 * the mod keeps its config. One implementation per loader is found by Services.
 */
package link.e4mc.platform;

import java.nio.file.Path;

public interface Agnos {
    boolean isClient();

    Path configDir();
}
