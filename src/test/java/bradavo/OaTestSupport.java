package bradavo;

import static org.junit.Assert.assertTrue;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import hpoa.OaStandIn;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test support: OA stand-ins on free loopback ports, plug-in nodes pointed at them, and job results. */
class OaTestSupport {
    private static final List<OaStandIn> started = new ArrayList<>();

    interface Job {
        void run(NodeCommEventHandler handler) throws Exception;
    }

    /** What a node's handler was given. */
    static class Result implements NodeCommEventHandler {
        private final CountDownLatch done = new CountDownLatch(1);
        Object value;
        Throwable error;

        @Override
        public void handleEvent(Object result, Throwable error) {
            // Both fields are set before countDown, so a caller returning from await sees them.
            this.value = result;
            this.error = error;
            done.countDown();
        }
    }

    /** The test enclosure file. */
    static Properties enclosure() throws IOException {
        Properties enclosure = new Properties();
        try (InputStream in = OaTestSupport.class.getResourceAsStream("/enclosure.properties")) {
            enclosure.load(in);
        }
        return enclosure;
    }

    /** Starts an OA stand-in for the enclosure and returns its port. */
    static synchronized int startOa(Properties enclosure) throws IOException {
        OaStandIn oa = new OaStandIn(enclosure);
        started.add(oa);
        return oa.start(0);
    }

    static synchronized void stopAll() throws IOException {
        for (OaStandIn oa : started) {
            oa.stop();
        }
        started.clear();
    }

    /** Node properties for the OA stand-in on port, with the test enclosure's login; extra are key, value pairs. */
    static Properties nodeProperties(int port, String... extra) throws IOException {
        Properties enclosure = enclosure();
        Properties properties = new Properties();
        properties.setProperty("SSH_ADDRESS", InetAddress.getLoopbackAddress().getHostAddress());
        properties.setProperty("SSH_PORT", String.valueOf(port));
        properties.setProperty("SSH_USER", enclosure.getProperty("user"));
        properties.setProperty("SSH_PASSWORD", enclosure.getProperty("password"));
        // Extra arguments come in key, value pairs, and they override the SSH settings above. An
        // odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extra.length; i += 2) {
            properties.setProperty(extra[i], extra[i + 1]);
        }
        return properties;
    }

    /** A node made as DCM makes it. */
    static HpBladePluginImpl node(int port, String... extra) throws Exception {
        return (HpBladePluginImpl) HpBladePluginMgmt.getInstance().getNodeMgmtInstance(nodeProperties(port, extra));
    }

    /** Runs a job and waits for its handler. */
    static Result call(Job job) throws Exception {
        Result result = new Result();
        job.run(result);
        // A job that never calls its handler fails the test after 30 s instead of hanging. A job
        // that throws passes its exception out before any wait.
        assertTrue("the handler was not called", result.done.await(30, TimeUnit.SECONDS));
        return result;
    }
}
