// Stand-in for Fabric Loader's API: environment, directories, loaded mods and entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.*;
import java.io.*;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import net.fabricmc.api.EnvType;

public final class FabricLoader {
  private static final ClassLoader LOADER = FabricLoader.class.getClassLoader();
  private static FabricLoader instance;
  private final Path gameDir;
  private final List<JsonObject> mods = new ArrayList<>();

  private FabricLoader(Path gameDir) throws IOException {
    this.gameDir = gameDir;
    Files.createDirectories(getConfigDir());
    for (URL u : Collections.list(LOADER.getResources("fabric.mod.json")))
      try (Reader r = new InputStreamReader(u.openStream(), "UTF-8")) { mods.add(JsonParser.parseReader(r).getAsJsonObject()); }
  }

  // Called by the launcher inside the game's class loader.
  public static FabricLoader init(Path gameDir) throws IOException { return instance = new FabricLoader(gameDir); }
  public static FabricLoader getInstance() { return instance; }
  public EnvType getEnvironmentType() { return EnvType.CLIENT; }
  public Path getGameDir() { return gameDir; }
  public Path getConfigDir() { return gameDir.resolve("config"); }
  public boolean isModLoaded(String id) { return mods.stream().anyMatch(m -> new JsonPrimitive(id).equals(m.get("id"))); }

  public <T> List<T> getEntrypoints(String key, Class<T> type) {
    List<T> out = new ArrayList<>();
    for (JsonObject m : mods) {
      JsonObject e = m.getAsJsonObject("entrypoints");
      if (e != null && e.has(key)) for (JsonElement c : e.getAsJsonArray(key)) try {
        out.add(type.cast(Class.forName(c.getAsString(), true, LOADER).getConstructor().newInstance()));
      } catch (ReflectiveOperationException x) {
        throw new IllegalStateException(x);
      }
    }
    return out;
  }
}
