// Stand-in for brigadier's command dispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.*;
import com.mojang.brigadier.context.*;
import com.mojang.brigadier.exceptions.*;
import com.mojang.brigadier.tree.*;
import java.util.*;

public class CommandDispatcher<S> {
  private final CommandNode<S> root = new CommandNode<>(null, null);

  public CommandNode<S> register(LiteralArgumentBuilder<S> command) { return root.add(command.node); }

  public int execute(String input, S source) throws CommandSyntaxException {
    Map<String, Object> args = new HashMap<>();
    CommandNode<S> n = root;
    for (String w : input.split(" ")) {
      CommandNode<S> next = n.children.get(w);
      if (next == null || next.type != null || !next.requires.test(source)) {
        next = null;
        for (CommandNode<S> c : n.children.values()) {
          if (c.type == null || !c.requires.test(source)) continue;
          try { args.put(c.name, c.type.parse(w)); } catch (CommandSyntaxException e) { continue; }
          next = c;
          break;
        }
      }
      if ((n = next) == null) break;
      if (n.redirect != null) n = n.redirect;
    }
    if (n == null || n.command == null) throw new CommandSyntaxException("Unknown or incomplete command");
    return n.command.run(new CommandContext<>(source, args));
  }
}
