// Replacement of the SSH2 library ni.ssh2lib over Apache MINA SSHD's client: only the members this plug-in calls.
package ni.ssh2lib;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.keyverifier.DefaultKnownHostsServerKeyVerifier;
import org.apache.sshd.client.keyverifier.RejectAllServerKeyVerifier;
import org.apache.sshd.common.AttributeRepository.AttributeKey;

/** Holds the one SSH client that all its impls share. */
public class SSH2Instance {
    /** Set on each connection: whether the server's host key must be in ~/.ssh/known_hosts. */
    static final AttributeKey<Boolean> AUTHENTICATE = new AttributeKey<>();

    private SshClient client;

    public SSH2Impl createImplement() {
        return new SSH2Impl();
    }

    /** Readies impl on the shared client; the host key check follows the enableAuth that asynConnect carries. */
    public synchronized void setInstance(SSH2Impl impl, boolean enableAuth) {
        if (client == null) {
            DefaultKnownHostsServerKeyVerifier knownHosts =
                    new DefaultKnownHostsServerKeyVerifier(RejectAllServerKeyVerifier.INSTANCE);
            client = SshClient.setUpDefaultClient();
            client.setServerKeyVerifier((session, address, key) ->
                    !session.getConnectionContext().getAttribute(AUTHENTICATE)
                            || knownHosts.verifyServerKey(session, address, key));
            client.start();
        }
        impl.client = client;
    }
}
