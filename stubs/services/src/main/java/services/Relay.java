// Stand-in for the quiclime relay and its broker: hosts get domains over QUIC, players' TCP connections are piped to them.
package services;

import com.google.gson.*;
import com.sun.net.httpserver.HttpServer;
import io.netty.bootstrap.*;
import io.netty.buffer.*;
import io.netty.channel.*;
import io.netty.channel.nio.NioIoHandler;
import io.netty.channel.socket.nio.*;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.quic.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.security.cert.X509Certificate;
import java.util.*;
import java.util.concurrent.*;

import static java.nio.charset.StandardCharsets.UTF_8;

final class Relay {
    static final String SUFFIX = "relay.test";
    static final Map<String, QuicChannel> SESSIONS = new ConcurrentHashMap<>();
    /** The ticket each host sent with its request, by domain. */
    static final Map<String, String> TICKETS = new ConcurrentHashMap<>();

    /** Starts the relay with a new self-signed certificate, adds the broker to http and returns their settings. */
    static Map<String, String> start(HttpServer http, String base) throws Exception {
        Path store = Files.createTempDirectory("relay").resolve("relay.p12");
        new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-keyalg", "EC",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-keystore", store.toString(), "-storepass", "changeit")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance(store.toFile(), pw);
        QuicSslContext ssl = QuicSslContextBuilder.forServer((PrivateKey) ks.getKey("mykey", pw), null,
                (X509Certificate) ks.getCertificate("mykey")).applicationProtocols("quiclime").build();
        EventLoopGroup group = new MultiThreadIoEventLoopGroup(1, NioIoHandler.newFactory());
        InetAddress lo = InetAddress.getLoopbackAddress();
        int port = ((InetSocketAddress) new Bootstrap().group(group).channel(NioDatagramChannel.class).handler(new QuicServerCodecBuilder()
                .sslContext(ssl).maxIdleTimeout(Integer.getInteger("relay.idleSeconds", 30), TimeUnit.SECONDS).tokenHandler(InsecureQuicTokenHandler.INSTANCE)
                .initialMaxData(1 << 24).initialMaxStreamDataBidirectionalLocal(1 << 20)
                .initialMaxStreamDataBidirectionalRemote(1 << 20).initialMaxStreamsBidirectional(100)
                .streamHandler(new ChannelInitializer<>() {
                    @Override
                    protected void initChannel(Channel ch) {
                        ch.pipeline().addLast(new LineBasedFrameDecoder(4096), new Control());
                    }
                }).build()).bind(lo, 0).sync().channel().localAddress()).getPort();
        Channel game = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<>() {
            @Override
            protected void initChannel(Channel ch) {
                ch.pipeline().addLast(new Pipe(null));
            }
        }).bind(lo, 0).sync().channel();
        byte[] relay = ("{\"host\": \"127.0.0.1\", \"port\": " + port + "}").getBytes(UTF_8);
        http.createContext("/broker", ex -> {
            ex.sendResponseHeaders(200, relay.length);
            ex.getResponseBody().write(relay);
            ex.close();
        });
        return Map.of("brokerUrl", base + "/broker", "relayHost", "127.0.0.1", "relayPort", "" + port, "relayDomainSuffix", SUFFIX,
                "relayGamePort", "" + ((InetSocketAddress) game.localAddress()).getPort(), "relayTrustStore", store.toString());
    }

    /** A host's first stream: answers its domain request and registers the session until the connection closes. */
    private static final class Control extends SimpleChannelInboundHandler<ByteBuf> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, ByteBuf line) {
            JsonObject m = JsonParser.parseString(line.toString(UTF_8)).getAsJsonObject();
            if (!m.get("kind").getAsString().equals("request_domain")) return;
            ThreadLocalRandom r = ThreadLocalRandom.current();
            String d = r.ints(4, 'a', 'z' + 1).collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
                    + String.format("-%04d.", r.nextInt(10000)) + SUFFIX;
            SESSIONS.put(d, (QuicChannel) ctx.channel().parent());
            if (m.has("ticket")) TICKETS.put(d, m.get("ticket").getAsString());
            ctx.channel().parent().closeFuture().addListener(f -> {
                SESSIONS.remove(d);
                TICKETS.remove(d);
            });
            ctx.writeAndFlush(Unpooled.copiedBuffer("{\"kind\":\"domain\",\"domain\":\"" + d + "\"}\n", UTF_8));
        }
    }

    /** Copies what it reads to peer. A player's side starts without one and holds the bytes until the handshake names a host. */
    private static final class Pipe extends ChannelInboundHandlerAdapter {
        private Channel peer;
        private final ByteBuf held = Unpooled.buffer();

        Pipe(Channel peer) {
            this.peer = peer;
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            if (peer != null) {
                peer.writeAndFlush(msg);
                return;
            }
            held.writeBytes((ByteBuf) msg);
            ((ByteBuf) msg).release();
            String host = host(held.duplicate());
            if (host == null || !ctx.channel().config().isAutoRead()) return;
            QuicChannel q = SESSIONS.get(host.toLowerCase(Locale.ROOT).replaceAll("\\.$", ""));
            if (q == null) {
                ctx.close();
                return;
            }
            ctx.channel().config().setAutoRead(false);
            q.newStreamBootstrap().option(ChannelOption.ALLOW_HALF_CLOSURE, false).handler(new Pipe(ctx.channel())).create().addListener(f -> {
                if (!f.isSuccess()) {
                    ctx.close();
                    return;
                }
                peer = (Channel) f.getNow();
                peer.writeAndFlush(held);
                ctx.channel().config().setAutoRead(true);
            });
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            if (peer != null) peer.writeAndFlush(Unpooled.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }

        /** The host named by the handshake at the start of b, or null while its frame is incomplete. */
        private static String host(ByteBuf b) {
            try {
                if (b.readableBytes() < varint(b)) return null;
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
            varint(b);
            varint(b);
            return b.readCharSequence(varint(b), UTF_8).toString();
        }

        private static int varint(ByteBuf b) {
            int v = 0;
            for (int shift = 0; ; shift += 7) {
                byte k = b.readByte();
                v |= (k & 0x7f) << shift;
                if (k >= 0) return v;
            }
        }
    }
}
