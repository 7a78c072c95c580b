// Stand-in for the config library's reflective TOML config.
package link.e4mc.shadow.kaleido.api;

import com.google.gson.*;
import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.*;
import java.util.*;
import link.e4mc.shadow.kaleido.lib.quiltconfig.api.annotations.Comment;
import link.e4mc.shadow.kaleido.lib.quiltconfig.api.values.TrackedValue;

public abstract class ReflectiveConfig {
  private final Map<Field, TrackedValue<?>> values = new LinkedHashMap<>();
  private String id;
  private Path file;

  @SuppressWarnings("unchecked")
  public static <C extends ReflectiveConfig> C createToml(Path dir, String family, String id, Class<C> cls) {
    try {
      ReflectiveConfig c = cls.getDeclaredConstructor().newInstance();
      Path p = Files.createDirectories(dir.resolve(family)).resolve(id + ".toml");
      Map<String, Object> read = new HashMap<>();
      // Only flat key = value lines holding a boolean, quoted string or int are read; a real TOML
      // parser also handles tables and other value types.
      if (Files.exists(p)) for (String l : Files.readAllLines(p)) {
        int e = l.indexOf('=');
        if (e > 0) read.put(l.substring(0, e).trim(), parse(l.substring(e + 1).trim()));
      }
      // Only TrackedValue fields declared directly on the class are tracked, so nested sections
      // are not read or saved.
      for (Field f : cls.getDeclaredFields()) if (f.getType() == TrackedValue.class) {
        TrackedValue<Object> v = (TrackedValue<Object>) f.get(c);
        Object o = read.get(f.getName());
        if (o != null && o.getClass() == v.value().getClass()) v.setValue(o);
        c.values.put(f, v);
      }
      c.id = id;
      c.file = p;
      c.save();
      return (C) c;
    } catch (IOException | ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  private static Object parse(String s) {
    try {
      JsonPrimitive p = JsonParser.parseString(s).getAsJsonPrimitive();
      return p.isBoolean() ? p.getAsBoolean() : s.startsWith("\"") ? p.getAsString() : Integer.valueOf(s);
    } catch (RuntimeException e) {
      return null;
    }
  }

  protected final <T> TrackedValue<T> value(T defaultValue) { return new TrackedValue<>(defaultValue, this::save); }

  public String id() { return id; }

  private synchronized void save() {
    if (file == null) return;
    StringBuilder b = new StringBuilder();
    values.forEach((f, v) -> {
      Comment c = f.getAnnotation(Comment.class);
      if (c != null) for (String s : c.value()) b.append("# ").append(s.replace("\n", "\n# ")).append('\n');
      b.append(f.getName()).append(" = ").append(v.value() instanceof String s ? new JsonPrimitive(s) : v.value()).append('\n');
    });
    try { Files.writeString(file, b); } catch (IOException e) { throw new UncheckedIOException(e); }
  }
}
