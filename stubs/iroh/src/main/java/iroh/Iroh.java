// Stand-in for the peer-to-peer native library: loopback TCP, hex tickets, HMAC keying material.
package iroh;

import java.io.*;
import java.net.*;
import java.util.*;
import javax.crypto.*;
import javax.crypto.spec.*;
import link.e4all.natives.IrohNative;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

/** Ticket: "node" + hex of "ID RELAY[ 127.0.0.1:PORT]". Handshake: both sides send their id and a nonce. */
public final class Iroh implements IrohNative {
  static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

  static String random32() {
    return UUID.randomUUID().toString().replace("-", "");
  }

  static void close(Closeable... all) {
    for (Closeable c : all) {
      try {
        if (c != null) c.close();
      } catch (IOException e) {
        System.err.println("iroh: " + e);
      }
    }
  }

  public Endpoint bind(List<String> relayUrls) throws IOException {
    ServerSocket server = new ServerSocket(0, 50, LOOPBACK);
    String id = random32(), relay = relayUrls.isEmpty() ? "" : relayUrls.get(0);
    if (!relay.isEmpty()) viaRelay(relay, id, "127.0.0.1:" + server.getLocalPort());
    return new Endpoint() {
      public String ticket(boolean sanitized) {
        return "node" + HexFormat.of().formatHex((id + " " + relay + (sanitized ? "" : " 127.0.0.1:" + server.getLocalPort())).getBytes(ISO_8859_1));
      }

      public Link accept() throws IOException {
        for (;;) {
          try {
            return new Ln(server.accept(), id, null);
          } catch (IOException e) {
            if (server.isClosed()) throw e;
          }
        }
      }

      public Link connect(String ticket) throws IOException {
        String[] parts = new String(HexFormat.of().parseHex(ticket.substring(4)), ISO_8859_1).split(" ");
        URI to = URI.create("tcp://" + (parts.length > 2 ? parts[2] : viaRelay(parts.length > 1 ? parts[1] : "", parts[0], null)));
        return new Ln(new Socket(to.getHost(), to.getPort()), id, parts[0]);
      }

      public void close() {
        Iroh.close(server);
      }
    };
  }

  /** A node's HOST:PORT from the relay's node registry, put there first if given. */
  static String viaRelay(String relay, String nodeId, String address) throws IOException {
    HttpURLConnection c = (HttpURLConnection) new URL(relay + "/nodes/" + nodeId).openConnection();
    if (address != null) {
      c.setRequestMethod("PUT");
      c.setDoOutput(true);
      c.getOutputStream().write(address.getBytes(ISO_8859_1));
    }
    if (c.getResponseCode() != 200) throw new IOException("no address for node " + nodeId + " at relay " + relay);
    return new String(c.getInputStream().readAllBytes(), ISO_8859_1);
  }

  interface IoTask {
    void run() throws IOException;
  }

  static final class Ln implements Link {
    final Socket peer;
    final String theirs;
    final byte[] secret;
    final ServerSocket forwarder;
    volatile Socket local;
    volatile String error = "";

    /** expectedPeer: null when accepting. */
    Ln(Socket peer, String id, String expectedPeer) throws IOException {
      this.peer = peer;
      String hello = id + random32();
      try {
        peer.setSoTimeout(10_000);
        peer.getOutputStream().write(hello.getBytes(ISO_8859_1));
        theirs = new String(peer.getInputStream().readNBytes(hello.length()), ISO_8859_1);
        // The peer id is checked only as a prefix of its hello, and only on the connecting side,
        // whereas a real iroh connection proves the remote node id with that node's key during the
        // QUIC TLS handshake.
        if (theirs.length() < hello.length() || expectedPeer != null && !theirs.startsWith(expectedPeer)) throw new IOException("handshake failed");
        peer.setSoTimeout(0);
      } catch (IOException e) {
        peer.close();
        throw e;
      }
      secret = (expectedPeer != null ? hello + theirs : theirs + hello).getBytes(ISO_8859_1);
      forwarder = new ServerSocket(0, 1, LOOPBACK);
      spawn(() -> {
        Socket l = local = forwarder.accept();
        forwarder.close();
        spawn(() -> l.getInputStream().transferTo(peer.getOutputStream()));
        peer.getInputStream().transferTo(l.getOutputStream());
      });
    }

    void spawn(IoTask task) {
      Thread thread = new Thread(() -> {
        try {
          task.run();
        } catch (IOException e) {
          error = " (" + e + ")";
        }
        close();
      }, "iroh-link");
      thread.setDaemon(true);
      thread.start();
    }

    public InetSocketAddress forwarder() {
      return new InetSocketAddress(LOOPBACK, forwarder.getLocalPort());
    }

    /**
     * Keying material here is HMAC-SHA256 over label, a zero byte, context and a block counter,
     * keyed with the connecting side's hello followed by the accepting side's, not taken from the
     * TLS exporter of a real QUIC connection; both ends get the same bytes because the constructor
     * orders the two hellos by role.
     */
    public byte[] exportKeyingMaterial(byte[] label, byte[] context, int length) {
      byte[] out = new byte[length];
      try {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        for (int i = 0; i < length; i += 32) {
          mac.update(label);
          mac.update((byte) 0);
          mac.update(context);
          System.arraycopy(mac.doFinal(new byte[] {(byte) i}), 0, out, i, Math.min(32, length - i));
        }
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
      return out;
    }

    public String info() {
      return "iroh stand-in link to " + theirs.substring(0, 32) + " at " + peer.getRemoteSocketAddress() + (peer.isClosed() ? ", closed" + error : "");
    }

    public void close() {
      Iroh.close(forwarder, local, peer);
    }
  }
}
