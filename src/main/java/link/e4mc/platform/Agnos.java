/*
 * The loader-neutral platform: client or not, and the config dir.
 */
package link.e4mc.platform;

import java.nio.file.Path;

public interface Agnos {
    boolean isClient();

    Path configDir();
}
