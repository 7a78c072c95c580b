// Stand-in for the game's client packet listener.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.Executor;
import javax.crypto.Cipher;

public class class_634 implements class_2547 {
  private final class_310 mc;
  private final class_2535 connection;
  private volatile boolean playing;

  class_634(class_310 mc, class_2535 connection) {
    this.mc = mc;
    this.connection = connection;
  }

  public void method_2883(class_2596<?> packet) {
    connection.method_10743(packet);
  }

  public class_2535 method_2872() {
    return connection;
  }

  void handleKeyRequest() {
    String secret = UUID.randomUUID().toString().substring(0, 16);
    connection.send(new class_2539.Key(secret), f -> connection.setEncryptionKey(
        class_3248.cipher(Cipher.DECRYPT_MODE, secret), class_3248.cipher(Cipher.ENCRYPT_MODE, secret)));
  }

  void handleLogin(class_2539.Success packet) {
    playing = true;
    mc.execute(() -> mc.joined(this, new class_1657(packet.profile())));
    mc.out.println("[GAME] joined with handlers " + connection.method_10754());
  }

  void handleChat(class_2539.SystemChat packet) {
    mc.field_1705.method_1743().method_1812(packet.message());
  }

  public void handleCustomPayload(class_2658 packet) {
    mc.out.println("[PAYLOAD] unknown channel " + packet.method_11456());
  }

  public void method_10839(class_2561 reason) {
    mc.disconnected(this, reason);
  }

  public Executor executor() {
    // One listener covers login and play here, so packets run inline until login succeeds, then on
    // the client thread.
    return playing ? mc : Runnable::run;
  }
}
