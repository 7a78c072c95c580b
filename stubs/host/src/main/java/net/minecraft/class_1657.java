// Stand-in for the game's player entity.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.UUID;

public class class_1657 {
  private final GameProfile profile;
  public class_1657(GameProfile profile) { this.profile = profile; }
  public GameProfile method_7334() { return profile; }
  public UUID method_5667() { return profile.getId(); }
  public String method_5820() { return profile.getName(); }
}
