// Stand-in for the dedicated server's /whitelist command.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;

public final class class_3156 {
  public static void method_13836(CommandDispatcher<class_2168> dispatcher) {
    // Only add and remove exist here, without the game's list, on, off and reload.
    dispatcher.register(class_2170.method_9247("whitelist").then(class_3324.edit("add", l -> l.whitelist, true))
        .then(class_3324.edit("remove", l -> l.whitelist, false)));
  }
}
