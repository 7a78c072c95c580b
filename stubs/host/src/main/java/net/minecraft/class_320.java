// Stand-in for the game's client session user.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public record class_320(GameProfile method_1677) {
  public String method_1676() { return method_1677.getName(); }
}
