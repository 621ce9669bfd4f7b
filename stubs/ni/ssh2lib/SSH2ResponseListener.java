// Replacement of the SSH2 library ni.ssh2lib over Apache MINA SSHD's client: only the members this plug-in calls.
package ni.ssh2lib;

public interface SSH2ResponseListener {
    /** Called on the connection's worker thread when an asynchronous call ends; ctx.error is set when it failed. */
    void onResponse(String response, SSH2TransmitCtx ctx);
}
