/*
 * Finds the loader's Agnos through ServiceLoader; without one, class initialisation fails.
 */
package link.e4mc.platform;

import java.util.ServiceLoader;

public final class Services {
    public static final Agnos AGNOS = ServiceLoader.load(Agnos.class, Services.class.getClassLoader()).findFirst()
            .orElseThrow(() -> new IllegalStateException("No Agnos implementation registered"));
}
