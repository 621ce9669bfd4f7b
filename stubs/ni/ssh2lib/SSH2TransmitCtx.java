// Replacement of the SSH2 library ni.ssh2lib over Apache MINA SSHD's client: only the members this plug-in calls.
package ni.ssh2lib;

public class SSH2TransmitCtx {
    /** The object the caller handed to the asynchronous call. */
    public Object userObj;
    /** Why the call failed, or null. */
    public Throwable error;
}
