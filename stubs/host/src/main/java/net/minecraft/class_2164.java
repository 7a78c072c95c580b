// Stand-in for the game's command failure.
package net.minecraft;

public class class_2164 extends RuntimeException {
  final class_2561 message;
  public class_2164(class_2561 message) { this.message = message; }
}
