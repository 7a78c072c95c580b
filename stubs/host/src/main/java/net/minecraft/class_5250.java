// Stand-in for the game's mutable chat component.
package net.minecraft;

import java.util.function.UnaryOperator;

public interface class_5250 extends class_2561 {
  class_5250 method_10852(class_2561 sibling);
  class_5250 method_27694(UnaryOperator<class_2583> styler);
}
