// Stand-in for the game's packet listener.
package net.minecraft;

import java.util.concurrent.Executor;

public interface class_2547 {
  void method_10839(class_2561 reason);
  class_2535 method_2872();

  default Executor executor() {
    return Runnable::run;
  }
}
