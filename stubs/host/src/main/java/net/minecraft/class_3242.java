// Stand-in for the game's server connection listener.
package net.minecraft;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.*;
import io.netty.channel.local.*;
import io.netty.channel.nio.NioIoHandler;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import java.net.*;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.MinecraftServer;

public class class_3242 {
  static final EventLoopGroup field_14105 = class_2535.group("Netty Server IO", NioIoHandler.newFactory());
  final MinecraftServer field_14121;
  private final List<Channel> field_14519 = new CopyOnWriteArrayList<>();
  private final List<class_2535> field_14518 = new CopyOnWriteArrayList<>();

  public class_3242(MinecraftServer server) {
    field_14121 = server;
  }

  public void startTcpServerListener(InetAddress address, int port) {
    // A null address binds to loopback here, where the game binds to every interface.
    field_14519.add(new ServerBootstrap().channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<Channel>() {
      protected void initChannel(Channel ch) {
        class_2539.addCodec(ch.pipeline());
        ch.pipeline().addLast("packet_handler", accept());
      }
    }).group(field_14105).localAddress(address == null ? InetAddress.getLoopbackAddress() : address, port).bind().syncUninterruptibly().channel());
  }

  SocketAddress method_14353() {
    Channel ch = new ServerBootstrap().channel(LocalServerChannel.class).childHandler(new ChannelInitializer<Channel>() {
      protected void initChannel(Channel ch) {
        ch.pipeline().addLast("packet_handler", accept());
      }
    }).group(class_2535.field_11653).localAddress(LocalAddress.ANY).bind().syncUninterruptibly().channel();
    field_14519.add(ch);
    return ch.localAddress();
  }

  private class_2535 accept() {
    class_2535 connection = new class_2535(class_2598.field_11941);
    connection.method_10763(new class_3248(field_14121, connection));
    field_14518.add(connection);
    return connection;
  }

  public void method_14357() {
    // Only login listeners are ticked here, where the game ticks every open connection.
    for (class_2535 c : field_14518) {
      if (c.method_10758()) {
        if (c.method_10744() instanceof class_3248 login) login.tick();
      } else if (!c.method_10772()) {
        field_14518.remove(c);
      }
    }
  }

  public void method_14356() {
    field_14519.forEach(Channel::close);
    field_14518.forEach(c -> c.method_10747(new class_2585("Server closed")));
  }
}
