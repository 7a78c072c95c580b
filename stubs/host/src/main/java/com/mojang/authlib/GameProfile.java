// Stand-in for authlib's player profile.
package com.mojang.authlib;

import java.util.UUID;

/**
 * Unlike authlib, which requires a non-blank name, a name of only spaces counts as complete here.
 */
public record GameProfile(UUID id, String name) {
  public UUID getId() { return id; }
  public String getName() { return name; }
  public boolean isComplete() { return id != null && name != null && !name.isEmpty(); }
}
