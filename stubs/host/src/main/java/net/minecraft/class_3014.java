// Stand-in for the dedicated server's /ban-ip command.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;

public final class class_3014 {
  public static void method_13014(CommandDispatcher<class_2168> dispatcher) {
    dispatcher.register(class_3324.edit("ban-ip", l -> l.bans, true));
  }
}
