// Stand-in for the game's chat style.
package net.minecraft;

public final class class_2583 {
  public static final class_2583 field_24360 = new class_2583(null);
  /**
   * Only a click event is kept, unlike the game's style, which also holds color and formatting.
   */
  public final class_2558 field_11853;

  private class_2583(class_2558 clickEvent) {
    field_11853 = clickEvent;
  }

  public class_2583 method_10958(class_2558 clickEvent) {
    return new class_2583(clickEvent);
  }
}
