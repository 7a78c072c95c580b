// Stand-in for the game's Share to LAN screen.
package net.minecraft;

public class class_436 extends class_437 {
  private final class_310 mc;

  class_436(class_310 mc) {
    this.mc = mc;
  }

  protected void init() {
    addButton(new class_4185(field_22789 / 2 - 155, field_22790 - 28, 150, 20, new class_2585("Start LAN World"), b -> mc.publish(0)));
  }
}
