// Stand-in for the dedicated server's /whitelist command: on, off, add, remove.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;

public final class class_3156 {
  public static void method_13836(CommandDispatcher<class_2168> dispatcher) {
    dispatcher.register(class_2170.method_9247("whitelist").requires(s -> s.method_9259(3))
        .then(class_2170.method_9247("on").executes(ctx -> toggle(ctx.getSource(), true)))
        .then(class_2170.method_9247("off").executes(ctx -> toggle(ctx.getSource(), false)))
        .then(class_3324.edit("add", l -> l.whitelist, true)).then(class_3324.edit("remove", l -> l.whitelist, false)));
  }

  private static int toggle(class_2168 source, boolean on) {
    source.method_9211().method_3760().method_14607(on);
    source.method_9226(new class_2585("Whitelist is now turned " + (on ? "on" : "off")), true);
    return 1;
  }
}
