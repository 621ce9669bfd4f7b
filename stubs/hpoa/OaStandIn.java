// Stand-in for an HP BladeSystem Onboard Administrator (OA) device: an SSH server on loopback whose shell
// answers the OA CLI commands the plug-in sends (../shared/oa-cli.md), every value from an enclosure file.
package hpoa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/**
 * Each SSH session gets its own Shell thread, which splits input into lines at CR, LF or CRLF,
 * echoes each line and appends the reply that reply builds from the enclosure properties, then the
 * prompt. The power limit is the only state that changes, and it is shared by all sessions: SET
 * POWER LIMIT commands write it and SHOW POWER reads it under the object's lock. start must be
 * called before a client can connect, and main loads the properties and then blocks its thread for
 * good.
 */
public class OaStandIn {
    private static final String END = "\r\n";

    private final Properties enclosure;
    private final SshServer server = SshServer.setUpDefaultServer();
    /** The power limit in Watts DC that SET POWER LIMIT keeps, or null when not set. */
    private Integer powerLimit;

    public OaStandIn(Properties enclosure) {
        this.enclosure = enclosure;
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) ->
                user.equals(value("user")) && password.equals(value("password")));
        server.setShellFactory(channel -> new Shell());
    }

    /** Usage: OaStandIn ENCLOSURE_FILE PORT */
    public static void main(String[] args) throws Exception {
        Properties enclosure = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(args[0]))) {
            enclosure.load(reader);
        }
        int port = new OaStandIn(enclosure).start(Integer.parseInt(args[1]));
        System.out.println("OA stand-in listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port);
        Thread.currentThread().join();
    }

    /** Listens on loopback on port (0: any free one) and returns the port taken. */
    public int start(int port) throws IOException {
        server.setHost(InetAddress.getLoopbackAddress().getHostAddress());
        server.setPort(port);
        server.start();
        return server.getPort();
    }

    public void stop() throws IOException {
        server.stop(true);
    }

    private String value(String key) {
        return enclosure.getProperty(key);
    }

    /** A section per module: its title, numbered from 1, and its status from the comma-separated statuses. */
    private static void moduleStatus(StringBuilder r, String title, String statuses) {
        String[] status = statuses.split(",");
        for (int i = 0; i < status.length; i++) {
            r.append(i > 0 ? END : "").append(title + " #" + (i + 1) + " Status:" + END)
             .append("\tStatus: " + status[i] + END);
        }
    }

    private boolean occupied(int bay) {
        return value("bay." + bay + ".product") != null;
    }

    /** The reply to one command line, after its echo: its lines, then a blank line. */
    private String reply(String cmd) {
        StringBuilder r = new StringBuilder();
        int bays = Integer.parseInt(value("bays"));
        switch (cmd) {
        case "SHOW ENCLOSURE INFO":
            r.append("Enclosure Information:" + END)
             .append("\tEnclosure Name: " + value("enclosure.name") + END)
             .append("\tEnclosure Type: " + value("enclosure.type") + END)
             .append("\tSerial Number: " + value("enclosure.serial") + END);
            if (value("enclosure.uuid") != null) {
                r.append("\tUUID: " + value("enclosure.uuid") + END);
            }
            break;
        case "SHOW OA INFO":
            r.append("Firmware Ver. : " + value("oa.firmware") + " " + value("oa.firmware.date") + END);
            break;
        case "SHOW NETWORK":
            r.append("Web (HTTP/HTTPS): " + (Boolean.parseBoolean(value("web.enabled")) ? "Enabled" : "Disabled") + END);
            break;
        case "SHOW SERVER LIST":
            r.append("Bay iLO Name        iLO IP Address  Status   Power   UID" + END)
             .append("--- --------------- --------------- -------- ------- ---" + END);
            int installed = 0;
            for (int bay = 1; bay <= bays; bay++) {
                if (occupied(bay)) {
                    installed++;
                    // Power and UID are fixed at On and Off for every occupied bay, and the totals
                    // line counts every installed blade as powered on, unlike a real OA, which
                    // reports each blade's actual power and UID state.
                    r.append(String.format("%3d %-15s %-15s %-8s %-7s %s", bay, value("bay." + bay + ".ilo.name"),
                            value("bay." + bay + ".ilo.ip"), value("bay." + bay + ".health"), "On", "Off") + END);
                } else {
                    r.append(String.format("%3d [Absent]", bay) + END);
                }
            }
            r.append("Totals: " + installed + " server blades installed, " + installed + " powered on." + END);
            break;
        case "SHOW POWER":
            synchronized (this) {
                r.append("Set Power Limit: " + (powerLimit == null ? "Not Set" : powerLimit + " Watts DC") + END);
            }
            r.append("Power Capacity: " + value("power.max") + " Watts DC" + END)
             .append("Present Power: " + value("power.present") + " Watts AC" + END);
            break;
        case "SET POWER LIMIT OFF":
            synchronized (this) {
                powerLimit = null;
            }
            r.append("Set Power Limit: Not Set" + END);
            break;
        case "SHOW ENCLOSURE TEMP":
            int celsius = Integer.parseInt(value("temperature"));
            r.append("Locale              Temp    Status" + END)
             .append("------------------- ------- --------" + END)
             .append(String.format("%-19s %-7s %s", "Enclosure", celsius + "C/" + Math.round(celsius * 9 / 5.0 + 32) + "F",
                     value("status.enclosure")) + END);
            break;
        case "SHOW ENCLOSURE STATUS":
            r.append("Enclosure:" + END + "\tStatus: " + value("status.enclosure") + END + END)
             .append("Power Subsystem:" + END + "\tStatus: " + value("status.power") + END + END)
             .append("Cooling Subsystem:" + END + "\tStatus: " + value("status.cooling") + END);
            break;
        case "SHOW OA STATUS ALL":
            moduleStatus(r, "Onboard Administrator", value("oa.modules"));
            break;
        case "SHOW SERVER STATUS ALL":
            for (int bay = 1; bay <= bays; bay++) {
                if (occupied(bay)) {
                    // Power is likewise fixed at On here, whatever state a real blade would
                    // report.
                    r.append(r.length() > 0 ? END : "").append("Blade #" + bay + " Status:" + END)
                     .append("\tPower: On" + END + "\tHealth: " + value("bay." + bay + ".health") + END);
                }
            }
            break;
        case "SHOW INTERCONNECT STATUS ALL":
            moduleStatus(r, "Interconnect Module", value("interconnect.modules"));
            break;
        default:
            if (cmd.startsWith("SHOW SERVER INFO ") && cmd.substring(17).matches("\\d+")
                    && occupied(Integer.parseInt(cmd.substring(17)))) {
                String bay = "bay." + cmd.substring(17) + ".";
                r.append("Server Blade #" + cmd.substring(17) + " Information:" + END)
                 .append("\tType: Server Blade" + END)
                 .append("\tProduct Name: " + value(bay + "product") + END)
                 .append("\tSerial Number: " + value(bay + "serial") + END)
                 .append("\tUUID: " + value(bay + "uuid") + END + END)
                 .append("\tManagement Processor Information:" + END)
                 .append("\t\tType: iLO" + END)
                 .append("\t\tName: " + value(bay + "ilo.name") + END)
                 .append("\t\tIP Address: " + value(bay + "ilo.ip") + END)
                 .append("\t\tMAC Address: " + value(bay + "ilo.mac") + END);
            } else if (cmd.startsWith("SET POWER LIMIT ") && cmd.substring(16).matches("\\d+")) {
                int limit = Integer.parseInt(cmd.substring(16));
                int min = Integer.parseInt(value("power.min"));
                int max = Integer.parseInt(value("power.max"));
                if (limit < min || limit > max) {
                    r.append("The power limit must be within the range " + min + "-" + max + "." + END);
                } else {
                    synchronized (this) {
                        powerLimit = limit;
                    }
                    r.append("Set Power Limit: " + limit + " Watts DC" + END);
                }
            } else {
                r.append("Invalid command or argument: " + cmd + END);
            }
        }
        return r.append(END).toString();
    }

    /** The OA's interactive shell: banner, prompt, then per command line its echo, its reply and the prompt. */
    private class Shell implements Command, Runnable {
        private InputStream in;
        private OutputStream out;
        private ExitCallback exitCallback;

        @Override
        public void setInputStream(InputStream in) {
            this.in = in;
        }

        @Override
        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void setErrorStream(OutputStream err) {
        }

        @Override
        public void setExitCallback(ExitCallback exitCallback) {
            this.exitCallback = exitCallback;
        }

        @Override
        public void start(ChannelSession channel, Environment env) {
            new Thread(this, "oa-shell").start();
        }

        @Override
        public void destroy(ChannelSession channel) throws IOException {
            in.close();
        }

        @Override
        public void run() {
            String prompt = value("oa.name") + "> ";
            try {
                print(END + "Onboard Administrator stand-in of enclosure " + value("enclosure.name") + END + END + prompt);
                StringBuilder line = new StringBuilder();
                int previous = -1;
                for (int c = in.read(); c >= 0; previous = c, c = in.read()) {
                    if (c == '\n' && previous == '\r') {
                        continue;
                    }
                    if (c == '\r' || c == '\n') {
                        String cmd = line.toString().trim();
                        print(line + END + (cmd.isEmpty() ? "" : reply(cmd)) + prompt);
                        line.setLength(0);
                    } else {
                        line.append((char) c);
                    }
                }
            } catch (IOException e) {
                // the channel was closed
            } finally {
                exitCallback.onExit(0);
            }
        }

        private void print(String text) throws IOException {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }
}
