// Stand-in for the dedicated server's /op command.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;

public final class class_3086 {
  public static void method_13472(CommandDispatcher<class_2168> dispatcher) {
    dispatcher.register(class_3324.edit("op", l -> l.ops, true));
  }
}
