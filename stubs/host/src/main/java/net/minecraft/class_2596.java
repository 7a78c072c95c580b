// Stand-in for the game's packet.
package net.minecraft;

public interface class_2596<T extends class_2547> {
  void method_11052(class_2540 buf);
  void method_11054(T listener);
}
