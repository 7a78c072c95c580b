// Stand-in for the game loader's launcher: boots Mixin once, starts each game in its own class loader.
package host.launch;

import com.google.gson.*;
import java.io.*;
import java.net.URL;
import java.nio.file.Path;
import java.util.*;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.*;
import org.spongepowered.asm.mixin.MixinEnvironment.*;

public class Launcher {
  static URL[] path;

  static {
    try {
      String[] cp = System.getProperty("java.class.path").split(File.pathSeparator);
      path = new URL[cp.length];
      for (int i = 0; i < cp.length; i++) path[i] = new File(cp[i]).toURI().toURL();
      MixinBootstrap.init();
      MixinEnvironment.getDefaultEnvironment().setSide(Side.CLIENT);
      for (URL u : Collections.list(HostMixinService.LOADER.getResources("fabric.mod.json")))
        try (var r = new InputStreamReader(u.openStream())) {
          var m = JsonParser.parseReader(r).getAsJsonObject().get("mixins");
          if (m != null) for (JsonElement e : m.getAsJsonArray())
            Mixins.addConfiguration((e.isJsonObject() ? e.getAsJsonObject().get("config") : e).getAsString());
        }
      var g = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
      g.setAccessible(true);
      g.invoke(null, Phase.DEFAULT);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static void main(String[] args) throws InterruptedException {
    start(args, System.in, System.out).join();
    System.exit(0);
  }

  public static Thread start(String[] args, InputStream in, PrintStream out) {
    var l = new GameClassLoader();
    int d = Arrays.asList(args).indexOf("--gameDir");
    call(l, "net.fabricmc.loader.api.FabricLoader", "init", new Class<?>[] {Path.class}, Path.of(d < 0 ? "run" : args[d + 1]));
    var t = new Thread(() -> call(l, "net.minecraft.client.main.Main", "main", new Class<?>[] {String[].class, InputStream.class, PrintStream.class}, args, in, out));
    t.setContextClassLoader(l);
    t.start();
    return t;
  }

  static void call(ClassLoader l, String c, String m, Class<?>[] t, Object... a) {
    try {
      l.loadClass(c).getMethod(m, t).invoke(null, a);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
