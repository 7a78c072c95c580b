// Stand-in for the game's server list pinger.
package net.minecraft;

import java.net.*;

public class class_644 implements class_2547 {
  private class_2535 connection;
  private class_642 data;
  private Runnable onResponse;

  public void pingServer(class_642 serverData, Runnable onResponse) throws UnknownHostException {
    String[] hostPort = class_412.split(serverData.field_3761);
    InetAddress address = InetAddress.getByName(hostPort[0]);
    int port = Integer.parseInt(hostPort[1]);
    data = serverData;
    this.onResponse = onResponse;
    connection = class_2535.connectToServer(address, port, false);
    connection.method_10763(this);
    connection.method_10743(new class_2539.Intention(hostPort[0], port, 1));
    connection.method_10743(new class_2539.StatusRequest());
  }

  void handleStatus(class_2539.Status packet) {
    // Only the motd and online count are filled in, as one string, and no ping time is measured.
    data.field_3757 = packet.motd() + " (" + packet.online() + " online)";
    onResponse.run();
  }

  public void method_10839(class_2561 reason) {}

  public class_2535 method_2872() {
    return connection;
  }
}
