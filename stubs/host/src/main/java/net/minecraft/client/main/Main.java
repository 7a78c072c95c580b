// Stand-in for the game's client entry point.
package net.minecraft.client.main;

import java.io.*;
import java.util.*;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

public final class Main {
  public static void main(String[] args, InputStream in, PrintStream out) throws Exception {
    // Takes console streams and reads only --name and --world, unlike the game's option parser.
    List<String> list = Arrays.asList(args);
    class_310 mc = new class_310(out, list.contains("--name") ? args[list.indexOf("--name") + 1] : "Player");
    FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
    mc.run(in, list.contains("--world"));
  }
}
