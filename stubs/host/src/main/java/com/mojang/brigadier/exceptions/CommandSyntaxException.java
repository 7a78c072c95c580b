// Stand-in for brigadier's command syntax error.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
  public CommandSyntaxException(String message) { super(message); }
}
