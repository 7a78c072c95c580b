// Stand-in for the game's server play listener.
package net.minecraft;

import java.util.concurrent.Executor;
import net.minecraft.server.MinecraftServer;

public class class_3244 implements class_2547 {
  private final MinecraftServer server;
  public final class_2535 field_14127;
  public class_3222 field_14140;

  class_3244(MinecraftServer server, class_2535 connection, class_3222 player) {
    this.server = server;
    field_14127 = connection;
    field_14140 = player;
    player.field_13987 = this;
  }

  public void method_14364(class_2596<?> packet) {
    field_14127.method_10743(packet);
  }

  void handleChat(class_2539.Chat packet) {
    String msg = packet.message();
    // Unlike the game, no length, character or spam checks come before chat or commands run.
    if (msg.startsWith("/")) server.method_3734().method_9249(new class_2168(server, field_14140), msg.substring(1));
    else server.method_3760().method_14616(new class_2585("<" + field_14140.method_5820() + "> " + msg));
  }

  public void handleCustomPayload(class_2817 packet) {
    server.log("Ignoring a custom payload from " + field_14140.method_5820());
  }

  public void method_10839(class_2561 reason) {
    server.log(field_14140.method_5820() + " lost connection: " + reason.getString());
    server.method_3760().method_14611(field_14140);
  }

  public class_2535 method_2872() {
    return field_14127;
  }

  public Executor executor() {
    return server;
  }
}
