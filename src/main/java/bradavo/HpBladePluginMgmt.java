/*
 * Acts as the plugin's entry point: one shared object describes which node properties and
 * capabilities the plugin supports and builds node management objects. A static initializer fills
 * the capability set and the property descriptor array once, when the class loads. Later calls
 * hand back those same objects. getNodeMgmtInstance builds a fresh HpBladePluginImpl from
 * caller-supplied properties. findNodeMgmtInstanceByIP only reads HpBladePluginImplMap, so it
 * finds nothing unless an instance was registered there under that key.
 */
package bradavo;

import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.ServerMgmt;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.Option;
import com.intel.dcm.intf.plugin.helpers.OptionType;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.util.Properties;

public class HpBladePluginMgmt implements PluginMgmt {

    /**
     * Created eagerly during class initialization, so getInstance needs no locking and always
     * returns this one object.
     */
    private static HpBladePluginMgmt instance = new HpBladePluginMgmt();

    /**
     * Filled once by the static block below; getPluginCapabilities returns this same object on
     * every call.
     */
    private static NodeCapabilities capabilities = new NodeCapabilities();

    private static PropertyEx[] hpBladePluginProperties;

    static {
        // add supported capabilities
        capabilities.addCapability(NodeCapabilityType.GROUP);
        capabilities.addCapability(NodeCapabilityType.INSTANT_POWER);
        capabilities.addCapability(NodeCapabilityType.CONTROL_POWER_LIMIT);

        // Each PropertyEx pairs a property name with Option flags such as mandatory, unique,
        // hidden, access mode or default value. The SSH_PORT default "22" matches
        // HpBladeSshCommand.defaultPort. The REQUESTED_TIMEOUT default "30" matches
        // HpBladeSshCommand.defaultTimeout. Entries built from EntityProperty use the enum
        // constant's toString() text as the property name.
        hpBladePluginProperties = new PropertyEx[] {
                // IP address of host for SSH communication
                new PropertyEx("SSH_ADDRESS", new Option[] {
                        new Option(OptionType.MANDATORY, "True"),
                        new Option(OptionType.UNIQUE, "True") }),
                // User name for SSH communication
                new PropertyEx("SSH_USER", new Option[] {}),
                // password for SSH communication
                new PropertyEx("SSH_PASSWORD", new Option[] {
                        new Option(OptionType.HIDDEN, "True"),
                        new Option(OptionType.ACCESS_MODE, "WRITE_ONLY") }),
                // Port for SSH communication
                new PropertyEx("SSH_PORT", new Option[] { new Option(
                        OptionType.DEFAULT, "22") }),
                // Flag specifying whether SSH connections should be
                // authenticated.
                new PropertyEx("AUTHENTICATE_ENTITY", new Option[] { new Option(
                        OptionType.DEFAULT, "False") }),
                new PropertyEx("PLATFORM_ID",
                        new Option[] {
                                new Option(OptionType.ACCESS_MODE, "WRITE_ONCE"),
                                new Option(OptionType.UNIQUE, "True") }),
                new PropertyEx("DEVICE_TYPE", new Option[] { new Option(
                        OptionType.ACCESS_MODE, "READ_ONLY"),
                        new Option(OptionType.DEFAULT, "Enclosure") }),
                new PropertyEx("DEVICE_MODEL",
                        new Option[] { new Option(OptionType.ACCESS_MODE,
                                "READ_ONLY"), new Option(OptionType.DEFAULT,
                                "HP Blade OA") }),
                new PropertyEx("REQUESTED_TIMEOUT", new Option[] { new Option(
                        OptionType.DEFAULT, "30") }),
                new PropertyEx(EntityProperty.MIN_POWER_DRAW.toString(),
                        new Option[] { new Option(OptionType.ACCESS_MODE,
                                "READ_ONLY") }),
                new PropertyEx(EntityProperty.MAX_POWER_DRAW.toString(),
                        new Option[] { new Option(OptionType.ACCESS_MODE,
                                "READ_ONLY") }),
                new PropertyEx(EntityProperty.ASSET_TAG.toString(),
                        new Option[] { new Option(OptionType.ACCESS_MODE,
                                "READ_ONLY") }),
                new PropertyEx(EntityProperty.MGMT_CONSOLE_URL.toString(),
                        new Option[] { new Option(OptionType.ACCESS_MODE,
                                "READ_ONLY") }),
                new PropertyEx(EntityProperty.MGMT_PROCESSOR_TYPE.toString(),
                        new Option[] { new Option(OptionType.ACCESS_MODE,
                                "READ_ONLY") }),
                new PropertyEx(EntityProperty.FIRMWARE_VERSION.toString(),
                        new Option[] { new Option(OptionType.ACCESS_MODE,
                                "READ_ONLY") }) };
    }

    /**
     * Delegates to HpBladePluginImplMap. It returns the first instance registered under this key,
     * or null when none is registered or the key's list is empty.
     */
    public HpBladePluginImpl findNodeMgmtInstanceByIP(String ip) {
        return HpBladePluginImplMap.findNodeMgmtInstanceByKey(ip);
    }

    /**
     * Statically return plugin instance
     * 
     * @return HpBladePluginMgmt singleton
     */
    public static HpBladePluginMgmt getInstance() {
        // The same object every time.
        return instance;
    }

    @Override
    public PropertyEx[] getPluginProperties() {
        // Returns the field itself, so every caller shares one array rather than getting a copy.
        return hpBladePluginProperties;
    }

    @Override
    public NodeCapabilities getPluginCapabilities() {
        return capabilities;
    }

    @Override
    public NodeMgmt getNodeMgmtInstance(Properties nodeProperties)
            throws PluginIllegalArgumentException,
            PluginInitializationException {
        // A null property set yields null rather than an exception.
        if (nodeProperties == null)
            return null;
        // Each call creates a new object; nothing here caches it or adds it to
        // HpBladePluginImplMap.
        HpBladePluginImpl hpBladeMgmt = new HpBladePluginImpl();
        hpBladeMgmt.setNodeProperties(nodeProperties);
        return hpBladeMgmt;
    }

    @Override
    public ServerMgmt getServerMgmtInstance(Properties serverProperties)
            throws PluginIllegalArgumentException,
            PluginInitializationException {
        // Always null: only node-level management is provided.
        return null;
    }
}
