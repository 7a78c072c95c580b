// Stand-in for brigadier's node builder, also the tree's node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.*;
import java.util.function.Predicate;

@SuppressWarnings("unchecked")
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
  public interface Command<S> {
    int run(CommandContext<S> ctx) throws CommandSyntaxException;
  }

  final String name;
  final ArgumentType<?> type;
  final Map<String, ArgumentBuilder<S, ?>> children = new LinkedHashMap<>();
  Command<S> command;
  Predicate<S> requires = s -> true;
  ArgumentBuilder<S, ?> redirect;

  ArgumentBuilder(String name, ArgumentType<?> type) { this.name = name; this.type = type; }

  public T then(ArgumentBuilder<S, ?> child) { add(child); return (T) this; }
  public T executes(Command<S> command) { this.command = command; return (T) this; }
  public T requires(Predicate<S> requirement) { requires = requirement; return (T) this; }
  public T redirect(ArgumentBuilder<S, ?> target) { redirect = target; return (T) this; }

  public ArgumentBuilder<S, ?> add(ArgumentBuilder<S, ?> c) {
    var old = children.putIfAbsent(c.name, c);
    if (old == null) return c;
    if (c.command != null) old.command = c.command;
    c.children.values().forEach(old::add);
    return old;
  }

  public int execute(String input, S source) throws CommandSyntaxException {
    Map<String, Object> args = new HashMap<>();
    ArgumentBuilder<S, ?> n = this;
    // Input is split on single spaces, so a quoted argument cannot hold a space as it can in
    // brigadier.
    for (String word : input.split(" ")) {
      ArgumentBuilder<S, ?> next = null;
      // The first child in insertion order that accepts the word wins, where brigadier prefers a
      // matching literal.
      for (var c : n.children.values()) {
        if (!c.requires.test(source) || c.type == null && !c.name.equals(word)) continue;
        try { if (c.type != null) args.put(c.name, c.type.parse(word)); } catch (CommandSyntaxException e) { continue; }
        next = c;
        break;
      }
      if ((n = next) == null) break;
      if (n.redirect != null) n = n.redirect;
    }
    if (n == null || n.command == null) throw new CommandSyntaxException("Unknown or incomplete command");
    return n.command.run(new CommandContext<>(source, args));
  }
}
