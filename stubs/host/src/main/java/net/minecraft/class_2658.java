// Stand-in for the game's clientbound custom payload.
package net.minecraft;

public class class_2658 implements class_2596<class_634> {
  private final class_2960 identifier;
  private final class_2540 data;
  public class_2658(class_2960 identifier, class_2540 data) { this.identifier = identifier; this.data = data; }
  /**
   * Unlike the game, any payload size is read, without the 1048576-byte limit.
   */
  class_2658(class_2540 b) { this(class_2960.parse(b.method_19772()), new class_2540(b.readBytes(b.readableBytes()))); }
  public class_2960 method_11456() { return identifier; }
  public class_2540 method_11458() { return data; }
  public void method_11052(class_2540 b) { b.method_10814(identifier.toString()).writeBytes(data, data.readerIndex(), data.readableBytes()); }
  public void method_11054(class_634 l) { l.handleCustomPayload(this); }
}
