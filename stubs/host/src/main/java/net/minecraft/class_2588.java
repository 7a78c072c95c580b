// Stand-in for the game's translatable component.
package net.minecraft;

import com.google.gson.Gson;
import java.net.URL;
import java.nio.file.*;
import java.util.*;

public class class_2588 extends class_2585 {
  private static Map<String, String> language;
  private final Object[] args;

  public class_2588(String key, Object... args) {
    super(key);
    this.args = args;
  }

  protected String contents() {
    Object[] shown = args.clone();
    for (int i = 0; i < shown.length; i++) if (shown[i] instanceof class_2561 c) shown[i] = c.getString();
    return String.format(language().getOrDefault(super.contents(), super.contents()), shown);
  }

  @SuppressWarnings("unchecked")
  private static synchronized Map<String, String> language() {
    if (language != null) return language;
    language = new HashMap<>();
    try {
      // Only en_us.json files under the assets folder beside each fabric.mod.json on the class
      // path are read, unlike the game's selected language.
      for (URL url : Collections.list(class_2588.class.getClassLoader().getResources("fabric.mod.json"))) {
        Path assets = Path.of(url.toURI()).resolveSibling("assets");
        if (Files.isDirectory(assets)) try (var namespaces = Files.newDirectoryStream(assets)) {
          for (Path lang : namespaces) if (Files.exists(lang = lang.resolve("lang/en_us.json"))) language.putAll(new Gson().fromJson(Files.readString(lang), Map.class));
        }
      }
    } catch (Exception e) {
      throw new IllegalStateException("Cannot load language files", e);
    }
    return language;
  }
}
