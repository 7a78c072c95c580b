// Stand-in for the game's chat click event.
package net.minecraft;

public record class_2558(class_2559 action, String value) {
  public enum class_2559 { SUGGEST_COMMAND }

  public String toString() {
    return action + " " + value;
  }
}
