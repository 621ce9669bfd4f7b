/*
 * Connects a plugin framework's node-management, group, monitoring and control interfaces to an
 * enclosure management module reached over SSH. Every device call goes through the one shared
 * HpBladeSshCommand, whose address, user, password, port, authentication flag and timeout are
 * filled in by setNodeProperties and must be valid before connect is called. Query and control
 * methods check isConnected first, then pass a command string, a result listener and an
 * HpBladeCallbackCtx holding this plugin and the caller's handler to executeCommand, so the
 * listener reports the result to the handler later. Connect and health data instead start a
 * listener object that gets this plugin and the handler directly. Operations the device does not
 * offer answer the handler at once with PluginUnsupportedOperationException, and a few answer at
 * once with fixed data.
 */
package bradavo;

import com.intel.dcm.intf.plugin.GroupMgmt;
import com.intel.dcm.intf.plugin.NodeControl;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.Loadfactors;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.PowerDrawRange;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.net.InetAddress;
import java.util.Properties;

public class HpBladePluginImpl implements NodeMgmt, GroupMgmt, NodeMonitoring, NodeControl {

    /**
     * Shared by every method of this instance: it holds the connection settings written by
     * setNodeProperties and read by connect and getNodeSysInfo, and it runs each command and
     * disconnect.
     */
    public HpBladeSshCommand hpBladeSshCommand;
    /**
     * Reported as the asset tag by getNodeSysInfo; being protected, other classes in this package
     * can write it.
     */
    protected String serialNumber;
    /**
     * Reported as the firmware version by getNodeSysInfo.
     */
    protected String fwVersion;
    /**
     * When true, getNodeSysInfo adds a management console URL built from the SSH address.
     */
    protected boolean webConsoleEnabled;

    /**
     * Starts with empty strings rather than null, so getNodeSysInfo reports empty values and not
     * null before these fields are filled, and with the console flag off, so no URL is reported.
     */
    public HpBladePluginImpl()
    {
        this.hpBladeSshCommand = new HpBladeSshCommand();
        this.serialNumber = "";
        this.fwVersion = "";
        this.webConsoleEnabled = false;
    }

    /**
     * Shared answer for unsupported operations: a null handler throws at once, and any other
     * handler gets a null result with PluginUnsupportedOperationException, on the caller's thread
     * before this method returns.
     */
    private void unSupportFunction(NodeCommEventHandler nceh) throws PluginIllegalArgumentException{
        if (nceh == null){
           throw new PluginIllegalArgumentException();
        }
        nceh.handleEvent(null, new PluginUnsupportedOperationException());
    }

    @Override
    public void getNodesInGroup(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        /*
        * prototype: Lists the servers in the enclosure; the result is delivered to the handler.
        */
       
        if (!this.hpBladeSshCommand.isConnected()){
            // Without a connection no command is sent; the failure goes to the handler and the
            // method returns normally.
            nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
            return;
        }

        // A new listener and context are made on each call, so two requests in flight never share
        // callback state.
        HpBladeNodesInGroupListener listener = new HpBladeNodesInGroupListener();
        HpBladeCallbackCtx context  = new HpBladeCallbackCtx();
        try{
            // The context carries both this plugin and the caller's handler, so the listener that
            // parses the server list can reach the node and report back.
            context.node = this;
            context.callerCallback = nceh;
            this.hpBladeSshCommand.executeCommand("SHOW SERVER LIST", listener, context);
        }
        catch(Exception exObj){
            // Any exception from executeCommand, checked or not, is turned into a
            // PluginCommunicationException with the same message and passed to the handler instead
            // of being thrown to the caller.
            nceh.handleEvent(null, new PluginCommunicationException(exObj.getMessage()));
        }
    }
    
    public String getGroupedNodePropertyNameForID(){
        // Always returns null; no property name is given for grouped node IDs.
        return null;
    }

    @Override
    public void connect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException, PluginInitializationException {
        // Checks run in this order: null handler, then configuration, then connection state, and
        // only the first two throw.
        if (nceh == null)
            throw new PluginIllegalArgumentException("event handler is null");

        // Address and port must be non-empty, so connect fails here when setNodeProperties was
        // never called or was given properties without SSH_ADDRESS, which resets the address to
        // "".
        if (this.hpBladeSshCommand.address.length() == 0 || this.hpBladeSshCommand.port.length() == 0)
            throw new PluginInitializationException("Invalid server configuration");

        // A second connect on a live session is reported as a failed operation rather than opening
        // another session.
        if (this.hpBladeSshCommand.isConnected()){
            nceh.handleEvent(null, new PluginOperationFailedException("node is already in connect state"));
            return;
        }

        // The SSH connection itself is made by HpBladeConnectListener, which gets this plugin and
        // the handler; connect returns right after start(), so success or failure reaches the
        // handler later.
        HpBladeConnectListener listener = new HpBladeConnectListener(this, nceh);
        listener.start();
        return;
    }

    @Override
    public void disconnect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        // Unlike the query methods, the connection state is not checked here; asynDisconnect is
        // always called, and its outcome reaches the handler through HpBladeDisconnectListener via
        // the context.
        if (nceh == null)
            throw new PluginIllegalArgumentException("event handler is null");

        HpBladeDisconnectListener listener = new HpBladeDisconnectListener();
        HpBladeCallbackCtx context  = new HpBladeCallbackCtx();
        try{
            context.node = this;
            context.callerCallback = nceh;
            this.hpBladeSshCommand.asynDisconnect(listener, context);
        }
        catch(Exception exObj){
            nceh.handleEvent(null, new PluginCommunicationException(exObj.getMessage()));
        }
    }

    @Override
    public void getNodeSysInfo(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        // Answers on the caller's thread without sending a command: the device type and service
        // tag come from HpBladeSshCommand getters, and the serial number, firmware version and
        // console flag come from this object's fields.
        if (nceh == null)
            throw new PluginIllegalArgumentException("event handler is null");

        if (!this.hpBladeSshCommand.isConnected()){
            nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
            return;
        }

        NodeSysInfo sysInfo = new NodeSysInfo();
        sysInfo.nodeDesc = "Hp Blade OA";
        sysInfo.deviceType = "Enclosure";
        // The model is the fixed prefix followed by whatever getDeviceType returns, e.g. "HP Blade
        // OA " plus "c7000" gives "HP Blade OA c7000".
        sysInfo.deviceModel = "HP Blade OA " + this.hpBladeSshCommand.getDeviceType();
        sysInfo.nodePlatformId = this.hpBladeSshCommand.getServiceTag();
        sysInfo.assetTag = this.serialNumber;
        sysInfo.mngFirmwareType = "OA";
        sysInfo.nodeFirmwareVer = this.fwVersion;
        if (this.webConsoleEnabled)
            sysInfo.mngConsoleURL = "https://" + this.hpBladeSshCommand.address;

        nceh.handleEvent(sysInfo, null);
    }

    @Override
    public void getNodeSysInfoBottomHalf(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null)
            throw new PluginIllegalArgumentException();

        // Nothing further is gathered in this second phase; a null result with a null error tells
        // the caller the step finished.
        nceh.handleEvent(null, null);
    }

    /**
     * Like the other event-routing methods down to setNodePowerOnOffState, this only calls
     * unSupportFunction, so a null handler throws and any other handler gets
     * PluginUnsupportedOperationException; the extra arguments are not read.
     */
    @Override
    public void setNodeEventsDestinationAddress(NodeCommEventHandler nceh, InetAddress address) throws PluginIllegalArgumentException {
        /*
        *
        * prototype: Sets the InetAddress where platform events are to be sent.
        */

        unSupportFunction(nceh);
    }

    @Override
    public void clearNodeEventsDestinationAddress(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        /*
       *
       * prototype: Clears the events destination address.
       */

        unSupportFunction(nceh);
    }

   @Override
    public void sendTestPlatformEvent(NodeCommEventHandler nceh) throws PluginIllegalArgumentException{
       /*
       * prototype: Sends a test platform event for verification purposes.
       */

       unSupportFunction(nceh);
   }

    @Override
    public void registerOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes) throws PluginIllegalArgumentException{
       /*
       * prototype: Informs the caller that a node will be sending platform events
       */

       unSupportFunction(nceh);
   }

   @Override
    public void deregisterOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes) throws PluginIllegalArgumentException{
       /*
       * prototype: Informs the caller that a node will no longer be generate platform events of a given type.
       */
       unSupportFunction(nceh);
   }

   @Override
    public void getNodeSelState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException{
       /*
       * prototype: Gets the System Event Log (SEL) state of from the node.
       */
       unSupportFunction(nceh);
   }

   /**
    * Power state reading and setting are not offered for the enclosure; both answer through
    * unSupportFunction without contacting the device.
    */
   @Override
    public void getNodePowerOnOffState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException{
       /*
       * prototype: Returns whether the system is ON or OFF.
       */
       unSupportFunction(nceh);
   }

   @Override
    public void setNodePowerOnOffState(NodeCommEventHandler nceh, SystemOnStatusData systemStatus, boolean isGraceful) throws PluginIllegalArgumentException{
       /*
       * prototype: Sets the power state of the node (on/off).
       */
       unSupportFunction(nceh);
   }

    /**
     * Returns null for any input, including null or empty arrays, without throwing and without
     * looking at the bytes.
     */
    @Override
    public PlatformEventData parsePlatformEvent(byte[] rawEvent) throws PluginIllegalArgumentException {

        /*
        * prototype: Parse PlatformEvent that is passed in, and it returns a PlatformEventData.
        *
        */

        return null;
    }

    @Override
    public byte[] getNodeSNMPEngineID() {
        /*
       * prototype: Gets SNMP Engine ID
       */

        return null;
    }

    @Override
    public boolean setNodeProperties(Properties nodeProperties) throws PluginIllegalArgumentException, PluginInitializationException {

        /*
        * prototype: This is the method that allows Node Manager to pass the node properties to the plugin.
        *
        */
        if (nodeProperties == null || nodeProperties.size() == 0)
            return false;

        // Each setting below follows one rule: a key that is present replaces the current value
        // when the new value is non-null and differs, and a key that is absent resets the value to
        // its default; ret becomes true if any value changed.
        boolean ret = false;
        // Example: address "" and user "u", then properties holding only SSH_ADDRESS "a": the
        // address becomes "a", the user is reset to "", the password and later settings go to
        // their defaults, and true is returned.
        if (nodeProperties.containsKey(EntityProperty.SSH_ADDRESS.toString())){
            String newAddress = nodeProperties.getProperty(EntityProperty.SSH_ADDRESS.toString());
            // getProperty returns null when the key maps to a non-String value, so such an entry
            // keeps the old address and does not count as a change.
            if (newAddress != null && !this.hpBladeSshCommand.address.equals(newAddress)){
                this.hpBladeSshCommand.address = newAddress;
                ret = true;
            }
        }
        else if (!this.hpBladeSshCommand.address.equals("")){
            this.hpBladeSshCommand.address = "";
            ret = true;
        }

 
        if (nodeProperties.containsKey(EntityProperty.SSH_USER.toString())){
            String newUserName = nodeProperties.getProperty(EntityProperty.SSH_USER.toString());
            if (newUserName != null && !this.hpBladeSshCommand.user.equals(newUserName)){
                this.hpBladeSshCommand.user = newUserName;
                ret = true;
            }
        }
        else if (!this.hpBladeSshCommand.user.equals("")){
            this.hpBladeSshCommand.user = "";
            ret = true;
        }

        if (nodeProperties.containsKey(EntityProperty.SSH_PASSWORD.toString())){
            String newPassWord = nodeProperties.getProperty(EntityProperty.SSH_PASSWORD.toString());
            if (newPassWord != null && !this.hpBladeSshCommand.password.equals(newPassWord)){
                this.hpBladeSshCommand.password = newPassWord;
                ret = true;
            }            
        }
        else if (!this.hpBladeSshCommand.password.equals("")){
            this.hpBladeSshCommand.password = "";
            ret = true;
        }


        // The port is kept as a string; its default is HpBladeSshCommand.defaultPort, not "", so
        // connect's non-empty port check passes when the key is absent.
        if (nodeProperties.containsKey(EntityProperty.SSH_PORT.toString())){
            String newPort = nodeProperties.getProperty(EntityProperty.SSH_PORT.toString());
            if (newPort != null && !this.hpBladeSshCommand.port.equals(newPort)){
                this.hpBladeSshCommand.port = newPort;
                ret = true;
            }
        }
        else if (!this.hpBladeSshCommand.port.equals(HpBladeSshCommand.defaultPort)){
            this.hpBladeSshCommand.port = HpBladeSshCommand.defaultPort;
            ret = true;
        }

        if (nodeProperties.containsKey(EntityProperty.AUTHENTICATE_ENTITY.toString())){
            // parseBoolean gives true only for "true" in any letter case; any other text,
            // including "yes" or "1", turns authentication off.
            boolean toAuth = Boolean.parseBoolean(nodeProperties.getProperty(EntityProperty.AUTHENTICATE_ENTITY.toString()));
            if (this.hpBladeSshCommand.enableAuth != toAuth){
                this.hpBladeSshCommand.enableAuth = toAuth;
                ret = true;
            }
        }
        else{
            if (this.hpBladeSshCommand.enableAuth){
                this.hpBladeSshCommand.enableAuth = false;
                ret = true;
            }
        }

        if (nodeProperties.containsKey(EntityProperty.REQUESTED_TIMEOUT.toString())){
            // A missing or non-numeric value makes parseInt throw NumberFormatException out of
            // this method; the address, user, password, port and auth settings already changed
            // above stay changed.
            int newTimeout = Integer.parseInt(nodeProperties.getProperty(EntityProperty.REQUESTED_TIMEOUT.toString()));
            if (this.hpBladeSshCommand.timeout != newTimeout){
                this.hpBladeSshCommand.timeout = newTimeout;
                ret = true;
            }
        }
        else if (this.hpBladeSshCommand.timeout != HpBladeSshCommand.defaultTimeout){
            this.hpBladeSshCommand.timeout = HpBladeSshCommand.defaultTimeout;
            ret = true;
        }

        // True means at least one setting differs from before; the open session is not reconnected
        // here.
        return ret;
    }

    @Override
    public void getNodeCapabilities(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {

        /*
        * prototype: Gets the capabilities for the node (returns Object of type NodeCapabilities)
        */

        if (nceh == null)
            throw new PluginIllegalArgumentException();

        NodeCapabilities nodeCaps = new NodeCapabilities();
        nodeCaps.addCapability(NodeCapabilityType.GROUP);
        nodeCaps.addCapability(NodeCapabilityType.INSTANT_POWER);
        nodeCaps.addCapability(NodeCapabilityType.CONTROL_POWER_LIMIT);
        nodeCaps.addCapability(NodeCapabilityType.THERMAL);
        nodeCaps.addCapability(NodeCapabilityType.MONITORING_HEALTH_CAPABILITY);

        nceh.handleEvent(nodeCaps, null);

    }

    @Override
    public void recycleNodeEventResource(NodeCommEventHandler nceh, String pefResource) throws PluginIllegalArgumentException {

        /*
        *
        * prototype: recycles the node event resource
        */

        unSupportFunction(nceh);
    }

    @Override
    public void verifyEventRoute(NodeCommEventHandler nceh, InetAddress localAddress) throws PluginIllegalArgumentException {

        /*
        *
        * prototype: Verifies the event route from the node to the management station.
        */

        unSupportFunction(nceh);
    }

    @Override
    public void setNodeLocationInfo(NodeCommEventHandler nceh, LocationInfo info) throws PluginIllegalArgumentException {
        // The location info is ignored; the call only reports unsupported.
        unSupportFunction(nceh);
    }

     @Override
    public void getNodePowerMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {

        /*
        *
        * prototype: Gets the average power consumption of a node.
        */

        unSupportFunction(nceh);
    }

    @Override
    public void getNodeThermalMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {

        /*
        *
        * prototype: Gets the temperature of the enclosure.
        */
        
        if (!this.hpBladeSshCommand.isConnected()){
            nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
            return;
        }

        HPOAThermalListener listener = new HPOAThermalListener();
        HpBladeCallbackCtx context  = new HpBladeCallbackCtx();
        try{
            context.node = this;
            context.callerCallback = nceh;

            String cmd = "SHOW ENCLOSURE TEMP";
            this.hpBladeSshCommand.executeCommand(cmd, listener, context);
        }
        catch(Exception exObj){
            nceh.handleEvent(null, new PluginCommunicationException(exObj.getMessage()));
        }

    }

    @Override
    public void getNodeInstantaneousPowerData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException{
        /*
        * prototype: Gets the Instantaneous power data.
        */
        if (!this.hpBladeSshCommand.isConnected()){
            nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
            return;
        }

        HpBladeOAInstPowerListener listener = new HpBladeOAInstPowerListener();
        HpBladeCallbackCtx context  = new HpBladeCallbackCtx();
        try{
            context.node = this;
            context.callerCallback = nceh;

            // Sends the same "SHOW POWER" command as getNodePowerControlPolicy; the listener type
            // alone decides how the output is read.
            String cmd = "SHOW POWER";
            this.hpBladeSshCommand.executeCommand(cmd, listener, context);
        }
        catch(Exception exObj){
            nceh.handleEvent(null, new PluginCommunicationException(exObj.getMessage()));
        }
    }

    @Override
    public void getAvailablePowerSamplingPeriods(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {

        /*
        *
        * prototype: Queries a node for the available sampling period(s).
        */

        unSupportFunction(nceh);
    }

    @Override
    public void getAvailableThermalSamplingPeriods(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {

        /*
        *
        * prototype: Gets the available thermal sampling periods from the node.
        */
        if (nceh == null)
            throw new PluginIllegalArgumentException("event handler is null");

        if (!this.hpBladeSshCommand.isConnected()){
            nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
            return;
        }

        // No command is sent: the answer is always one sampling period with a fixed range of 1 to
        // 32767, given only while connected.
        SamplingPeriod[] samplingPeriod = new SamplingPeriod[1];
        samplingPeriod[0] = new SamplingPeriod();
        samplingPeriod[0].minVal = 1;
        samplingPeriod[0].maxVal = 32767;

        nceh.handleEvent(samplingPeriod, null);
    }

    @Override
    public void setPowerSamplingPeriod(NodeCommEventHandler nceh, int samplingPeriod) throws PluginIllegalArgumentException {

        /*
        *
        * prototype: Sets the sampling period for a power measurement.
        */

        unSupportFunction(nceh);
    }

    @Override
    public void removePowerSamplingPeriod(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {

        /*
        *
        * prototype: Removes the power sampling period at the node.
        */

        unSupportFunction(nceh);
    }

    @Override
    public void setThermalSamplingPeriod(NodeCommEventHandler nceh, int samplingPeriod) throws PluginIllegalArgumentException {

        /*
        *
        * prototype: Sets the sampling period for a thermal measurement
        */

        if (nceh == null)
            throw new PluginIllegalArgumentException("The NodeCommEventHandler is null");

        nceh.handleEvent(null, null);
    }

    @Override
    public void removeThermalSamplingPeriod(NodeCommEventHandler nceh) throws PluginIllegalArgumentException{

        /*
        *
        * prototype: Removes the Thermal sampling period at the node.
        */

        unSupportFunction(nceh);
    }

@Override
    public void getNodePowerMeasurementInCorrectionTime(NodeCommEventHandler nceh) throws PluginIllegalArgumentException{
        /*
        * prototype: Gets average power consumption over a correction window.
        */

        unSupportFunction(nceh);
   }


   /**
    * The handler is answered first through unSupportFunction, and the returned string is always
    * null.
    */
   @Override
    public String disableGroupPolicyMgmt(NodeCommEventHandler nceh) throws PluginIllegalArgumentException{
       /*
       * prototype: Disables group policy management
       */
       unSupportFunction(nceh);
       return null;
   }

   @Override
    public void getNodePowerMeasurementEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException{
        /*
       * prototype: Gets the average power consumption of a node.
       */
       unSupportFunction(nceh);
   }

   @Override
    public void getAvailablePowerSamplingPeriodsEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException{
        /*
       * prototype: Queries node for available sampling period(s).
       */
       unSupportFunction(nceh);
   }

   @Override
    public void setPowerSamplingPeriodEx(NodeCommEventHandler nceh, int samplingPeriod, StatisticsDomainId domainId) throws PluginIllegalArgumentException{
        /*
       * prototype: sets the sampling period
       */
       unSupportFunction(nceh);
   }

   @Override
    public void removePowerSamplingPeriodEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException{
        /*
       * prototype: Removes the sampling period at the node.
       */
       unSupportFunction(nceh);
   }

   @Override
    public void getStaticCUPSData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException{
       /*
       * prototype: Gets Static CUPS data
       */
       unSupportFunction(nceh);
   }

   @Override
    public void getNodeOutletThermalMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException{
        /*
       * prototype: gets the outlet thermal measurement
       */
       unSupportFunction(nceh);
   }

   @Override
    public void getNodeAirflowMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException{
        /*
       * prototype: gets the Airflow measurement
       */
       unSupportFunction(nceh);
   }

   @Override
    public void getLoadfactors(NodeCommEventHandler nceh) throws PluginIllegalArgumentException{
        /*
       * prototype: gets the Loadfactors data
       */
       unSupportFunction(nceh);
   }

   @Override
    public void setLoadfactors(NodeCommEventHandler nceh, Loadfactors loadfactors) throws PluginIllegalArgumentException{
        /*
       * prototype: Sets the Loadfactors data.
       */
       unSupportFunction(nceh);
   }

   @Override
    public void getNodePowerControlPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException{
       /*
       * prototype: Gets the power control policy of the node.
       */
       if (!this.hpBladeSshCommand.isConnected()){
            nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
            return;
        }

        HPOAGetControlPolicyListener listener = new HPOAGetControlPolicyListener();
        HpBladeCallbackCtx context  = new HpBladeCallbackCtx();
        try{
            context.node = this;
            context.callerCallback = nceh;

            String cmd = "SHOW POWER";
            this.hpBladeSshCommand.executeCommand(cmd, listener, context);
        }
        catch(Exception exObj){
            nceh.handleEvent(null, new PluginCommunicationException(exObj.getMessage()));
        }

   }

   @Override
    public void setNodePowerControlPolicy(NodeCommEventHandler nceh, ControlPolicy cp) throws PluginIllegalArgumentException{
       /*
       * prototype: sets the power Control policy
       */
       if (!this.hpBladeSshCommand.isConnected()){
            nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
            return;
        }

        // The listener keeps the requested policy, so it can report against it once the command
        // finishes.
        HPOASetControlPolicyListener listener = new HPOASetControlPolicyListener(cp);
        HpBladeCallbackCtx context  = new HpBladeCallbackCtx();
        try{
            context.node = this;
            context.callerCallback = nceh;

            // The limit is added to the command as its decimal text, e.g. a policy limit of 4000
            // sends "SET POWER LIMIT 4000"; cp is read without a null check.
            String cmd = "SET POWER LIMIT " + cp.getLimit();
            this.hpBladeSshCommand.executeCommand(cmd, listener, context);
        }
        catch(Exception exObj){
            nceh.handleEvent(null, new PluginCommunicationException(exObj.getMessage()));
        }
   }

   @Override
    public void setNodePowerControlPolicyEx(NodeCommEventHandler nceh, ControlPolicy cp, StatisticsDomainId domainId) throws PluginIllegalArgumentException{
       /*
       * prototype: sets the power Control policy
       */
       this.setNodePowerControlPolicy(nceh, cp);
   }

   @Override
    public void removeNodePowerControlPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException{
       /*
       * prototype: removes the Power Control policy on the node
       */
       if (!this.hpBladeSshCommand.isConnected()){
            nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
            return;
        }

        HPOARemoveControlPolicyListener listener = new HPOARemoveControlPolicyListener();
        HpBladeCallbackCtx context  = new HpBladeCallbackCtx();
        try{
            context.node = this;
            context.callerCallback = nceh;

            // The limit is switched off on the device with a fixed command rather than by sending
            // a value.
            String cmd = "SET POWER LIMIT OFF";
            this.hpBladeSshCommand.executeCommand(cmd, listener, context);
        }
        catch(Exception exObj){
            nceh.handleEvent(null, new PluginCommunicationException(exObj.getMessage()));
        }        
   }

   @Override
    public void clearAllNodePowerControlPolicies(NodeCommEventHandler nceh) throws PluginIllegalArgumentException{
       /*
       * prototype: Removes the Power Control policies on the node.
       */
       unSupportFunction(nceh);
   }

   @Override
    public void getNodePowerDrawRange(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException{
       /*
       * prototype: gets the power drawrange
       */
       if (domainId != StatisticsDomainId.ENTIRE_PLATFORM){
           unSupportFunction(nceh);
           return;
       }

       if (!this.hpBladeSshCommand.isConnected()){
            nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
            return;
        }

        HPOAPowerDrawrangeListener listener = new HPOAPowerDrawrangeListener();
        HpBladeCallbackCtx context  = new HpBladeCallbackCtx();
        try{
            context.node = this;
            context.callerCallback = nceh;

            // A fixed command is sent, and HPOAPowerDrawrangeListener builds the draw range result
            // from its output.
            String cmd = "SET POWER LIMIT 1";
            this.hpBladeSshCommand.executeCommand(cmd, listener, context);
        }
        catch(Exception exObj){
            nceh.handleEvent(null, new PluginCommunicationException(exObj.getMessage()));
        }                  
   }

   @Override
    public void setNodePowerDrawRange(NodeCommEventHandler nceh, PowerDrawRange pdr) throws PluginIllegalArgumentException{
       /*
       * prototype: Sets the Power draw range
       */
       unSupportFunction(nceh);
   }

   @Override
    public void removeNodePowerControlPolicyEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException{
       /*
       * prototype: removes the power control policy
       */
       this.removeNodePowerControlPolicy(nceh);
   }

   /**
    * The core number is not read; the operation only reports unsupported.
    */
   @Override
    public void disableCore(int disableCoreNumber, NodeCommEventHandler nceh) throws PluginIllegalArgumentException{

       /*
       * prototype: Disable Core
       */
       unSupportFunction(nceh);
   }

   @Override
    public void setNodePowerEfficientPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException{
       /*
       * prototype: Sets the Power Efficient Policy
       */
       unSupportFunction(nceh);
   }

   @Override
    public void removeNodePowerEfficientPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException{
       /*
       * prototype: removes the node power efficient policy
       */
       unSupportFunction(nceh);
   }

   @Override
    public void getNodeSensorMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException{
       unSupportFunction(nceh);
   }

   @Override
    public void getEnclosuresInGroup(NodeCommEventHandler nceh) throws PluginIllegalArgumentException{
        // Enclosure listing is not offered here, even though getNodesInGroup lists servers.
        unSupportFunction(nceh);
   }

   @Override
    public void getPSUPowerData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException{
        unSupportFunction(nceh);
   }

   /**
    * No power control function is run for any option; only the unsupported error goes to the
    * handler.
    */
   @Override
    public void executeNodePowerControl(NodeCommEventHandler nceh, PowerControlOption option) throws PluginIllegalArgumentException {
        /*
        * prototype: Executes a power control function.
        */
        unSupportFunction(nceh);
   }

   @Override
    public void getNodeTempHealthSensorMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException{
        unSupportFunction(nceh);
   }

   @Override
    public void getFanFailureMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException{
        unSupportFunction(nceh);
   }

   @Override
    public void getHealthData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException{
        if (!this.hpBladeSshCommand.isConnected()){
            nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
            return;
        }

        // Like connect, this hands the work to a started listener that gets this plugin and the
        // handler directly, so no HpBladeCallbackCtx or executeCommand call is used here.
        HpBladeOAHealthListener listener = new HpBladeOAHealthListener(this, nceh);
        listener.start();
   }

 

}
