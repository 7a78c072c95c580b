// Stand-in for the game's server list entry.
package net.minecraft;

public class class_642 {
  public final String field_3761;
  public String field_3757;
  public class_642(String ip) { field_3761 = ip; }
}
