// Stand-in for the game's command source.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.server.MinecraftServer;

public record class_2168(MinecraftServer method_9211, class_3222 player) {
  public boolean method_9259(int level) {
    return (method_9211.method_3760().method_14569(player.method_7334()) ? 4 : 0) >= level;
  }

  public class_3222 method_9207() throws CommandSyntaxException {
    return player;
  }

  /**
   * broadcastToOps is ignored, where the game also tells other operators.
   */
  public void method_9226(class_2561 message, boolean broadcastToOps) {
    player.method_9203(message);
  }

  public void method_9213(class_2561 message) {
    player.method_9203(message);
  }
}
