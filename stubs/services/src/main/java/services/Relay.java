// Stand-in for the quiclime relay and broker: hosts get domains over QUIC, players are piped to them.
package services;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import io.netty.bootstrap.*;
import io.netty.buffer.*;
import io.netty.channel.*;
import io.netty.channel.nio.*;
import io.netty.channel.socket.nio.*;
import io.netty.handler.codec.*;
import io.netty.handler.codec.quic.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.security.cert.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;

import static java.nio.charset.StandardCharsets.UTF_8;

final class Relay {
  static final Map<String, QuicChannel> SESSIONS = new ConcurrentHashMap<>();

  static Map<String, String> start(HttpServer http, String base) throws Exception {
    Path store = Files.createTempDirectory("relay").resolve("relay.p12");
    new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC", "-dname", "CN=localhost",
        "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-keystore", store.toString(), "-storepass", "changeit")
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
    char[] password = "changeit".toCharArray();
    KeyStore keys = KeyStore.getInstance(store.toFile(), password);
    QuicSslContext ssl = QuicSslContextBuilder.forServer((PrivateKey) keys.getKey("mykey", password), null,
        (X509Certificate) keys.getCertificate("mykey")).applicationProtocols("quiclime").build();
    EventLoopGroup group = new MultiThreadIoEventLoopGroup(1, NioIoHandler.newFactory());
    InetAddress lo = InetAddress.getLoopbackAddress();
    ChannelHandler quic = new QuicServerCodecBuilder().sslContext(ssl).tokenHandler(InsecureQuicTokenHandler.INSTANCE)
        .maxIdleTimeout(Integer.getInteger("relay.idleSeconds", 30), TimeUnit.SECONDS).initialMaxData(1 << 24)
        .initialMaxStreamDataBidirectionalLocal(1 << 20).initialMaxStreamDataBidirectionalRemote(1 << 20).initialMaxStreamsBidirectional(100)
        .streamHandler(init(ch -> ch.pipeline().addLast(new LineBasedFrameDecoder(4096), new Control()))).build();
    Channel relay = new Bootstrap().group(group).channel(NioDatagramChannel.class).handler(quic).bind(lo, 0).sync().channel();
    Channel game = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
        .childHandler(init(ch -> ch.pipeline().addLast(new Pipe(null)))).bind(lo, 0).sync().channel();
    String port = "" + ((InetSocketAddress) relay.localAddress()).getPort();
    byte[] broker = ("{\"host\": \"127.0.0.1\", \"port\": " + port + "}").getBytes(UTF_8);
    http.createContext("/broker", ex -> Main.send(ex, 200, broker));
    return Map.of("brokerUrl", base + "/broker", "relayHost", "127.0.0.1", "relayPort", port,
        "relayGamePort", "" + ((InetSocketAddress) game.localAddress()).getPort(), "relayTrustStore", store.toString());
  }

  private static ChannelInitializer<Channel> init(Consumer<Channel> setup) {
    return new ChannelInitializer<>() {
      protected void initChannel(Channel ch) {
        setup.accept(ch);
      }
    };
  }

  /** A host's first stream: gives it a domain, registered until the connection closes. */
  private static final class Control extends SimpleChannelInboundHandler<ByteBuf> {
    protected void channelRead0(ChannelHandlerContext ctx, ByteBuf line) {
      JsonObject request = JsonParser.parseString(line.toString(UTF_8)).getAsJsonObject();
      if (!request.get("kind").getAsString().equals("request_domain")) return;
      ThreadLocalRandom random = ThreadLocalRandom.current();
      String domain = new String(random.ints(4, 'a', 'z' + 1).toArray(), 0, 4) + String.format("-%04d.relay.test", random.nextInt(10000));
      SESSIONS.put(domain, (QuicChannel) ctx.channel().parent());
      if (request.has("ticket")) InviteService.TICKETS.put(domain, request.get("ticket").getAsString());
      ctx.channel().parent().closeFuture().addListener(future -> SESSIONS.remove(domain));
      ctx.writeAndFlush(Unpooled.copiedBuffer("{\"kind\":\"domain\",\"domain\":\"" + domain + "\"}\n", UTF_8));
    }
  }

  /** Copies what it reads to peer. A player's side holds the bytes until the handshake names a host. */
  private static final class Pipe extends ChannelInboundHandlerAdapter {
    final ByteBuf held = Unpooled.buffer();
    Channel peer;

    Pipe(Channel peer) {
      this.peer = peer;
    }

    public void channelRead(ChannelHandlerContext ctx, Object msg) {
      if (peer != null) {
        peer.writeAndFlush(msg);
        return;
      }
      held.writeBytes((ByteBuf) msg);
      ((ByteBuf) msg).release();
      String host = host(held.duplicate());
      if (host == null || !ctx.channel().config().isAutoRead()) return;
      QuicChannel session = SESSIONS.get(host.toLowerCase(Locale.ROOT).replaceAll("\\.$", ""));
      if (session == null) {
        ctx.close();
        return;
      }
      ctx.channel().config().setAutoRead(false);
      session.newStreamBootstrap().option(ChannelOption.ALLOW_HALF_CLOSURE, false).handler(new Pipe(ctx.channel())).create().addListener(future -> {
        if (!future.isSuccess()) {
          ctx.close();
          return;
        }
        peer = (Channel) future.getNow();
        peer.writeAndFlush(held);
        ctx.channel().config().setAutoRead(true);
      });
    }

    public void channelInactive(ChannelHandlerContext ctx) {
      if (peer != null) peer.writeAndFlush(Unpooled.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE);
    }

    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
      ctx.close();
    }

    /** The host in the handshake, or null while its frame is incomplete. */
    static String host(ByteBuf buf) {
      try {
        if (buf.readableBytes() < varint(buf)) return null;
      } catch (IndexOutOfBoundsException e) {
        return null;
      }
      varint(buf);
      return buf.readCharSequence(varint(buf), UTF_8).toString();
    }

    static int varint(ByteBuf buf) {
      int value = 0;
      for (int shift = 0; ; shift += 7) {
        byte b = buf.readByte();
        value |= (b & 0x7f) << shift;
        if (b >= 0) return value;
      }
    }
  }
}
