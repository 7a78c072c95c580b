// Stand-in for brigadier's command tree node (root, literal or argument).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import java.util.*;
import java.util.function.Predicate;

public class CommandNode<S> {
  public final String name;
  public final ArgumentType<?> type;
  public final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
  public Command<S> command;
  public Predicate<S> requires = s -> true;
  public CommandNode<S> redirect;

  public CommandNode(String name, ArgumentType<?> type) { this.name = name; this.type = type; }

  // Adds c or merges it into the same-named child; returns the node in the tree.
  public CommandNode<S> add(CommandNode<S> c) {
    CommandNode<S> o = children.putIfAbsent(c.name, c);
    if (o == null) return c;
    if (c.command != null) o.command = c.command;
    c.children.values().forEach(o::add);
    return o;
  }
}
