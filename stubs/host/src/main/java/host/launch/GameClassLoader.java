// Stand-in for the game loader's class loader: child-first; game and mod classes go through Mixin.
package host.launch;

import java.io.*;
import java.net.*;
import java.util.Enumeration;

public class GameClassLoader extends URLClassLoader {
  public GameClassLoader() { super(Launcher.path, HostMixinService.LOADER); }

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
