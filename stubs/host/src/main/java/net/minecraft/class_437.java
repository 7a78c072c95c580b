// Stand-in for the game's screen.
package net.minecraft;

import java.util.*;

public class class_437 {
  /**
   * Fixed here; the game sets width and height from the window on init.
   */
  public int field_22789 = 320, field_22790 = 240;
  final List<class_339> field_22791 = new ArrayList<>();

  protected void init() {}

  protected <T extends class_339> T addButton(T widget) {
    field_22791.add(widget);
    return widget;
  }
}
