// Stand-in for the game's chat window.
package net.minecraft;

import java.io.PrintStream;

public record class_338(PrintStream out) {
  /**
   * Prints each message with its first click event instead of drawing it.
   */
  public void method_1812(class_2561 message) {
    class_2558 click = class_2585.clickEvent(message);
    out.println("[CHAT] " + message.getString() + (click == null ? "" : " [click: " + click + "]"));
  }
}
