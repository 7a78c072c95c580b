/*
 * Guards logins to a hosted world while offline mode is on. preventHostImpersonation rejects
 * remote connections that ask for the host's name. When uuidFixer is also on,
 * resolveOfflineUuidTail swaps the login listener's incomplete GameProfile for one with a resolved
 * UUID and rejects the login if that UUID is the host's. The listener is reached only by
 * reflection: its profile and state fields are found by scanning types. Its state is read and
 * written by enum constant name, using AUTHENTICATING to pause and READY_TO_ACCEPT to resume a
 * login while a lookup runs.
 */
package link.e4mc;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.function.Consumer;

import link.e4all.UuidFixer;
import link.e4mc.platform.Services;

import net.minecraft.class_2535;
import net.minecraft.class_310;
import net.minecraft.server.MinecraftServer;

public final class LoginUuidFixHelper {

    private static final String HOST_IMPERSONATION_MSG =
            "e4all: You cannot join with the host's username while Offline Mode is enabled.";

    private LoginUuidFixHelper() {}

    /**
     * Owner-check: does this username match the host's profile?
     */
    public static boolean isOwnerUsername(MinecraftServer server, String username) {
        // Null or empty names never match.
        if (server == null || username == null || username.isEmpty()) {
            return false;
        }
        // When method_3816() is true, no name is treated as the owner's.
        if (server.method_3816()) {
            return false;
        }

        // Three checks run in turn: the server's method_3811() name and the client session's
        // username, both case-insensitive, then whether the server reports a name-only profile as
        // its host. An exception in any check falls through to the next; only the last returns
        // false on error.
        try {
            String spName = server.method_3811();
            if (spName != null && username.equalsIgnoreCase(spName)) {
                return true;
            }
        } catch (Throwable ignored) {}

        try {
            if (Services.AGNOS.isClient() && class_310.method_1551().method_1548() != null) {
                String clientName = class_310.method_1551().method_1548().method_1676();
                if (clientName != null && username.equalsIgnoreCase(clientName)) {
                    return true;
                }
            }
        } catch (Throwable ignored) {}

        try {
            return server.method_19466(new GameProfile(null, username));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Used when the UUID has already been resolved — compares against the client session's profile UUID.
     */
    public static boolean isOwnerUuid(MinecraftServer server, UUID uuid) {
        // Unlike isOwnerUsername, only the client session profile's UUID is compared, so
        // off-client this always returns false.
        if (server == null || uuid == null || server.method_3816()) {
            return false;
        }
        try {
            if (!Services.AGNOS.isClient() || class_310.method_1551().method_1548() == null) {
                return false;
            }
            GameProfile gp = class_310.method_1551().method_1548().method_1677();
            return gp != null && uuid.equals(gp.getId());
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * While offline mode is on, disconnects non-local connections that request the host's
     * username. Returns true if the connection was rejected.
     */
    public static boolean preventHostImpersonation(
            MinecraftServer server,
            class_2535 connection,
            GameProfile requestedProfile,
            Consumer<String> disconnectFn) {
        // Applies only with offlineMode on, and only to connections whose method_10756() is false;
        // local connections are never rejected. A null profile gives a null name, which
        // isOwnerUsername rejects, so that login passes.
        if (!Config.INSTANCE.offlineMode.value() || connection == null || connection.method_10756()) {
            return false;
        }
        String username = requestedProfile != null ? requestedProfile.getName() : null;
        if (isOwnerUsername(server, username)) {
            // The caller supplies the disconnect action; true is returned after it has run.
            disconnectFn.accept(HOST_IMPERSONATION_MSG);
            return true;
        }
        return false;
    }

    /**
     * With offline mode and the UUID Fixer enabled, replaces the login listener's incomplete
     * profile with one carrying a resolved UUID. A cached UUID is applied directly; otherwise
     * the listener is held in {@code AUTHENTICATING} while the UUID is resolved in the
     * background, then set back to {@code READY_TO_ACCEPT}.
     */
    public static void resolveOfflineUuidTail(
            Object loginListener,
            MinecraftServer server,
            class_2535 connection,
            Consumer<String> disconnectFn) {
        if (loginListener == null || server == null || connection == null) {
            return;
        }
        if (!Config.INSTANCE.offlineMode.value() || !Config.INSTANCE.uuidFixer.value()) {
            return;
        }
        if (connection.method_10756()) {
            return; // local connections are left alone
        }
        // Only a listener in READY_TO_ACCEPT is touched. A null state name means no enum field was
        // found or reading it failed, and that also returns here. A listener already paused in
        // AUTHENTICATING is not processed again.
        if (!"READY_TO_ACCEPT".equals(getStateName(loginListener))) {
            return;
        }

        try {
            Field gpField = findGameProfileField(loginListener.getClass());
            if (gpField == null) {
                return;
            }
            Object rawProfile = gpField.get(loginListener);
            if (!(rawProfile instanceof GameProfile)) {
                return;
            }
            GameProfile profile = (GameProfile) rawProfile;
            // A complete profile already carries a UUID and is left as is.
            if (profile.isComplete()) {
                return;
            }
            String username = profile.getName();
            if (username == null || username.isEmpty()) {
                return;
            }

            // Cache hit — apply the cached UUID directly.
            UUID cached = UuidFixer.getCachedSync(username);
            if (cached != null) {
                // Even a cached UUID is checked against the host's session UUID before it is
                // applied.
                if (isOwnerUuid(server, cached)) {
                    disconnectFn.accept(HOST_IMPERSONATION_MSG);
                    return;
                }
                // The profile is replaced, not mutated, and keeps the same username.
                gpField.set(loginListener, new GameProfile(cached, username));
                return;
            }

            // Cache miss — hold the listener in AUTHENTICATING while resolving in the background.
            if (!setStateByName(loginListener, "AUTHENTICATING")) {
                return;
            }

            // The callback may run on any thread. A null result, including one caused by an error,
            // falls back to UuidFixer.offlineUuid, so the login always gets some UUID.
            UuidFixer.resolveAsync(username).whenComplete((uuid, err) -> {
                UUID resolved = uuid != null
                        ? uuid
                        : UuidFixer.offlineUuid(username);
                // Apply the result on the server thread.
                server.execute(() -> {
                    // If method_10758() is false, nothing more is done and the listener stays in
                    // AUTHENTICATING.
                    if (!connection.method_10758()) {
                        return; // disconnected — let it die
                    }
                    if (isOwnerUuid(server, resolved)) {
                        disconnectFn.accept(HOST_IMPERSONATION_MSG);
                        return;
                    }
                    // If setting the profile fails, the state is still returned to
                    // READY_TO_ACCEPT, so the login goes on with its original profile instead of
                    // staying paused.
                    try {
                        gpField.set(loginListener, new GameProfile(resolved, username));
                    } catch (Throwable t) {
                        E4mcClient.LOGGER.warn("e4all: failed to apply resolved UUID for {}", username, t);
                    }
                    setStateByName(loginListener, "READY_TO_ACCEPT");
                });
            });
        } catch (Throwable t) {
            E4mcClient.LOGGER.warn("e4all: UUID Fixer login hook failed", t);
        }
    }

    /** Locate the listener's login state as its first enum field, by type-scan. */
    private static Field findStateField(Class<?> cls) {
        // Returns the first declared enum field only; fields inherited from superclasses are not
        // searched, and the field is looked up again on every call.
        for (Field f : cls.getDeclaredFields()) {
            if (f.getType().isEnum()) {
                // setAccessible lets private fields be read and written through the returned
                // Field.
                f.setAccessible(true);
                return f;
            }
        }
        return null;
    }

    /** Locate the listener's GameProfile field by type-scan. */
    private static Field findGameProfileField(Class<?> cls) {
        for (Field f : cls.getDeclaredFields()) {
            if (f.getType() == GameProfile.class) {
                f.setAccessible(true);
                return f;
            }
        }
        return null;
    }

    /**
     * Returns null on any failure, which resolveOfflineUuidTail treats as not READY_TO_ACCEPT.
     */
    private static String getStateName(Object listener) {
        try {
            Field f = findStateField(listener.getClass());
            if (f == null) {
                return null;
            }
            Object val = f.get(listener);
            return val instanceof Enum ? ((Enum<?>) val).name() : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Set the listener's state enum by name, looking up the matching constant via
     * {@code getEnumConstants()}.
     */
    private static boolean setStateByName(Object listener, String stateName) {
        try {
            Field f = findStateField(listener.getClass());
            if (f == null) {
                return false;
            }
            // getEnumConstants gives null for non-enum types. Matching is by exact name, so an
            // enum without the requested constant returns false and leaves the state unchanged.
            Object[] constants = f.getType().getEnumConstants();
            if (constants == null) {
                return false;
            }
            for (Object c : constants) {
                if (c instanceof Enum && stateName.equals(((Enum<?>) c).name())) {
                    f.set(listener, c);
                    return true;
                }
            }
            return false;
        } catch (Throwable t) {
            E4mcClient.LOGGER.warn("e4all: failed setting login state {}", stateName, t);
            return false;
        }
    }
}
