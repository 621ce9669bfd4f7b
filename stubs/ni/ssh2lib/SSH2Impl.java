// Replacement of the SSH2 library ni.ssh2lib over Apache MINA SSHD's client: only the members this plug-in calls.
package ni.ssh2lib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelShell;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.AttributeRepository;

/**
 * One connection: a session with one interactive shell. Every asyn call returns at once and its
 * listener is called later, in the order of the calls, on the connection's one worker thread.
 */
public class SSH2Impl {
    private interface Step {
        String run() throws Exception;
    }

    volatile SshClient client;
    private volatile int timeout;
    private volatile String prompt;
    private volatile ClientSession session;
    private volatile ChannelShell shell;

    private final ExecutorService worker = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), task -> {
                Thread thread = new Thread(task, "ssh2lib-worker");
                thread.setDaemon(true);
                return thread;
            });

    /** All the shell printed since the last command was sent. */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final OutputStream sink = new OutputStream() {
        @Override
        public void write(int b) {
            write(new byte[] { (byte) b }, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            synchronized (received) {
                received.write(b, off, len);
                received.notifyAll();
            }
        }
    };

    /** Bounds the connect, the login and each wait for a prompt, in milliseconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** The text that ends every reply of the shell. */
    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    /** This replacement always works over one shell channel, the only way the plug-in asks for. */
    public void setUseOneShellChannel(boolean useOneShellChannel) {
    }

    public boolean isConnected() {
        ClientSession session = this.session;
        ChannelShell shell = this.shell;
        return session != null && session.isOpen() && shell != null && shell.isOpen();
    }

    /** Connects, logs in with the password, opens the shell; the listener gets the text up to the first prompt. */
    public void asynConnect(String host, int port, String user, String password, boolean enableAuth,
                            SSH2ResponseListener listener, Object userObj) throws IOException {
        submit(listener, userObj, () -> {
            clearReceived();
            session = client.connect(user, host, port,
                    AttributeRepository.ofKeyValuePair(SSH2Instance.AUTHENTICATE, enableAuth), null)
                    .verify(timeout).getSession();
            session.addPasswordIdentity(password);
            session.auth().verify(timeout);
            ChannelShell channel = session.createShellChannel();
            channel.setOut(sink);
            channel.setRedirectErrorStream(true);
            channel.addCloseFutureListener(future -> {
                synchronized (received) {
                    received.notifyAll();
                }
            });
            channel.open().verify(timeout);
            shell = channel;
            return readReply(1);
        });
    }

    /** Sends a command line; the listener gets all the shell printed after it, up to the promptCount-th prompt. */
    public void asynExec(String cmd, SSH2ResponseListener listener, Object userObj, int promptCount)
            throws IOException {
        submit(listener, userObj, () -> {
            if (!isConnected()) {
                throw new IOException("not connected");
            }
            clearReceived();
            OutputStream in = shell.getInvertedIn();
            in.write((cmd + "\n").getBytes(StandardCharsets.UTF_8));
            in.flush();
            return readReply(promptCount);
        });
    }

    /** Closes the shell and the session; the listener is called even when no connection was open. */
    public void asynDisconnect(SSH2ResponseListener listener, Object userObj) throws IOException {
        submit(listener, userObj, () -> {
            ChannelShell channel = shell;
            ClientSession closing = session;
            shell = null;
            session = null;
            if (channel != null) {
                channel.close();
            }
            if (closing != null) {
                closing.close();
            }
            return "";
        });
    }

    private void submit(SSH2ResponseListener listener, Object userObj, Step step) {
        worker.execute(() -> {
            SSH2TransmitCtx ctx = new SSH2TransmitCtx();
            ctx.userObj = userObj;
            String response = null;
            try {
                response = step.run();
            } catch (Exception e) {
                ctx.error = e;
            }
            listener.onResponse(response, ctx);
        });
    }

    private void clearReceived() {
        synchronized (received) {
            received.reset();
        }
    }

    private String readReply(int promptCount) throws IOException, InterruptedException {
        long deadline = System.currentTimeMillis() + timeout;
        synchronized (received) {
            while (true) {
                String text = received.toString(StandardCharsets.UTF_8);
                int end = 0;
                for (int i = 0; i < promptCount && end >= 0; i++) {
                    int at = text.indexOf(prompt, end);
                    end = at < 0 ? -1 : at + prompt.length();
                }
                if (end >= 0) {
                    received.reset();
                    return text.substring(0, end);
                }
                if (!isConnected()) {
                    throw new IOException("the shell channel was closed");
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new IOException("timed out waiting for the prompt");
                }
                received.wait(left);
            }
        }
    }
}
