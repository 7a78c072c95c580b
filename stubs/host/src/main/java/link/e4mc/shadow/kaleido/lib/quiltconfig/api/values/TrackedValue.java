// Stand-in for the config library's tracked value.
package link.e4mc.shadow.kaleido.lib.quiltconfig.api.values;

public final class TrackedValue<T> {
  private final Runnable save;
  private volatile T value;

  public TrackedValue(T value, Runnable save) { this.value = value; this.save = save; }
  public T value() { return value; }
  public void setValue(T value) { this.value = value; save.run(); }
}
