// Stand-in for the game's server login listener.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.spec.*;
import net.minecraft.server.MinecraftServer;

public class class_3248 implements class_2547 {
  public enum class_3249 { HELLO, KEY, AUTHENTICATING, READY_TO_ACCEPT, ACCEPTED }

  private class_3249 field_14163 = class_3249.HELLO;
  private final MinecraftServer field_14162;
  public final class_2535 field_14158;
  private GameProfile field_14160;
  private UUID field_14159;

  public class_3248(MinecraftServer server, class_2535 connection) {
    field_14162 = server;
    field_14158 = connection;
  }

  /**
   * Status is served by the login listener here and the connection closes once it is sent; the
   * game uses a separate query listener.
   */
  void handleStatusRequest() {
    field_14158.send(new class_2539.Status(field_14162.method_3818(), field_14162.method_3760().method_14571().size()),
        f -> field_14158.method_10747(new class_2585("Status sent")));
  }

  public void handleHello(class_2915 packet) {
    field_14160 = new GameProfile(null, packet.profile().getName());
    field_14159 = packet.profile().getId();
    boolean online = field_14162.method_3828() && !field_14158.method_10756();
    field_14163 = online ? class_3249.KEY : class_3249.READY_TO_ACCEPT;
    if (online) field_14158.method_10743(new class_2539.KeyRequest());
  }

  /** Online mode here: the key comes plainly and the hello's id is trusted. */
  void handleKey(class_2539.Key packet) {
    field_14158.setEncryptionKey(cipher(Cipher.DECRYPT_MODE, packet.secret()), cipher(Cipher.ENCRYPT_MODE, packet.secret()));
    field_14160 = new GameProfile(field_14159, field_14160.getName());
    field_14163 = class_3249.READY_TO_ACCEPT;
  }

  static Cipher cipher(int mode, String key) {
    try {
      Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
      byte[] bytes = key.getBytes(StandardCharsets.ISO_8859_1);
      cipher.init(mode, new SecretKeySpec(bytes, "AES"), new IvParameterSpec(bytes));
      return cipher;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public void tick() {
    // No login timeout is kept here; the game drops logins after 600 ticks.
    if (field_14163 != class_3249.READY_TO_ACCEPT) return;
    String name = field_14160.getName();
    if (!field_14160.isComplete()) field_14160 = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    String refusal = field_14162.method_3760().method_14586(field_14158.method_10755(), field_14160);
    if (refusal != null) {
      method_14380(new class_2585(refusal));
      return;
    }
    field_14163 = class_3249.ACCEPTED;
    field_14162.log("UUID of player " + name + " is " + field_14160.getId());
    // Fixed at 256 here, where the game asks the server for its compression threshold.
    if (!field_14158.method_10756()) field_14158.send(new class_2907(256), f -> field_14158.setupCompression(256));
    field_14162.method_3760().method_14570(field_14158, field_14160);
  }

  public void method_14380(class_2561 reason) {
    field_14158.send(new class_2539.Disconnect(reason), f -> field_14158.method_10747(reason));
  }

  public void method_10839(class_2561 reason) {
    if (field_14160 != null) field_14162.log(field_14160.getName() + " lost connection: " + reason.getString());
  }

  public class_2535 method_2872() {
    return field_14158;
  }
}
