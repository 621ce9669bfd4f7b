/*
 * Wraps one asynchronous SSH session per object. The connection settings, the connected flag and
 * the cached service tag and device type are held here. Every session comes from a single static
 * SSH2Instance shared by all objects. Connect, command execution and disconnect forward to the
 * session with a listener and an HpBladeCallbackCtx, so results arrive through the listener rather
 * than as return values.
 */
package bradavo;

import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.io.IOException;

import ni.ssh2lib.SSH2Impl;
import ni.ssh2lib.SSH2Instance;
import ni.ssh2lib.SSH2ResponseListener;

public class HpBladeSshCommand {
    // default timeout
    public static final int defaultTimeout = 30;
    /**
     * Matches the SSH_PORT default declared in HpBladePluginMgmt.
     */
    protected static final String defaultPort = "22";
    protected static final boolean defaultAuth = false;

    protected String address = "";
    protected String user = "";
    protected String password = "";
    protected String port = defaultPort;
    protected int timeout = defaultTimeout;
    protected boolean enableAuth = defaultAuth;
    private String serviceTag = "";
    private String deviceType = "";
    
    private boolean bConnected = false;
    
    /**
     * One factory shared by every object; setAuth configures each session through it.
     */
    private static SSH2Instance ssh2 = new SSH2Instance();
    /**
     * Each object gets its own session when it is constructed.
     */
    private SSH2Impl session = ssh2.createImplement();

    /**
     * Sets the session's timeout directly; the timeout field is left unchanged.
     */
    public void setTimeout(int timeout) {
        this.session.setTimeout(timeout);
    }

    /**
     * Applies the current enableAuth value, false unless it has been changed, to this object's
     * session.
     */
    public void setAuth() throws PluginInitializationException {
        ssh2.setInstance(this.session, enableAuth);  
    }
    
    public synchronized void setConnected(boolean isConnected) {
        bConnected = isConnected;
    }
    
    /**
     * True only when the session reports a live connection and setConnected(true) has been called;
     * a dropped session gives false whatever the flag says.
     */
    public synchronized boolean isConnected() {
        if(session.isConnected()) {
            return bConnected;
        }
        return false;
    }
    
    public synchronized void setServiceTag(String serviceTag) {
        this.serviceTag = serviceTag;
    }
    
    public synchronized String getServiceTag() {
        return this.serviceTag;
    }
    
    public synchronized void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
    
    public synchronized String getDeviceType() {
        return this.deviceType;
    }
    
    /**
     * Sets the "> " prompt and the single-shell-channel mode before each connect. The enableAuth
     * field, not a parameter, decides authentication.
     */
    public synchronized void asynConnect(String address, int port, String user, String password, SSH2ResponseListener listener, HpBladeCallbackCtx context) throws IOException {
        session.setPrompt("> ");
        session.setUseOneShellChannel(true);
        session.asynConnect(address, port, user, password, enableAuth, listener, context);
    }
    
    public synchronized void asynDisconnect(SSH2ResponseListener listener, HpBladeCallbackCtx context) throws Exception {
        session.asynDisconnect(listener, context);        
    }

    /**
     * Returns once the command is handed to the session; its output is delivered to the listener
     * together with the context.
     */
    public synchronized void executeCommand(String cmd, SSH2ResponseListener listener, HpBladeCallbackCtx context) throws IOException {
        session.asynExec(cmd, listener, context, 1);
    }
}
