/*
 * Extra members that ConnectionMixin adds to every game connection: keying material and a
 * diagnostic text from the Dialtone channel underneath, and permission to attach the connection
 * to a second channel when a failed direct join falls back to the relay.
 */
package link.e4all;

public interface DialtoneConnectionExtensions {
    byte[] e4mc$exportKeyingMaterial(byte[] label, byte[] context, int outLen);

    String e4mc$connInfo();

    void e4all$setAllowReattach(boolean allow);
}
