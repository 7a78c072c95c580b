// Stand-in for brigadier's command context.
package com.mojang.brigadier.context;

import java.util.Map;

public record CommandContext<S>(S getSource, Map<String, Object> args) {
  public <V> V getArgument(String name, Class<V> type) { return type.cast(args.get(name)); }
}
