// Stand-in for the game's in-game HUD, which holds the chat.
package net.minecraft;

public record class_329(class_338 method_1743) {}
