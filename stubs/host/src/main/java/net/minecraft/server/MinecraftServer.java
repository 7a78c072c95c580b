// Stand-in for the game's integrated server.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.*;
import java.net.ServerSocket;
import java.util.Queue;
import java.util.concurrent.*;
import java.util.concurrent.locks.LockSupport;
import net.minecraft.*;

public class MinecraftServer implements Executor {
  private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
  private final class_3242 connection = new class_3242(this);
  private final class_3324 playerList = new class_3324(this);
  private final class_2170 commands = new class_2170(class_2170.class_5364.field_25421);
  private final PrintStream out;
  private final String hostName;
  private volatile boolean running = true, onlineMode = true;
  private int lanPort = -1;

  public MinecraftServer(PrintStream out, String hostName) {
    this.out = out;
    this.hostName = hostName;
    Thread thread = new Thread(this::run, "Server thread");
    thread.setDaemon(true);
    thread.start();
  }

  private void run() {
    while (running) {
      tasks.add(connection::method_14357);
      for (Runnable task; (task = tasks.poll()) != null; ) {
        try {
          task.run();
        } catch (RuntimeException e) {
          e.printStackTrace(out);
        }
      }
      // Each pass waits 20 ms and runs only tasks and network ticks; the game ticks its worlds
      // every 50 ms.
      LockSupport.parkNanos(20_000_000);
    }
  }

  public void execute(Runnable task) {
    tasks.add(task);
  }

  public void method_3747() {
    running = false;
    connection.method_14356();
  }

  public void log(String line) {
    out.println("[SERVER] " + line);
  }

  public boolean method_3816() {
    return false;
  }

  public String method_3811() {
    return hostName;
  }

  public String method_3818() {
    return hostName + " - World";
  }

  public boolean method_19466(GameProfile profile) {
    return profile.getName().equals(hostName);
  }

  public class_3324 method_3760() {
    return playerList;
  }

  public class_3242 method_3787() {
    return connection;
  }

  public class_2170 method_3734() {
    return commands;
  }

  public boolean method_3828() {
    return onlineMode;
  }

  public void method_3864(boolean online) {
    onlineMode = online;
  }

  /**
   * Takes only a port, with 0 picking a free one; the game also sets the game mode and cheats.
   */
  public boolean method_3763(int port) throws IOException {
    if (lanPort >= 0) return false;
    if (port == 0) try (var probe = new ServerSocket(0)) {
      port = probe.getLocalPort();
    }
    connection.startTcpServerListener(null, port);
    lanPort = port;
    return true;
  }

  public int method_3756() {
    return lanPort;
  }
}
