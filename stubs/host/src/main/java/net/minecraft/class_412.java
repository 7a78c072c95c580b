// Stand-in for the game's connect screen.
package net.minecraft;

import java.net.InetAddress;

public class class_412 extends class_437 {
  private final class_310 mc;

  class_412(class_310 mc, String address) {
    this.mc = mc;
    String[] hostPort = split(address);
    connect(hostPort[0], Integer.parseInt(hostPort[1]));
  }

  static String[] split(String address) {
    // Splits at the last colon, without the game's bracketed IPv6 parsing or SRV lookup; 25565 is
    // the default port.
    int colon = address.lastIndexOf(':');
    return colon < 0 ? new String[]{address, "25565"} : new String[]{address.substring(0, colon), address.substring(colon + 1)};
  }

  private void connect(String host, int port) {
    new Thread("Server Connector") {
      public void run() {
        try {
          InetAddress address = InetAddress.getByName(host);
          class_2535 connection = class_2535.connectToServer(address, port, false);
          connection.method_10763(new class_634(mc, connection));
          connection.method_10743(new class_2539.Intention(host, port, 2));
          connection.method_10743(new class_2915(mc.method_1548().method_1677()));
        } catch (Exception e) {
          mc.out.println("[DISCONNECTED] Failed to connect to the server: " + e.getMessage());
        }
      }
    }.start();
  }
}
