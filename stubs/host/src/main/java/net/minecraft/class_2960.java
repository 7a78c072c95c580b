// Stand-in for the game's namespaced identifier.
package net.minecraft;

public record class_2960(String namespace, String path) {
  static class_2960 parse(String id) {
    // An id without a colon throws here; the game gives it the minecraft namespace.
    return new class_2960(id.substring(0, id.indexOf(':')), id.substring(id.indexOf(':') + 1));
  }

  public String toString() {
    return namespace + ":" + path;
  }
}
