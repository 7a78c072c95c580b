// Stand-in for the game loader's launcher: one class loader per game.
package host.launch;

import com.google.gson.*;
import java.io.*;
import java.net.*;
import java.nio.file.Path;
import java.util.*;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.*;
import org.spongepowered.asm.mixin.MixinEnvironment.*;

public class Launcher {
  static URL[] path;
  static final List<JsonObject> mods = new ArrayList<>();

  static {
    try {
      String[] cp = System.getProperty("java.class.path").split(File.pathSeparator);
      path = new URL[cp.length];
      for (int i = 0; i < cp.length; i++) path[i] = new File(cp[i]).toURI().toURL();
      MixinBootstrap.init();
      MixinEnvironment.getDefaultEnvironment().setSide(Side.CLIENT);
      for (URL u : Collections.list(HostMixinService.LOADER.getResources("fabric.mod.json")))
        try (var r = new InputStreamReader(u.openStream(), "UTF-8")) {
          var mod = JsonParser.parseReader(r).getAsJsonObject();
          mods.add(mod);
          // Every fabric.mod.json on the class path counts as a loaded mod, with none of the
          // dependency or version checks Fabric Loader makes.
          if (mod.has("mixins")) for (JsonElement e : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(e.getAsString());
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
    call(l, "net.fabricmc.loader.api.FabricLoader", "init", Path.of(d < 0 ? "run" : args[d + 1]), mods);
    var t = new Thread(() -> call(l, "net.minecraft.client.main.Main", "main", args, in, out));
    t.setContextClassLoader(l);
    t.start();
    return t;
  }

  static void call(ClassLoader l, String c, String m, Object... a) {
    try {
      for (var x : l.loadClass(c).getMethods()) if (x.getName().equals(m)) x.invoke(null, a);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  // Child-first; game and mod classes go through Mixin.
  static class GameClassLoader extends URLClassLoader {
    GameClassLoader() { super(path, HostMixinService.LOADER); }

    protected synchronized Class<?> loadClass(String n, boolean r) throws ClassNotFoundException {
      Class<?> c = findLoadedClass(n);
      if (c != null) return c;
      URL u = n.matches("(javax?|jdk|sun|com\\.(sun|google)|org\\.(spongepowered|objectweb\\.asm)|host\\.launch)\\..*") ? null : findResource(n.replace('.', '/') + ".class");
      try (InputStream s = u == null ? null : u.openStream()) {
        byte[] b = s == null ? null : s.readAllBytes();
        if (n.matches("(net\\.minecraft|link\\.e4(mc|all))\\..*")) b = HostMixinService.transformer.transformClassBytes(n, n, b);
        return b == null ? getParent().loadClass(n) : defineClass(n, b, 0, b.length);
      } catch (IOException e) {
        throw new ClassNotFoundException(n, e);
      }
    }

    public URL getResource(String n) {
      URL u = findResource(n);
      return u != null ? u : getParent().getResource(n);
    }

    public Enumeration<URL> getResources(String n) throws IOException { return findResources(n); }
  }
}
