/*
 * A DialtoneChannel's address: a peer-to-peer ticket.
 */
package link.e4all.dialtone;

import java.net.SocketAddress;

public final class DialtoneAddress extends SocketAddress {
    public final String ticket;

    public DialtoneAddress(String ticket) {
        this.ticket = ticket;
    }
}
