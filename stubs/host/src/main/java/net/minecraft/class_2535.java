// Stand-in for the game's connection, TCP or in-memory.
package net.minecraft;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.*;
import io.netty.channel.local.*;
import io.netty.channel.nio.NioIoHandler;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.*;
import java.net.*;
import javax.crypto.Cipher;

public class class_2535 extends SimpleChannelInboundHandler<class_2596<?>> {
  static final EventLoopGroup field_11650 = group("Netty Client IO", NioIoHandler.newFactory());
  static final EventLoopGroup field_11653 = group("Netty Local IO", LocalIoHandler.newFactory());
  private Channel field_11651;
  private volatile class_2547 field_11652;
  private class_2561 field_11640;
  private boolean field_11641;

  public class_2535(class_2598 flow) {}

  static EventLoopGroup group(String name, IoHandlerFactory factory) {
    return new MultiThreadIoEventLoopGroup(0, new DefaultThreadFactory(name, true), factory);
  }

  /**
   * useEpoll is ignored and NIO is always used; the game picks epoll when asked and available.
   */
  public static class_2535 connectToServer(InetAddress address, int port, boolean useEpoll) {
    class_2535 connection = new class_2535(class_2598.field_11942);
    new Bootstrap().group(field_11650).handler(new ChannelInitializer<Channel>() {
      protected void initChannel(Channel ch) {
        class_2539.addCodec(ch.pipeline());
        ch.pipeline().addLast("packet_handler", connection);
      }
    }).channel(NioSocketChannel.class).connect(address, port).syncUninterruptibly();
    return connection;
  }

  /** In memory: packets pass as objects. */
  static class_2535 method_10769(SocketAddress address) {
    class_2535 connection = new class_2535(class_2598.field_11942);
    new Bootstrap().group(field_11653).handler(connection).channel(LocalChannel.class).connect(address).syncUninterruptibly();
    return connection;
  }

  public void handlerAdded(ChannelHandlerContext ctx) {
    field_11651 = ctx.channel();
  }

  public void channelInactive(ChannelHandlerContext ctx) {
    class_2547 listener = field_11652;
    synchronized (this) {
      if (field_11641 || listener == null) return;
      field_11641 = true;
    }
    listener.executor().execute(() -> listener.method_10839(field_11640 != null ? field_11640 : new class_2585("Disconnected")));
  }

  public void exceptionCaught(ChannelHandlerContext ctx, Throwable t) {
    if (field_11651.isOpen()) method_10747(new class_2585("Internal Exception: " + t));
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  protected void channelRead0(ChannelHandlerContext ctx, class_2596<?> packet) {
    class_2547 listener = field_11652;
    if (listener != null) listener.executor().execute(() -> ((class_2596) packet).method_11054(listener));
  }

  void method_10763(class_2547 listener) {
    field_11652 = listener;
  }

  class_2547 method_10744() {
    return field_11652;
  }

  boolean method_10772() {
    return field_11651 == null;
  }

  void method_10743(class_2596<?> packet) {
    send(packet, null);
  }

  public void send(class_2596<?> packet, GenericFutureListener<? extends Future<? super Void>> listener) {
    // Packets sent before the channel is set or after it closes are dropped, where the game queues
    // them until the channel opens.
    if (field_11651 == null || !field_11651.isOpen()) return;
    ChannelFuture future = field_11651.writeAndFlush(packet).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
    if (listener != null) future.addListener(listener);
  }

  public void method_10747(class_2561 reason) {
    if (field_11640 == null) field_11640 = reason;
    if (field_11651 != null) field_11651.close();
  }

  public boolean method_10756() {
    return field_11651 instanceof LocalChannel;
  }

  public boolean method_10758() {
    return field_11651 != null && field_11651.isOpen();
  }

  java.util.List<String> method_10754() {
    return field_11651.pipeline().names();
  }

  SocketAddress method_10755() {
    return field_11651.remoteAddress();
  }

  public void setEncryptionKey(Cipher decrypt, Cipher encrypt) {
    field_11651.pipeline().addBefore("splitter", "decrypt", class_2539.cipher(decrypt, true)).addBefore("prepender", "encrypt", class_2539.cipher(encrypt, false));
  }

  /**
   * A negative threshold still adds handlers, and a second call fails on the duplicate names; the
   * game removes compression for a negative threshold and updates existing handlers.
   */
  public void setupCompression(int threshold) {
    field_11651.pipeline().addAfter("splitter", "decompress", class_2539.compression(threshold, true)).addAfter("prepender", "compress", class_2539.compression(threshold, false));
  }
}
