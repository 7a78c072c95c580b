// Stand-in for the game's player argument.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class class_2186 {
  /**
   * Any single word is taken as a player name; the game also parses selectors.
   */
  public static ArgumentType<String> method_9305() {
    return class_2170.word();
  }

  public static class_3222 method_9315(CommandContext<class_2168> ctx, String name) throws CommandSyntaxException {
    class_3222 player = ctx.getSource().method_9211().method_3760().method_14566(ctx.getArgument(name, String.class));
    if (player == null) throw new CommandSyntaxException("No player was found");
    return player;
  }
}
