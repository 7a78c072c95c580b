// Stand-in for brigadier's node builder.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.tree.CommandNode;
import java.util.function.Predicate;

@SuppressWarnings("unchecked")
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
  public final CommandNode<S> node;

  ArgumentBuilder(String name, ArgumentType<?> type) { node = new CommandNode<>(name, type); }

  public T then(ArgumentBuilder<S, ?> child) { node.add(child.node); return (T) this; }
  public T executes(Command<S> command) { node.command = command; return (T) this; }
  public T requires(Predicate<S> requirement) { node.requires = requirement; return (T) this; }
  public T redirect(CommandNode<S> target) { node.redirect = target; return (T) this; }
}
