/*
 * This machine's native family, e.g. "linux-x86_64"; there is an iroh.jar per family.
 */
package link.e4all.natives;

import java.util.Locale;

public enum DesktopNativeFamily {
    INSTANCE;

    public String id() {
        String os = System.getProperty("os.name").toLowerCase(Locale.ROOT), arch = System.getProperty("os.arch");
        return (os.startsWith("win") ? "windows" : os.startsWith("mac") ? "osx" : os.replace(" ", "")) + "-"
            + (arch.equals("amd64") ? "x86_64" : arch.equals("aarch64") || arch.equals("arm64") ? "aarch_64" : arch);
    }
}
