/*
 * Finds the loader's platform implementations through ServiceLoader, once, when first touched.
 * A missing implementation fails at class initialisation, since nothing can run without it.
 */
package link.e4mc.platform;

import java.util.ServiceLoader;

public final class Services {
    public static final Agnos AGNOS = ServiceLoader.load(Agnos.class, Services.class.getClassLoader()).findFirst()
            .orElseThrow(() -> new IllegalStateException("No Agnos implementation registered"));

    private Services() {}
}
