// Stand-in for the game's command registry.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.*;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2170 {
  public enum class_5364 { field_25421 }

  private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

  public class_2170(class_5364 environment) {}

  public static LiteralArgumentBuilder<class_2168> method_9247(String name) {
    return LiteralArgumentBuilder.literal(name);
  }

  public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
    return RequiredArgumentBuilder.argument(name, type);
  }

  static ArgumentType<String> word() {
    return word -> word;
  }

  public CommandDispatcher<class_2168> method_9235() {
    return dispatcher;
  }

  void method_9249(class_2168 source, String command) {
    try {
      dispatcher.execute(command, source);
    } catch (class_2164 e) {
      source.method_9213(e.message);
    } catch (CommandSyntaxException | RuntimeException e) {
      // Only the plain message is sent, without the input context the game adds to syntax errors.
      source.method_9213(new class_2585(e.getMessage()));
    }
  }
}
