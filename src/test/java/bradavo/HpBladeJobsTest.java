/*
 * Runs each job of the plug-in once against one local OA server that the whole class shares, built
 * from the default test enclosure. Each test gets a freshly made and connected node in @Before,
 * and that node is disconnected in @After. Jobs go through OaTestSupport.call, which hands in a
 * handler and waits for its result. Besides the jobs, the class checks the Activator's service
 * registration in an embedded Felix framework, plus the plug-in manager's properties, capabilities
 * and node creation.
 */
package bradavo;

import static bradavo.OaTestSupport.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.BladeInfo;
import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.EntityHealthData;
import com.intel.dcm.intf.plugin.helpers.GroupedNode;
import com.intel.dcm.intf.plugin.helpers.InstantaneousPowerData;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.PowerDrawRange;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.ThermalMeasurementData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.nio.file.Files;
import java.util.EnumSet;
import java.util.Map;
import java.util.Properties;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/** Each job of the plug-in, once, through the node DCM gets, against the OA stand-in. */
public class HpBladeJobsTest {
    private static int port;
    /**
     * Replaced before each test, so no test sees another's connection state.
     */
    private HpBladePluginImpl node;

    @BeforeClass
    public static void startOa() throws Exception {
        port = OaTestSupport.startOa(OaTestSupport.enclosure());
    }

    @AfterClass
    public static void stopOa() throws Exception {
        OaTestSupport.stopAll();
    }

    @Before
    public void connect() throws Exception {
        node = OaTestSupport.node(port);
        // Setup fails unless connect reports no error and the value true. A broken connect
        // therefore fails every test here rather than later.
        OaTestSupport.Result connected = call(node::connect);
        assertNull(connected.error);
        assertEquals(true, connected.value);
    }

    @After
    public void disconnect() throws Exception {
        // disconnectForgetsTheNode has already disconnected, so this second disconnect must still
        // call its handler within call's 30-second wait. Its result is ignored.
        call(node::disconnect);
    }

    @Test
    public void activatorRegistersPluginMgmtWhileStarted() throws Exception {
        // A new temporary storage directory gives the framework no state cached from earlier runs.
        Framework framework = new FrameworkFactory().newFramework(
                Map.of(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString()));
        framework.start();
        try {
            BundleContext context = framework.getBundleContext();
            Activator activator = new Activator();
            // The Activator is started directly with the framework's own bundle context, not
            // installed as a bundle.
            activator.start(context);
            // The registered PluginMgmt service must be the same singleton the tests use.
            assertSame(HpBladePluginMgmt.getInstance(),
                    context.getService(context.getServiceReference(PluginMgmt.class.getName())));
            activator.stop(context);
            // After stop the reference is gone, so the Activator unregisters what it registered.
            assertNull(context.getServiceReference(PluginMgmt.class.getName()));
        } finally {
            // Stopped in finally so a failed assertion does not leave the framework running.
            framework.stop();
        }
    }

    @Test
    public void pluginPropertiesAndCapabilities() throws Exception {
        HpBladePluginMgmt mgmt = HpBladePluginMgmt.getInstance();
        PropertyEx[] properties = mgmt.getPluginProperties();
        // Property order matters here: SSH_ADDRESS comes first and FIRMWARE_VERSION last.
        assertEquals("SSH_ADDRESS", properties[0].name);
        assertEquals("FIRMWARE_VERSION", properties[properties.length - 1].name);
        // The plug-in as a whole advertises only these three, while a connected node reports every
        // NodeCapabilityType.
        assertEquals(EnumSet.of(NodeCapabilityType.GROUP, NodeCapabilityType.INSTANT_POWER,
                NodeCapabilityType.CONTROL_POWER_LIMIT), mgmt.getPluginCapabilities().capabilities);
        // Empty properties give no server-management instance.
        assertNull(mgmt.getServerMgmtInstance(new Properties()));
    }

    @Test
    public void nodePropertiesTakeValuesAndDefaults() throws Exception {
        // null properties give no node.
        assertNull(HpBladePluginMgmt.getInstance().getNodeMgmtInstance(null));
        // The port is kept as a string, and REQUESTED_TIMEOUT "5" becomes the int timeout 5.
        HpBladePluginImpl fresh = OaTestSupport.node(port, "REQUESTED_TIMEOUT", "5");
        assertEquals(String.valueOf(port), fresh.hpBladeSshCommand.port);
        assertEquals(5, fresh.hpBladeSshCommand.timeout);

        // Passing the same values the node already has returns false. The changed set below
        // returns true.
        assertFalse(fresh.setNodeProperties(OaTestSupport.nodeProperties(port, "REQUESTED_TIMEOUT", "5")));
        Properties noPortNoTimeout = OaTestSupport.nodeProperties(port);
        // With SSH_PORT removed and no REQUESTED_TIMEOUT, the defaults apply: port "22" and
        // timeout 30.
        noPortNoTimeout.remove("SSH_PORT");
        assertTrue(fresh.setNodeProperties(noPortNoTimeout));
        assertEquals("22", fresh.hpBladeSshCommand.port);
        assertEquals(30, fresh.hpBladeSshCommand.timeout);
    }

    @Test
    public void connectReadsTheEnclosure() {
        assertTrue(node.hpBladeSshCommand.isConnected());
        // Connect already stored the enclosure UUID as the service tag.
        assertEquals("UUID-ENC-1", node.hpBladeSshCommand.getServiceTag());
    }

    @Test
    public void nodeSysInfo() throws Exception {
        NodeSysInfo info = (NodeSysInfo) call(node::getNodeSysInfo).value;
        assertEquals("HP Blade OA BladeSystem c3000 Enclosure", info.deviceModel);
        assertEquals("UUID-ENC-1", info.nodePlatformId);
        assertEquals("SN-ENC-1", info.assetTag);
        // The firmware field keeps only the token before the first space, as in the parser test
        // where "4.85 Mar 01 2019" gives "4.85".
        assertEquals("4.85", info.nodeFirmwareVer);
        assertEquals("https://" + node.hpBladeSshCommand.address, info.mngConsoleURL);
    }

    @Test
    public void nodeCapabilities() throws Exception {
        NodeCapabilities capabilities = (NodeCapabilities) call(node::getNodeCapabilities).value;
        assertEquals(EnumSet.allOf(NodeCapabilityType.class), capabilities.capabilities);
    }

    @Test
    public void nodesInGroupAreTheOccupiedBays() throws Exception {
        GroupedNode group = (GroupedNode) call(node::getNodesInGroup).value;
        // The chassis slot count is 3, yet only two blades come back. Blades are listed only for
        // the occupied bays, 1 and 3, each with a one-element slot array.
        assertEquals(3, group.enclosureBladeInfo.slotNumberinChassis);
        BladeInfo[] blades = group.enclosureBladeInfo.blades;
        assertEquals(2, blades.length);
        assertEquals("ilo-bay1", blades[0].slotName);
        assertEquals("192.0.2.21", blades[0].IPAddress);
        assertEquals("00:00:5e:00:53:01", blades[0].MACAddress);
        assertEquals("UUID-BAY-1", blades[0].serviceTag);
        assertEquals("SN-BAY-1", blades[0].serialNumber);
        assertArrayEquals(new Integer[] { 1 }, blades[0].slotNumber);
        assertArrayEquals(new Integer[] { 3 }, blades[1].slotNumber);
        assertEquals("ilo-bay3", blades[1].slotName);
    }

    @Test
    public void thermalMeasurement() throws Exception {
        ThermalMeasurementData thermal = (ThermalMeasurementData) call(node::getNodeThermalMeasurement).value;
        // The single reading is reported as both current and maximum.
        assertEquals(25, thermal.currentValue);
        assertEquals(25, thermal.maxValue);
    }

    @Test
    public void instantaneousPower() throws Exception {
        assertEquals(1875, ((InstantaneousPowerData) call(node::getNodeInstantaneousPowerData).value).data);
    }

    @Test
    public void thermalSamplingPeriods() throws Exception {
        SamplingPeriod[] periods = (SamplingPeriod[]) call(node::getAvailableThermalSamplingPeriods).value;
        assertEquals(1, periods[0].minVal);
        // Periods from 1 to 32767 are offered, and setting 60 must complete without error.
        assertEquals(32767, periods[0].maxVal);
        OaTestSupport.Result set = call(handler -> node.setThermalSamplingPeriod(handler, 60));
        assertNull(set.error);
    }

    @Test
    public void powerLimitSetGetRemove() throws Exception {
        // 3200 lies inside 1500-5000. It reads back unchanged, and after remove the limit reads
        // -1.
        assertNull(call(handler -> node.setNodePowerControlPolicy(handler, new ControlPolicy(3200))).error);
        assertEquals(3200, ((ControlPolicy) call(node::getNodePowerControlPolicy).value).getLimit());
        assertNull(call(node::removeNodePowerControlPolicy).error);
        assertEquals(-1, ((ControlPolicy) call(node::getNodePowerControlPolicy).value).getLimit());
    }

    @Test
    public void powerDrawRange() throws Exception {
        PowerDrawRange range = (PowerDrawRange) call(
                handler -> node.getNodePowerDrawRange(handler, StatisticsDomainId.ENTIRE_PLATFORM)).value;
        // These bounds match the range named in the OA's rejection of 9000 in
        // HpBladeErrorPathsTest.
        assertEquals(1500, range.minPowerDraw);
        assertEquals(5000, range.maxPowerDraw);
    }

    @Test
    public void healthOfEveryPart() throws Exception {
        EntityHealthData[] health = (EntityHealthData[]) call(node::getHealthData).value;
        // On the unmodified enclosure all six parts report NORMAL.
        assertEquals(6, health.length);
        for (EntityHealthData part : health) {
            assertEquals("NORMAL", part.getStatus());
        }
    }

    @Test
    public void disconnectForgetsTheNode() throws Exception {
        String address = node.hpBladeSshCommand.address;
        // After connect the manager finds the node by its address. Disconnect returns true and
        // removes that entry.
        assertSame(node, HpBladePluginMgmt.getInstance().findNodeMgmtInstanceByIP(address));
        assertEquals(true, call(node::disconnect).value);
        assertFalse(node.hpBladeSshCommand.isConnected());
        assertNull(HpBladePluginMgmt.getInstance().findNodeMgmtInstanceByIP(address));
    }

    @Test
    public void unsupportedCall() throws Exception {
        // Unsupported jobs report through the handler rather than throwing.
        assertTrue(call(node::getNodePowerOnOffState).error instanceof PluginUnsupportedOperationException);
    }
}
