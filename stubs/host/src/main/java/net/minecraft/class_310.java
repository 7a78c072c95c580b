// Stand-in for the game client, driven by console lines.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.*;
import net.minecraft.server.MinecraftServer;

/**
 * Reads console lines instead of showing a window: a line starting with / goes to the server as
 * chat, the words lan, click, publish, connect, ping and disconnect drive screens and connections,
 * and quit or the end of input leaves the game and stops any integrated server.
 */
public class class_310 implements Executor {
  private static volatile class_310 instance;
  final PrintStream out;
  public final class_329 field_1705;
  public volatile class_1657 field_1724;
  private final class_320 user;
  private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> new Thread(r, "Render thread"));
  private volatile class_634 connection;
  private volatile MinecraftServer server;
  private class_437 screen;

  public class_310(PrintStream out, String name) {
    this.out = out;
    field_1705 = new class_329(new class_338(out));
    user = new class_320(new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
    instance = this;
  }

  public static class_310 method_1551() {
    return instance;
  }

  public void execute(Runnable task) {
    thread.execute(() -> {
      try {
        task.run();
      } catch (RuntimeException e) {
        e.printStackTrace(out);
      }
    });
  }

  public class_320 method_1548() {
    return user;
  }

  public MinecraftServer method_1576() {
    return server;
  }

  public class_634 method_1562() {
    return connection;
  }

  void joined(class_634 listener, class_1657 player) {
    connection = listener;
    field_1724 = player;
  }

  void disconnected(class_634 listener, class_2561 reason) {
    if (connection == listener) {
      connection = null;
      field_1724 = null;
    }
    out.println("[DISCONNECTED] " + reason.getString());
  }

  void publish(int port) {
    String result;
    try {
      result = server != null && server.method_3763(port) ? "Local game hosted on port " + server.method_3756() : "Unable to host local game";
    } catch (IOException e) {
      result = "Unable to host local game: " + e.getMessage();
    }
    // Literal English text is sent here, where the game sends translatable messages.
    field_1705.method_1743().method_1812(new class_2585(result));
  }

  public void run(InputStream in, boolean world) throws Exception {
    if (world) execute(() -> {
      server = new MinecraftServer(out, user.method_1676());
      class_2535 c = class_2535.method_10769(server.method_3787().method_14353());
      c.method_10763(new class_634(this, c));
      c.method_10743(new class_2539.Intention("local", 0, 2));
      c.method_10743(new class_2915(user.method_1677()));
    });
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    out.println("[GAME] ready");
    for (String line; (line = reader.readLine()) != null && !line.trim().equals("quit"); ) {
      String l = line.trim();
      thread.submit(() -> handle(l)).get();
    }
    thread.submit(() -> {
      if (connection != null) connection.method_2872().method_10747(new class_2585("Quitting"));
      if (server != null) server.method_3747();
    }).get();
    thread.shutdown();
    out.println("[GAME] stopped");
  }

  private void handle(String line) {
    String[] parts = line.split(" ", 2);
    String arg = parts.length > 1 ? parts[1].trim() : "";
    try {
      switch (line.startsWith("/") ? "/" : parts[0]) {
        case "/" -> {
          if (connection == null) throw new IllegalStateException("Not connected");
          connection.method_2883(new class_2539.Chat(line));
        }
        case "lan" -> {
          screen = new class_436(this);
          screen.init();
          for (int i = 0; i < screen.field_22791.size(); i++) out.println("[BUTTON] " + i + ": " + screen.field_22791.get(i).method_25369().getString());
        }
        case "click" -> {
          class_339 button = screen.field_22791.get(Integer.parseInt(arg));
          button.method_25306();
          out.println("[BUTTON] " + arg + ": " + button.method_25369().getString());
        }
        case "publish" -> publish(arg.isEmpty() ? 0 : Integer.parseInt(arg));
        case "connect" -> screen = new class_412(this, arg);
        case "ping" -> {
          class_642 data = new class_642(arg);
          new class_644().pingServer(data, () -> out.println("[PING] " + data.field_3761 + ": " + data.field_3757));
        }
        case "disconnect" -> {
          if (connection != null) connection.method_2872().method_10747(new class_2585("Disconnected by the player"));
        }
        default -> throw new IllegalArgumentException("Unknown console line: " + line);
      }
    } catch (Exception e) {
      out.println("[ERROR] " + e.getMessage());
    }
  }
}
