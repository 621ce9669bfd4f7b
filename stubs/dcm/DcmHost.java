// Stand-in for the DCM host: it plays DCM's part and no more. It starts Apache Felix, which installs and starts
// the plug-in's bundle, takes PluginMgmt from the service registry, and runs the jobs named on its command line.
package dcm;

import com.intel.dcm.intf.plugin.GroupMgmt;
import com.intel.dcm.intf.plugin.NodeControl;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.EntityHealthData;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;

import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.concurrent.CountDownLatch;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

public class DcmHost {
    /** Usage: DcmHost BUNDLE_JAR NODE_FILE JOB[=VALUE]... */
    public static void main(String[] args) throws Exception {
        Framework framework = new FrameworkFactory().newFramework(Map.of(
                Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("dcm-felix").toString(),
                Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "com.intel.dcm.core,com.intel.dcm.intf.plugin,"
                        + "com.intel.dcm.intf.plugin.helpers,com.intel.dcm.intf.plugin.helpers.pluginexceptions,"
                        + "ni.ssh2lib"));
        framework.start();
        BundleContext context = framework.getBundleContext();
        Bundle plugin = context.installBundle(Paths.get(args[0]).toUri().toString());
        plugin.start();

        PluginMgmt pluginMgmt = (PluginMgmt) context.getService(context.getServiceReference(PluginMgmt.class.getName()));
        for (PropertyEx property : pluginMgmt.getPluginProperties()) {
            System.out.println("property: " + describe(property));
        }
        System.out.println("capabilities: " + describe(pluginMgmt.getPluginCapabilities()));

        Properties nodeProperties = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(args[1]))) {
            nodeProperties.load(reader);
        }
        NodeMgmt node = pluginMgmt.getNodeMgmtInstance(nodeProperties);
        for (int i = 2; i < args.length; i++) {
            String[] job = args[i].split("=", 2);
            Handler handler = new Handler();
            try {
                run(node, job[0], job.length > 1 ? Integer.parseInt(job[1]) : 0, handler);
                handler.done.await();
            } catch (Exception e) {
                handler.error = e;
            }
            System.out.println(args[i] + ": " + (handler.error != null
                    ? handler.error.getClass().getSimpleName() + ": " + handler.error.getMessage()
                    : handler.result == null ? "ok" : describe(handler.result)));
        }

        plugin.stop();
        framework.stop();
        framework.waitForStop(0);
    }

    private static void run(NodeMgmt node, String job, int value, NodeCommEventHandler handler) throws Exception {
        switch (job) {
        case "connect" -> node.connect(handler);
        case "getNodeSysInfo" -> node.getNodeSysInfo(handler);
        case "getNodeCapabilities" -> node.getNodeCapabilities(handler);
        case "getNodesInGroup" -> ((GroupMgmt) node).getNodesInGroup(handler);
        case "getNodeThermalMeasurement" -> ((NodeMonitoring) node).getNodeThermalMeasurement(handler);
        case "getNodeInstantaneousPowerData" -> ((NodeMonitoring) node).getNodeInstantaneousPowerData(handler);
        case "getAvailableThermalSamplingPeriods" -> ((NodeMonitoring) node).getAvailableThermalSamplingPeriods(handler);
        case "setThermalSamplingPeriod" -> ((NodeMonitoring) node).setThermalSamplingPeriod(handler, value);
        case "getHealthData" -> ((NodeMonitoring) node).getHealthData(handler);
        case "getNodePowerControlPolicy" -> ((NodeControl) node).getNodePowerControlPolicy(handler);
        case "setNodePowerControlPolicy" -> ((NodeControl) node).setNodePowerControlPolicy(handler, new ControlPolicy(value));
        case "removeNodePowerControlPolicy" -> ((NodeControl) node).removeNodePowerControlPolicy(handler);
        case "getNodePowerDrawRange" -> ((NodeControl) node).getNodePowerDrawRange(handler, StatisticsDomainId.ENTIRE_PLATFORM);
        case "getNodePowerOnOffState" -> ((NodeControl) node).getNodePowerOnOffState(handler);
        case "disconnect" -> node.disconnect(handler);
        default -> throw new IllegalArgumentException("unknown job " + job);
        }
    }

    /** A result's values: the public fields of DCM's data classes, arrays element by element. */
    private static String describe(Object value) throws IllegalAccessException {
        if (value instanceof Object[]) {
            StringJoiner elements = new StringJoiner(", ", "[", "]");
            for (Object element : (Object[]) value) {
                elements.add(describe(element));
            }
            return elements.toString();
        }
        if (value instanceof ControlPolicy) {
            return "limit " + ((ControlPolicy) value).getLimit() + " W";
        }
        if (value instanceof EntityHealthData) {
            EntityHealthData health = (EntityHealthData) value;
            return health.getComponent() + " " + health.getStatus() + " " + health.getDesc();
        }
        if (value == null || value instanceof Enum || !value.getClass().getName().startsWith("com.intel.dcm.")) {
            return String.valueOf(value);
        }
        StringJoiner fields = new StringJoiner(", ", "{", "}");
        for (Field field : value.getClass().getFields()) {
            fields.add(field.getName() + "=" + describe(field.get(value)));
        }
        return fields.toString();
    }

    private static class Handler implements NodeCommEventHandler {
        final CountDownLatch done = new CountDownLatch(1);
        Object result;
        Throwable error;

        @Override
        public void handleEvent(Object result, Throwable error) {
            this.result = result;
            this.error = error;
            done.countDown();
        }
    }
}
