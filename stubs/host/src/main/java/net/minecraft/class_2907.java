// Stand-in for the game's compression packet.
package net.minecraft;

public class class_2907 implements class_2596<class_634> {
  private final int threshold;
  public class_2907(int threshold) { this.threshold = threshold; }
  class_2907(class_2540 b) { this(b.method_10816()); }
  public void method_11052(class_2540 b) { b.method_10804(threshold); }
  /**
   * Applied by the play listener here; in the game the login listener sets the threshold.
   */
  public void method_11054(class_634 l) { l.method_2872().setupCompression(threshold); }
}
