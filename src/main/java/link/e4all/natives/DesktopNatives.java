/*
 * Loads the peer-to-peer native in the background, from the class path or a downloaded iroh.jar.
 */
package link.e4all.natives;

import java.net.*;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public final class DesktopNatives {
    private static final ClassLoader MOD = DesktopNatives.class.getClassLoader();
    /**
     * Starts completed, so ensureIrohLoaded called before any prepare returns false at once
     * instead of waiting.
     */
    private static volatile CompletableFuture<Void> preparing = CompletableFuture.completedFuture(null);
    private static volatile IrohNative iroh;
    private static volatile String lastError = "not prepared";

    /**
     * Runs on the common pool. Each call replaces preparing, so ensureIrohLoaded waits only on the
     * latest call.
     */
    public static void prepare(Path configDir, Consumer<String> progress) {
        preparing = CompletableFuture.runAsync(() -> {
            try {
                progress.accept("e4all: preparing P2P native for " + DesktopNativeFamily.INSTANCE.id());
                // If the mod's own loader already sees an IrohNative provider, nothing is
                // downloaded. Otherwise the jar goes into a child loader whose parent is MOD, so
                // the provider implements the same IrohNative interface.
                ClassLoader from = usesUpstreamLoader() ? MOD : new URLClassLoader(
                        new URL[] {NativeDownloader.download(cachePath(configDir), progress).toUri().toURL()}, MOD);
                // The first provider found is used.
                iroh = ServiceLoader.load(IrohNative.class, from).findFirst()
                        .orElseThrow(() -> new IllegalStateException("no IrohNative in iroh.jar"));
                lastError = "none";
                progress.accept("e4all: P2P native loaded");
            } catch (Throwable e) {
                // getMessage may be null, in which case toString is used.
                lastError = Objects.toString(e.getMessage(), e.toString());
                progress.accept("e4all: P2P native not loaded: " + lastError);
            }
        });
    }

    /**
     * Blocks the caller until the latest prepare ends, and returns true only if a provider was
     * loaded.
     */
    public static boolean ensureIrohLoaded() {
        preparing.join();
        return iroh != null;
    }

    public static IrohNative iroh() {
        return iroh;
    }

    public static String lastError() {
        return lastError;
    }

    public static String platform() {
        return System.getProperty("os.name") + " " + System.getProperty("os.arch") + ", Java " + Runtime.version();
    }

    /**
     * For example, family linux-x86_64 gives configDir/e4all-legacy/natives/linux-x86_64.
     */
    public static Path cachePath(Path configDir) {
        return configDir.resolve("e4all-legacy/natives/" + DesktopNativeFamily.INSTANCE.id());
    }

    public static boolean usesUpstreamLoader() {
        return ServiceLoader.load(IrohNative.class, MOD).iterator().hasNext();
    }
}
