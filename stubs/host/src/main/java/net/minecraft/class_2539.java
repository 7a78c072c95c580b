// Stand-in for the game's wire protocol.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.*;
import io.netty.channel.*;
import io.netty.handler.codec.*;
import io.netty.handler.codec.protobuf.*;
import java.util.*;
import java.util.function.Function;
import java.util.zip.*;
import javax.crypto.Cipher;

public final class class_2539 {
  /** Intent 1 is status, 2 login. */
  public record Intention(String host, int port, int intent) implements class_2596<class_3248> {
    /**
     * No protocol version is read or written, while the game's handshake starts with one before
     * the host.
     */
    Intention(class_2540 b) { this(b.method_19772(), b.readUnsignedShort(), b.method_10816()); }
    public void method_11052(class_2540 b) { b.method_10814(host).writeShort(port); b.method_10804(intent); }
    public void method_11054(class_3248 l) {}
  }
  public record StatusRequest() implements class_2596<class_3248> {
    StatusRequest(class_2540 b) { this(); }
    public void method_11052(class_2540 b) {}
    public void method_11054(class_3248 l) { l.handleStatusRequest(); }
  }
  public record Status(String motd, int online) implements class_2596<class_644> {
    Status(class_2540 b) { this(b.method_19772(), b.method_10816()); }
    public void method_11052(class_2540 b) { b.method_10814(motd).method_10804(online); }
    public void method_11054(class_644 l) { l.handleStatus(this); }
  }
  public record KeyRequest() implements class_2596<class_634> {
    KeyRequest(class_2540 b) { this(); }
    public void method_11052(class_2540 b) {}
    public void method_11054(class_634 l) { l.handleKeyRequest(); }
  }
  public record Key(String secret) implements class_2596<class_3248> {
    Key(class_2540 b) { this(b.method_19772()); }
    /**
     * The secret goes as a plain string, where the game sends it encrypted with the server's
     * public key.
     */
    public void method_11052(class_2540 b) { b.method_10814(secret); }
    public void method_11054(class_3248 l) { l.handleKey(this); }
  }
  public record Success(GameProfile profile) implements class_2596<class_634> {
    Success(class_2540 b) { this(new class_2915(b).profile()); }
    public void method_11052(class_2540 b) { new class_2915(profile).method_11052(b); }
    public void method_11054(class_634 l) { l.handleLogin(this); }
  }
  public record Disconnect(class_2561 reason) implements class_2596<class_2547> {
    Disconnect(class_2540 b) { this(new class_2585(b.method_19772())); }
    /**
     * Only the plain string of the reason is sent, so styling is lost; the game sends the full
     * text component.
     */
    public void method_11052(class_2540 b) { b.method_10814(reason.getString()); }
    public void method_11054(class_2547 l) { l.method_2872().method_10747(reason); }
  }
  public record Chat(String message) implements class_2596<class_3244> {
    Chat(class_2540 b) { this(b.method_19772()); }
    public void method_11052(class_2540 b) { b.method_10814(message); }
    public void method_11054(class_3244 l) { l.handleChat(this); }
  }
  public record SystemChat(class_2561 message) implements class_2596<class_634> {
    SystemChat(class_2540 b) { this(new class_2585(b.method_19772())); }
    public void method_11052(class_2540 b) { b.method_10814(message.getString()); }
    public void method_11054(class_634 l) { l.handleChat(this); }
  }

  /**
   * One id list serves every connection state and direction, where the game numbers packets per
   * state and side.
   */
  private static final List<Class<?>> IDS = List.of(Intention.class, StatusRequest.class, Status.class, class_2915.class,
      KeyRequest.class, Key.class, class_2907.class, Success.class, Disconnect.class, class_2817.class, class_2658.class,
      Chat.class, SystemChat.class);
  private static final List<Function<class_2540, class_2596<?>>> READERS = List.of(Intention::new, StatusRequest::new,
      Status::new, class_2915::new, KeyRequest::new, Key::new, class_2907::new, Success::new, Disconnect::new,
      class_2817::new, class_2658::new, Chat::new, SystemChat::new);

  static void addCodec(ChannelPipeline p) {
    // Frame lengths use protobuf varint32 prefixes of up to five bytes; the game allows at most
    // three.
    p.addLast("splitter", new ProtobufVarint32FrameDecoder()).addLast("decoder", new MessageToMessageDecoder<ByteBuf>() {
      protected void decode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) {
        class_2540 buf = new class_2540(msg);
        out.add(READERS.get(buf.method_10816()).apply(buf));
      }
    }).addLast("prepender", new ProtobufVarint32LengthFieldPrepender()).addLast("encoder", new MessageToByteEncoder<class_2596<?>>() {
      protected void encode(ChannelHandlerContext ctx, class_2596<?> packet, ByteBuf out) {
        class_2540 buf = new class_2540(out).method_10804(IDS.indexOf(packet.getClass()));
        packet.method_11052(buf);
        out.writerIndex(buf.writerIndex());
      }
    });
  }

  static ChannelHandler compression(int threshold, boolean inbound) {
    Deflater deflater = new Deflater();
    Inflater inflater = new Inflater();
    return inbound ? new MessageToMessageDecoder<ByteBuf>() {
      protected void decode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) throws DataFormatException {
        class_2540 buf = new class_2540(msg);
        int size = buf.method_10816();
        byte[] rest = ByteBufUtil.getBytes(buf), raw = new byte[size];
        // The size is not checked against the threshold or a maximum, as the game does.
        if (size > 0) {
          inflater.setInput(rest);
          inflater.inflate(raw);
          inflater.reset();
        }
        out.add(Unpooled.wrappedBuffer(size == 0 ? rest : raw));
      }
    } : new MessageToMessageEncoder<ByteBuf>() {
      protected void encode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) {
        byte[] raw = ByteBufUtil.getBytes(msg), chunk = new byte[8192];
        class_2540 buf = new class_2540(Unpooled.buffer()).method_10804(raw.length < threshold ? 0 : raw.length);
        if (raw.length < threshold) buf.writeBytes(raw);
        else for (deflater.setInput(raw), deflater.finish(); !deflater.finished(); ) buf.writeBytes(chunk, 0, deflater.deflate(chunk));
        deflater.reset();
        out.add(buf.unwrap().writerIndex(buf.writerIndex()));
      }
    };
  }

  static ChannelHandler cipher(Cipher cipher, boolean inbound) {
    return inbound ? new MessageToMessageDecoder<ByteBuf>() {
      protected void decode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) {
        out.add(Unpooled.wrappedBuffer(cipher.update(ByteBufUtil.getBytes(msg))));
      }
    } : new MessageToByteEncoder<ByteBuf>() {
      protected void encode(ChannelHandlerContext ctx, ByteBuf msg, ByteBuf out) {
        out.writeBytes(cipher.update(ByteBufUtil.getBytes(msg)));
      }
    };
  }
}
