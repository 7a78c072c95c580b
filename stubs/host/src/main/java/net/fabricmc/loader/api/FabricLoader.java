// Stand-in for Fabric Loader's API.
package net.fabricmc.loader.api;

import com.google.gson.*;
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import net.fabricmc.api.EnvType;

public record FabricLoader(Path getConfigDir, List<JsonObject> mods) {
  private static FabricLoader instance;

  // Called by the launcher in the game's class loader.
  public static void init(Path gameDir, List<JsonObject> mods) throws IOException {
    instance = new FabricLoader(gameDir.resolve("config"), mods);
    Files.createDirectories(instance.getConfigDir);
  }

  public static FabricLoader getInstance() { return instance; }
  /**
   * Fixed to CLIENT; Fabric reports the real side.
   */
  public EnvType getEnvironmentType() { return EnvType.CLIENT; }
  public boolean isModLoaded(String id) { return mods.stream().anyMatch(m -> new JsonPrimitive(id).equals(m.get("id"))); }

  public <T> List<T> getEntrypoints(String key, Class<T> type) {
    List<T> out = new ArrayList<>();
    for (JsonObject m : mods) {
      JsonObject e = m.getAsJsonObject("entrypoints");
      if (e != null && e.has(key)) for (JsonElement c : e.getAsJsonArray(key)) try {
        // Only class names work; Fabric also accepts method or field references.
        out.add(type.cast(Class.forName(c.getAsString(), true, getClass().getClassLoader()).getConstructor().newInstance()));
      } catch (ReflectiveOperationException x) {
        throw new IllegalStateException(x);
      }
    }
    return out;
  }
}
