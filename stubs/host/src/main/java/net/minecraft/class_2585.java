// Stand-in for the game's text component.
package net.minecraft;

import java.util.*;
import java.util.function.UnaryOperator;

public class class_2585 implements class_5250 {
  private final String text;
  private final List<class_2561> siblings = new ArrayList<>();
  private class_2583 style = class_2583.field_24360;

  public class_2585(String text) {
    this.text = text;
  }

  protected String contents() {
    return text;
  }

  public String getString() {
    StringBuilder sb = new StringBuilder(contents());
    siblings.forEach(s -> sb.append(s.getString()));
    return sb.toString();
  }

  public class_2583 method_10866() {
    return style;
  }

  public class_5250 method_10852(class_2561 sibling) {
    siblings.add(sibling);
    return this;
  }

  public class_5250 method_27694(UnaryOperator<class_2583> styler) {
    style = styler.apply(style);
    return this;
  }

  static class_2558 clickEvent(class_2561 c) {
    class_2558 e = c.method_10866().field_11853;
    // The first click event set, this component's own before any sibling's, searched depth first.
    if (c instanceof class_2585 t) for (class_2561 s : t.siblings) if (e == null) e = clickEvent(s);
    return e;
  }
}
