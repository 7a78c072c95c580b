/*
 * The address a DialtoneChannel connects to: a peer-to-peer ticket instead of a host and port.
 */
package link.e4all.dialtone;

import java.net.SocketAddress;

public final class DialtoneAddress extends SocketAddress {
    public final String ticket;

    public DialtoneAddress(String ticket) {
        this.ticket = ticket;
    }
}
