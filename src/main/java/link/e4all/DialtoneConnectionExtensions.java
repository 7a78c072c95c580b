/*
 * ConnectionMixin's additions to connections, for Dialtone and the relay fallback.
 */
package link.e4all;

public interface DialtoneConnectionExtensions {
    byte[] e4mc$exportKeyingMaterial(byte[] label, byte[] context, int outLen);

    String e4mc$connInfo();

    void e4all$setAllowReattach(boolean allow);
}
