/*
 * Makes the integrated server public through a quiclime relay: a QUIC stream gets a domain and
 * carries keepalives; each stream the relay opens, like each Dialtone link, is a player.
 */
package link.e4mc;

import com.google.gson.*;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.*;
import io.netty.channel.*;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.quic.*;
import io.netty.handler.ssl.util.InsecureTrustManagerFactory;

import java.net.*;
import java.net.http.*;
import java.time.Duration;
import java.util.concurrent.*;

import link.e4all.dialtone.DialtoneAmbientSession;
import link.e4all.natives.DesktopNatives;

import net.minecraft.*;
import net.minecraft.server.MinecraftServer;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The life cycle is construct, then startAsync, then stop. A stop or any failure leaves the
 * session STOPPED for good.
 */
public class QuiclimeSession {
    /**
     * STARTING lasts until the relay assigns a domain, and no code leaves STOPPED.
     */
    public enum State { STARTING, STARTED, STOPPED }

    public volatile State state = State.STARTING;
    public volatile String assignedDomain, failureCause;

    /**
     * Used both for the streams the relay opens and, when hosting peer to peer, for accepted
     * Dialtone links.
     */
    private final ChannelHandler mcChildHandler;
    private final EventLoopGroup mcGroup;
    private final MinecraftServer ownerServer;
    /**
     * Written under the lock, so either stop sees it or connect sees STOPPED first.
     */
    private Channel udp;
    private volatile QuicChannel quic;
    /**
     * Non-null only while this session has its handler registered with the Dialtone endpoint.
     */
    private volatile String ticket;

    public QuiclimeSession(ChannelHandler mcChildHandler, EventLoopGroup mcGroup, MinecraftServer ownerServer) {
        this.mcChildHandler = mcChildHandler;
        this.mcGroup = mcGroup;
        this.ownerServer = ownerServer;
    }

    public ChannelHandler mcChildHandler() {
        return mcChildHandler;
    }

    public EventLoopGroup mcGroup() {
        return mcGroup;
    }

    public MinecraftServer ownerServer() {
        return ownerServer;
    }

    public boolean isDialtoneActive() {
        return ticket != null;
    }

    /**
     * Any exception from connect goes to fail, including a failed broker request or relay connect.
     */
    public void startAsync() {
        new Thread(() -> {
            try {
                connect();
            } catch (Exception e) {
                fail(e.toString());
            }
        }, "e4all-quiclime").start();
    }

    private void connect() throws Exception {
        Config c = Config.INSTANCE;
        int timeoutMs = c.relayConnectTimeoutMs.value(), keepalive = c.keepaliveIntervalSeconds.value();
        // With the broker, its JSON answer supplies the host and port; without it, they come from
        // the config. The broker request uses the relay connect timeout.
        JsonObject relay = c.useBroker.value() ? JsonParser.parseString(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(
                c.brokerUrl.value())).timeout(Duration.ofMillis(timeoutMs)).build(), HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject() : null;
        String host = relay == null ? c.relayHost.value() : relay.get("host").getAsString();
        int port = relay == null ? c.relayPort.value() : relay.get("port").getAsInt();
        // The client offers the ALPN protocol "quiclime".
        QuicSslContextBuilder tls = QuicSslContextBuilder.forClient().applicationProtocols("quiclime");
        // Without one, the JVM's trust store checks the relay's certificate and name.
        if (c.useInsecureTLS.value()) tls.trustManager(InsecureTrustManagerFactory.INSTANCE);
        QuicSslContext ssl = tls.build();
        // The Dialtone setting is checked first, so with hosting off the native is never waited
        // for. Otherwise this thread blocks until native preparation ends.
        boolean p2p = c.dialtoneHostEnabled.value() && DesktopNatives.ensureIrohLoaded();
        JsonObject request = new JsonObject();
        request.addProperty("kind", "request_domain");
        // stop can run while the broker and native steps block. So STOPPED is checked, and the UDP
        // channel is made, under the same lock that stop takes.
        synchronized (this) {
            if (state == State.STOPPED) return;
            // A Dialtone failure is only logged; relay hosting goes on, and the request carries no
            // ticket.
            if (p2p) try {
                // ticket is set before hosted. The sanitize option picks a ticket that leaves out
                // the direct addresses.
                request.addProperty("ticket", ticket = DialtoneAmbientSession.INSTANCE.endpoint().ticket(c.dialtoneSanitizeTicket.value()));
                DialtoneAmbientSession.INSTANCE.hosted = mcChildHandler;
            } catch (Exception e) {
                E4mcClient.LOGGER.warn("e4all: not hosting peer to peer: {}", e.toString());
            }
            // The QUIC idle timeout is three keepalive intervals, so 30 s keepalives give 90 s and
            // two lost keepalives do not drop the connection. The limits are 16 MiB per
            // connection, 1 MiB per stream and 100 streams.
            udp = new Bootstrap().group(mcGroup).channel(NioDatagramChannel.class).handler(new QuicClientCodecBuilder()
                    .sslEngineProvider(q -> ssl.newEngine(q.alloc(), host, port))
                    .maxIdleTimeout(3L * keepalive, TimeUnit.SECONDS)
                    .initialMaxData(1 << 24).initialMaxStreamDataBidirectionalLocal(1 << 20)
                    .initialMaxStreamDataBidirectionalRemote(1 << 20).initialMaxStreamsBidirectional(100)
                    .build()).bind(0).sync().channel();
        }
        // Each stream the relay opens gets the game's child handler, so each one is a player
        // connection. Half closure is off, so the end of input closes the stream.
        quic = QuicChannel.newBootstrap(udp).remoteAddress(new InetSocketAddress(host, port))
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, timeoutMs)
                .streamOption(ChannelOption.ALLOW_HALF_CLOSURE, false)
                .streamHandler(mcChildHandler).connect().sync().getNow();
        // The control stream is framed by newlines, with each line at most 4096 bytes.
        QuicStreamChannel control = quic.createStream(QuicStreamType.BIDIRECTIONAL, new LineBasedFrameDecoder(4096)).sync().getNow();
        control.pipeline().addLast(new SimpleChannelInboundHandler<ByteBuf>() {
            @Override
            protected void channelRead0(ChannelHandlerContext ctx, ByteBuf line) {
                // Only a "domain" message is acted on and other kinds are ignored. A line that is
                // not a JSON object throws inside the handler.
                JsonObject m = JsonParser.parseString(line.toString(UTF_8)).getAsJsonObject();
                if (m.get("kind").getAsString().equals("domain")) announce(m.get("domain").getAsString());
            }
        });
        // The domain request is sent once, as a single JSON line.
        control.writeAndFlush(Unpooled.copiedBuffer(request + "\n", UTF_8));
        // The first keepalive goes out one interval after the request, then one every interval.
        ScheduledFuture<?> keepalives = control.eventLoop().scheduleAtFixedRate(
                () -> control.writeAndFlush(Unpooled.copiedBuffer("{\"kind\":\"keepalive\"}\n", UTF_8)), keepalive, keepalive, TimeUnit.SECONDS);
        // When the connection closes for any reason, keepalives stop and the session fails. After
        // a stop, this fail returns early because the state is already STOPPED.
        quic.closeFuture().addListener(f -> {
            keepalives.cancel(false);
            fail("relay connection closed");
        });
    }

    private synchronized void announce(String domain) {
        if (state == State.STOPPED) return;
        assignedDomain = domain;
        state = State.STARTED;
        // With hideDomainInChat, the chat shows the click-to-view text, and the domain appears
        // only in its SUGGEST_COMMAND click event.
        class_5250 shown = Config.INSTANCE.hideDomainInChat.value()
                ? new class_2588("text.e4mc_minecraft.clickToView").method_27694(s -> s.method_10958(new class_2558(class_2558.class_2559.SUGGEST_COMMAND, domain)))
                : new class_2585(domain);
        E4mcClient.sendClientMessage(new class_2588("text.e4mc_minecraft.domainAssigned").method_10852(shown));
    }

    /**
     * Only the first failure is recorded and shown, because stop sets STOPPED.
     */
    private synchronized void fail(String cause) {
        if (state == State.STOPPED) return;
        failureCause = cause;
        E4mcClient.LOGGER.warn("Relay session failed: {}", cause);
        E4mcClient.sendClientMessage(new class_2588("text.e4mc_minecraft.hostingFailed", cause));
        stop();
    }

    /**
     * STOPPED is set first, so the close listener's fail and any later announce do nothing. The
     * shared Dialtone endpoint stays bound; only hosted is cleared.
     */
    public synchronized void stop() {
        state = State.STOPPED;
        if (ticket != null) DialtoneAmbientSession.INSTANCE.hosted = null;
        ticket = null;
        if (quic != null) quic.close();
        if (udp != null) udp.close();
    }
}
