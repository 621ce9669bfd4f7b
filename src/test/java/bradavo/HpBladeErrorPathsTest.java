/*
 * Drives HpBladePluginImpl through its refusals and failures, each test starting its own local OA
 * server(s) through OaTestSupport. Most jobs report errors asynchronously: call runs a job with a
 * Result handler, waits for the callback and exposes value or error. A few checks fail
 * synchronously instead, such as an empty address or a null handler, and those are asserted with
 * assertThrows on the job itself. Servers are started inside each test, so the @After hook stops
 * them all.
 */
package bradavo;

import static bradavo.OaTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.EntityHealthData;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/** The rules and error paths the jobs rest on, against the OA stand-in. */
public class HpBladeErrorPathsTest {
    /**
     * Each test starts its own servers, so all of them are stopped and the list is cleared after
     * every test; the next test then starts from none.
     */
    @After
    public void stopOa() throws Exception {
        OaTestSupport.stopAll();
    }

    /**
     * Starts a server for the given enclosure properties, builds a node the way the plug-in
     * manager does, and insists the connect callback delivered true. A broken connect therefore
     * fails here, not in the later assertions.
     */
    private static HpBladePluginImpl connectedNode(Properties enclosure) throws Exception {
        HpBladePluginImpl node = OaTestSupport.node(OaTestSupport.startOa(enclosure));
        // value is an Object, so the boxed true is compared by equals with what the handler
        // received.
        assertEquals(true, call(node::connect).value);
        return node;
    }

    @Test
    public void connectFailures() throws Exception {
        // One server serves four nodes that differ only in the properties passed to
        // OaTestSupport.node.
        int port = OaTestSupport.startOa(OaTestSupport.enclosure());
        // A wrong password must come back through the handler as PluginOperationFailedException,
        // and the SSH command must not be left connected.
        HpBladePluginImpl wrongPassword = OaTestSupport.node(port, "SSH_PASSWORD", "wrong");
        assertTrue(call(wrongPassword::connect).error instanceof PluginOperationFailedException);
        assertFalse(wrongPassword.hpBladeSshCommand.isConnected());

        // With AUTHENTICATE_ENTITY set, connect checks the server's host key, which this server's
        // key fails. The handler error carries the validation message.
        HpBladePluginImpl authenticating = OaTestSupport.node(port, "AUTHENTICATE_ENTITY", "True");
        Throwable unknownHostKey = call(authenticating::connect).error;
        assertTrue(unknownHostKey instanceof PluginOperationFailedException);
        // The actual message is passed as the assertion text, so a mismatch shows what was
        // received.
        assertTrue(unknownHostKey.getMessage(), unknownHostKey.getMessage().contains("Server key did not validate"));
        assertFalse(authenticating.hpBladeSshCommand.isConnected());

        // An empty SSH_ADDRESS makes connect throw PluginInitializationException itself, so the
        // job is invoked directly rather than through call.
        HpBladePluginImpl noAddress = OaTestSupport.node(port, "SSH_ADDRESS", "");
        assertThrows(PluginInitializationException.class, () -> noAddress.connect(new OaTestSupport.Result()));

        // A second connect on a live node is reported as an error with this exact message, while
        // the existing connection stays up.
        HpBladePluginImpl node = OaTestSupport.node(port);
        call(node::connect);
        assertEquals("node is already in connect state", call(node::connect).error.getMessage());
        assertTrue(node.hpBladeSshCommand.isConnected());
        // Disconnecting drops the node from the manager's lookup by address, as HpBladeJobsTest
        // checks.
        call(node::disconnect);
    }

    @Test
    public void connectRefusesAnEnclosureWithoutUuid() throws Exception {
        Properties enclosure = OaTestSupport.enclosure();
        // Without enclosure.uuid the server's reply lacks the UUID connect looks for. Connect then
        // refuses the enclosure and leaves no SSH connection open.
        enclosure.remove("enclosure.uuid");
        HpBladePluginImpl node = OaTestSupport.node(OaTestSupport.startOa(enclosure));
        Throwable error = call(node::connect).error;
        assertTrue(error instanceof PluginOperationFailedException);
        assertEquals("not a HP Blade OA enclosure", error.getMessage());
        assertFalse(node.hpBladeSshCommand.isConnected());
    }

    @Test
    public void jobsNeedAConnectionAndAHandler() throws Exception {
        // The node is never connected and nothing listens on port 1. Every job here is expected to
        // fail on the missing connection.
        HpBladePluginImpl node = OaTestSupport.node(1);
        // Jobs that take more than a handler are wrapped in lambdas that fix the extra argument,
        // so every entry fits Job's single-handler shape.
        List<OaTestSupport.Job> jobs = List.of(node::getNodeSysInfo, node::getNodesInGroup,
                node::getNodeThermalMeasurement, node::getNodeInstantaneousPowerData,
                node::getAvailableThermalSamplingPeriods, node::getNodePowerControlPolicy,
                handler -> node.setNodePowerControlPolicy(handler, new ControlPolicy(2000)),
                node::removeNodePowerControlPolicy,
                handler -> node.getNodePowerDrawRange(handler, StatisticsDomainId.ENTIRE_PLATFORM),
                node::getHealthData);
        // Every job must report through its handler, not throw: a PluginCommunicationException
        // with exactly this message.
        for (OaTestSupport.Job job : jobs) {
            Throwable error = call(job).error;
            assertTrue(error instanceof PluginCommunicationException);
            assertEquals("Connection is still not established!", error.getMessage());
        }

        // With a null handler each of these throws PluginIllegalArgumentException at once. This
        // includes getNodePowerOnOffState, which otherwise reports unsupported, so the handler
        // check comes first.
        List<OaTestSupport.Job> needHandler = List.of(node::connect, node::disconnect, node::getNodeSysInfo,
                node::getNodeCapabilities, node::getAvailableThermalSamplingPeriods,
                handler -> node.setThermalSamplingPeriod(handler, 1), node::getNodePowerOnOffState);
        for (OaTestSupport.Job job : needHandler) {
            // run is called directly with null, because call would supply a handler.
            assertThrows(PluginIllegalArgumentException.class, () -> job.run(null));
        }
    }

    @Test
    public void powerLimitOutsideTheRangeAndOtherDomains() throws Exception {
        HpBladePluginImpl node = connectedNode(OaTestSupport.enclosure());
        // 9000 is above the 1500-5000 range, so the OA's rejection text reaches the handler inside
        // a PluginOperationFailedException. The limit read back afterwards is -1, the value
        // returned when no limit is set, so the failed set stored nothing.
        Throwable error = call(handler -> node.setNodePowerControlPolicy(handler, new ControlPolicy(9000))).error;
        assertTrue(error instanceof PluginOperationFailedException);
        assertTrue(error.getMessage(), error.getMessage().contains("The power limit must be within the range 1500-5000."));
        assertEquals(-1, ((ControlPolicy) call(node::getNodePowerControlPolicy).value).getLimit());

        // A null domain is reported through the handler as unsupported rather than thrown.
        assertTrue(call(handler -> node.getNodePowerDrawRange(handler, null)).error
                instanceof PluginUnsupportedOperationException);
        call(node::disconnect);
    }

    @Test
    public void healthNamesEachFailedPart() throws Exception {
        Properties enclosure = OaTestSupport.enclosure();
        // Bay 3 is marked Degraded and the second of the two OA modules Failed; the other parts
        // stay healthy.
        enclosure.setProperty("bay.3.health", "Degraded");
        enclosure.setProperty("oa.modules", "OK,Failed");
        HpBladePluginImpl node = connectedNode(enclosure);
        Map<String, EntityHealthData> health = new HashMap<>();
        // Parts are keyed by component name, so a component returned twice would keep only its
        // last entry.
        for (EntityHealthData part : (EntityHealthData[]) call(node::getHealthData).value) {
            health.put(part.getComponent(), part);
        }
        assertEquals("NORMAL", health.get("SYSTEM").getStatus());
        assertEquals("NORMAL", health.get("IO_MODULE").getStatus());
        assertEquals("ERROR", health.get("BLADE").getStatus());
        // Descriptions read "<part> #<n> Status:<health>; " with a trailing separator. The second
        // entry of oa.modules becomes Onboard Administrator #2.
        assertEquals("Blade #3 Status:Degraded; ", health.get("BLADE").getDesc());
        assertEquals("ERROR", health.get("MANAGEMENT_MODULE").getStatus());
        assertEquals("Onboard Administrator #2 Status:Failed; ", health.get("MANAGEMENT_MODULE").getDesc());
        call(node::disconnect);
    }
}
