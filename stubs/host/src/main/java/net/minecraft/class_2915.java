// Stand-in for the game's login hello packet.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.UUID;

public record class_2915(GameProfile profile) implements class_2596<class_3248> {
  /**
   * Unlike the game, the name is read without a 16-character limit.
   */
  class_2915(class_2540 b) { this(new GameProfile(UUID.fromString(b.method_19772()), b.method_19772())); }
  public void method_11052(class_2540 b) { b.method_10814(profile.getId().toString()).method_10814(profile.getName()); }
  public void method_11054(class_3248 l) { l.handleHello(this); }
}
