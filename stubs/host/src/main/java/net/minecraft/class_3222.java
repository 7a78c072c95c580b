// Stand-in for the game's server-side player.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_3222 extends class_1657 {
  public class_3244 field_13987;
  class_3222(GameProfile profile) { super(profile); }
  void method_9203(class_2561 message) { field_13987.method_14364(new class_2539.SystemChat(message)); }
}
