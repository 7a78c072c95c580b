// Stand-in for the game loader's Mixin service.
package host.launch;

import java.io.*;
import java.net.URL;
import java.util.*;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.*;
import org.spongepowered.asm.logging.*;
import org.spongepowered.asm.mixin.transformer.*;
import org.spongepowered.asm.service.*;

public class HostMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
  static IMixinTransformer transformer;
  static final ClassLoader LOADER = HostMixinService.class.getClassLoader();

  public String getName() { return "host"; }
  public boolean isValid() { return true; }
  public IClassProvider getClassProvider() { return this; }
  public IClassBytecodeProvider getBytecodeProvider() { return this; }
  public ITransformerProvider getTransformerProvider() { return null; }
  public IClassTracker getClassTracker() { return null; }
  public IMixinAuditTrail getAuditTrail() { return null; }
  public Collection<String> getPlatformAgents() { return List.of(); }
  public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
  public InputStream getResourceAsStream(String n) { return LOADER.getResourceAsStream(n); }

  public void offer(IMixinInternal i) {
    if (i instanceof IMixinTransformerFactory f) transformer = f.createTransformer();
  }

  protected ILogger createLogger(String n) {
    return new LoggerAdapterConsole(n) {
      public void log(Level l, String m, Object... p) { if (l.compareTo(Level.INFO) < 0) super.log(l, m, p); }
      public void log(Level l, String m, Throwable t) { if (l.compareTo(Level.INFO) < 0) super.log(l, m, t); }
    };
  }

  public URL[] getClassPath() { return Launcher.path; }
  public Class<?> findClass(String n) throws ClassNotFoundException { return findClass(n, true); }
  public Class<?> findClass(String n, boolean i) throws ClassNotFoundException { return Class.forName(n, i, LOADER); }
  public Class<?> findAgentClass(String n, boolean i) throws ClassNotFoundException { return findClass(n, i); }
  public ClassNode getClassNode(String n) throws ClassNotFoundException, IOException { return getClassNode(n, true, 0); }
  public ClassNode getClassNode(String n, boolean t) throws ClassNotFoundException, IOException { return getClassNode(n, t, 0); }

  /**
   * Parses the class file straight from the loader's resources and ignores the transformer flag t,
   * so the node always comes back untransformed, where a loader's real service runs its
   * transformers when asked.
   */
  public ClassNode getClassNode(String n, boolean t, int f) throws ClassNotFoundException, IOException {
    try (InputStream s = getResourceAsStream(n.replace('.', '/') + ".class")) {
      if (s == null) throw new ClassNotFoundException(n);
      ClassNode c = new ClassNode();
      new ClassReader(s).accept(c, f);
      return c;
    }
  }

  public static class Properties extends HashMap<IPropertyKey, Object> implements IGlobalPropertyService {
    record Key(String n) implements IPropertyKey {}

    public IPropertyKey resolveKey(String n) { return new Key(n); }
    public <T> T getProperty(IPropertyKey k) { return (T) get(k); }
    public void setProperty(IPropertyKey k, Object v) { put(k, v); }
    public <T> T getProperty(IPropertyKey k, T d) { return (T) getOrDefault(k, d); }
    public String getPropertyString(IPropertyKey k, String d) { return Objects.toString(get(k), d); }
  }
}
