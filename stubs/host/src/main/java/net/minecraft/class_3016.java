// Stand-in for the dedicated server's /ban command.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;

public final class class_3016 {
  public static void method_13021(CommandDispatcher<class_2168> dispatcher) {
    dispatcher.register(class_3324.edit("ban", l -> l.bans, true));
  }
}
