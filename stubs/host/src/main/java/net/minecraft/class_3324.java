// Stand-in for the game's player list.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Function;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
  private final MinecraftServer server;
  private final List<class_3222> players = new CopyOnWriteArrayList<>();
  private volatile boolean field_14564;
  /**
   * Kept here only in memory as lowercased names, with IP bans sharing the ban set, unlike the
   * game's saved, profile-based lists.
   */
  final Set<String> whitelist = ConcurrentHashMap.newKeySet(), ops = ConcurrentHashMap.newKeySet(), bans = ConcurrentHashMap.newKeySet();

  public class_3324(MinecraftServer server) {
    this.server = server;
  }

  public List<class_3222> method_14571() {
    return players;
  }

  public class_3222 method_14602(UUID uuid) {
    return players.stream().filter(p -> p.method_5667().equals(uuid)).findFirst().orElse(null);
  }

  class_3222 method_14566(String name) {
    return players.stream().filter(p -> p.method_5820().equalsIgnoreCase(name)).findFirst().orElse(null);
  }

  public void method_14607(boolean useWhitelist) {
    field_14564 = useWhitelist;
  }

  boolean method_14569(GameProfile profile) {
    return server.method_19466(profile) || ops.contains(profile.getName().toLowerCase());
  }

  String method_14586(SocketAddress address, GameProfile profile) {
    String name = profile.getName().toLowerCase();
    // No full-server check is made here, unlike the game, which also refuses logins beyond its
    // player limit.
    if (bans.contains(name) || address instanceof InetSocketAddress a && bans.contains(a.getAddress().getHostAddress())) return "You are banned from this server.";
    return field_14564 && !whitelist.contains(name) && !method_14569(profile) ? "You are not white-listed on this server!" : null;
  }

  void method_14570(class_2535 connection, GameProfile profile) {
    class_3222 player = new class_3222(profile);
    connection.method_10763(new class_3244(server, connection, player));
    connection.method_10743(new class_2539.Success(profile));
    players.add(player);
    method_14616(new class_2585(profile.getName() + " joined the game"));
  }

  void method_14611(class_3222 player) {
    if (players.remove(player)) method_14616(new class_2585(player.method_5820() + " left the game"));
  }

  void method_14616(class_2561 message) {
    server.log("[CHAT] " + message.getString());
    players.forEach(p -> p.method_9203(message));
  }

  static LiteralArgumentBuilder<class_2168> edit(String name, Function<class_3324, Set<String>> list, boolean add) {
    return class_2170.method_9247(name).requires(s -> s.method_9259(3)).then(class_2170.method_9244("target", class_2170.word()).executes(ctx -> {
      String target = ctx.getArgument("target", String.class).toLowerCase();
      Set<String> set = list.apply(ctx.getSource().method_9211().method_3760());
      if (add) set.add(target);
      else set.remove(target);
      ctx.getSource().method_9226(new class_2585((add ? "Added " : "Removed ") + target + " (" + name + ")"), true);
      return 1;
    }));
  }
}
