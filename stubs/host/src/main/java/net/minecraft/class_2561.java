// Stand-in for the game's chat component.
package net.minecraft;

public interface class_2561 {
  String getString();
  class_2583 method_10866();
}
