// Stand-in for brigadier's command dispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.*;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
  private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal(null);

  /**
   * Returns a builder, where brigadier returns the registered LiteralCommandNode.
   */
  public ArgumentBuilder<S, ?> register(LiteralArgumentBuilder<S> command) { return root.add(command); }

  public int execute(String input, S source) throws CommandSyntaxException { return root.execute(input, source); }
}
