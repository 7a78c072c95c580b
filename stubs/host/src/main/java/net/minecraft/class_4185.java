// Stand-in for the game's button.
package net.minecraft;

public class class_4185 extends class_339 {
  public interface class_4241 { void onPress(class_4185 button); }

  private final class_4241 onPress;

  /**
   * Position and size are ignored here, as nothing is drawn.
   */
  public class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
    super(message);
    this.onPress = onPress;
  }

  void method_25306() {
    onPress.onPress(this);
  }
}
