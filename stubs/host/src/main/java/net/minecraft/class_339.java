// Stand-in for the game's widget.
package net.minecraft;

public abstract class class_339 {
  private class_2561 message;
  class_339(class_2561 message) { this.message = message; }
  class_2561 method_25369() { return message; }
  public void method_25355(class_2561 message) { this.message = message; }
  abstract void method_25306();
}
