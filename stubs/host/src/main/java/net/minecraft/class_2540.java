// Stand-in for the game's packet buffer.
package net.minecraft;

import io.netty.buffer.*;
import java.nio.charset.StandardCharsets;

@SuppressWarnings("deprecation")
public class class_2540 extends DuplicatedByteBuf {
  public class_2540(ByteBuf buf) {
    super(buf);
  }

  public int method_10816() {
    int value = 0;
    // Unlike the game, there is no five-byte limit, so longer VarInts keep reading.
    for (int shift = 0; ; shift += 7) {
      byte b = readByte();
      value |= (b & 0x7F) << shift;
      if (b >= 0) return value;
    }
  }

  public class_2540 method_10804(int value) {
    for (; (value & ~0x7F) != 0; value >>>= 7) writeByte(value & 0x7F | 0x80);
    writeByte(value);
    return this;
  }

  public String method_19772() {
    return readCharSequence(method_10816(), StandardCharsets.UTF_8).toString();
  }

  public class_2540 method_10814(String s) {
    byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
    method_10804(bytes.length).writeBytes(bytes);
    return this;
  }
}
