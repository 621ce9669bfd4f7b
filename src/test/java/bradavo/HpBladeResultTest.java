/*
 * Tests the static text parsers of HpBladeResult on hand-written OA replies, with no server
 * involved, and the HpBladeNodeinfoListener that fills a BladeInfo from a SHOW SERVER INFO reply.
 * The parsers return "" when a key or its terminator is missing. getHealth returns null when no
 * status is found. The listener test runs the reply on a second thread while the test thread waits
 * on the parent listener's monitor, and checks that the wait ended by notification and not by
 * timeout.
 */
package bradavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.intel.dcm.intf.plugin.helpers.Component;
import com.intel.dcm.intf.plugin.helpers.EntityHealthData;

import java.io.IOException;
import java.util.List;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

import org.junit.Test;

/** The OA reply parsers on the edges they handle, and the blade info listener. */
public class HpBladeResultTest {
    /**
     * Shaped as the OA prints it: CRLF line ends, tab-indented fields, a nested
     * management-processor block and the trailing prompt.
     */
    private static final String SERVER_INFO = "SHOW SERVER INFO 4\r\n"
            + "Server Blade #4 Information:\r\n\tProduct Name: ProLiant BL460c\r\n\tSerial Number: SN4\r\n"
            + "\tUUID: UUID-4\r\n\r\n\tManagement Processor Information:\r\n\t\tType: iLO\r\n"
            + "\t\tName: ilo-4\r\n\t\tIP Address: 192.0.2.4\r\n\t\tMAC Address: 00:00:5e:00:53:04\r\n\r\nOA> ";

    @Test
    public void simpleValuesNeedTheirKeyAndTheirEnd() {
        // The value runs from after the key to the line end, without the leading space. A missing
        // key, or a value with no line end after it, gives "".
        assertEquals("ENC", HpBladeResult.getSimpleStringResult("Enclosure Name: ENC\r\n", "Enclosure Name:"));
        assertEquals("", HpBladeResult.getSimpleStringResult("Serial Number: SN\r\n", "UUID: "));
        assertEquals("", HpBladeResult.getSimpleStringResult("UUID: no-newline", "UUID: "));
        assertEquals("4.85", HpBladeResult.getSimpleStringResultEndbySpace("Firmware Ver. : 4.85 Mar 01 2019\r\n",
                "Firmware Ver. :"));
        // With no space after the value, the space-terminated variant also gives "".
        assertEquals("", HpBladeResult.getSimpleStringResultEndbySpace("Firmware Ver. :4.85", "Firmware Ver. :"));
        // Reads from the key up to the next dot: "range 1500-5000." gives "1500-5000".
        assertEquals("1500-5000", HpBladeResult.getSimpleStringResultEndbyDot(
                "The power limit must be within the range 1500-5000.\r\n", "range"));
        // Returns the whole line after the key's line, here "Invalid".
        assertEquals("Invalid", HpBladeResult.getSimpleStringResultEndbyNewLine("CMD\r\nInvalid\r\nOA> ", "CMD"));
        // Keys are matched in order. Because the first key is absent, the result is "" even though
        // "IP Address: " is present.
        assertEquals("", HpBladeResult.getSubStringResult("\t\tIP Address: 192.0.2.4\r\n",
                new String[] { "Management Processor Information:", "IP Address: " }));
        assertEquals("ilo-4", HpBladeResult.getSubStringResult("Name: ilo-4\r\n", new String[] { "Name: " }));
    }

    @Test
    public void bladeSlotsSkipAbsentBaysAndCountAll() {
        // Bay 2 is absent, a blank line and a two-digit bay 10 follow, then bay 11 comes after the
        // Totals line.
        String list = "SHOW SERVER LIST\r\nBay iLO Name\r\n--- -------\r\n  1 ilo-1 192.0.2.1 OK On Off\r\n"
                + "  2 [Absent]\r\n\r\n 10 ilo-10 192.0.2.10 OK On Off\r\nTotals: 2 server blades installed\r\n"
                + " 11 ilo-11\r\nOA> ";
        // Slots are the occupied bays before Totals, giving [1, 10]. The count, 3, covers bays 1,
        // 2 and 10, including the absent one but not bay 11.
        assertEquals(List.of(1, 10), HpBladeResult.getEnclosureBladeSlots(list));
        assertEquals(3, HpBladeResult.getBladeSlotsCount(list));
    }

    @Test
    public void temperaturesComeFromTheirOwnLine() {
        // Only the Ambient Zone line under the Temperature Information header is read, and
        // "26C/78F" gives "26".
        assertEquals("26", HpBladeResult.getBladeTemp("Temperature Information\r\n------\r\n"
                + "Ambient Zone                   : 26C/78F\r\nCPU Zone                       : 40C/104F\r\n"));
        // Without the header the Ambient Zone line is not used. A "--" reading gives "" as well.
        assertEquals("", HpBladeResult.getBladeTemp("Ambient Zone : 26C/78F\r\n"));
        assertEquals("", HpBladeResult.getBladeTemp("Temperature Information\r\nAmbient Zone : --\r\n"));
        // The Enclosure row's "22C/71F" gives "22", and "--" gives "".
        assertEquals("22", HpBladeResult.getEnclosureTemp("SHOW ENCLOSURE TEMP\r\nLocale  Temp\r\n"
                + "Enclosure           22C/71F OK\r\nOA> "));
        assertEquals("", HpBladeResult.getEnclosureTemp("Enclosure           --  OK\r\n"));
    }

    @Test
    public void healthIsNullWithoutStatusAndErrorNamesEachPart() {
        // A section with no health or status line yields null, not an entry.
        assertNull(HpBladeResult.getHealth("Interconnect Module #1 Status:\r\n\tNo status here\r\n",
                Component.IO_MODULE, true));
        EntityHealthData blades = HpBladeResult.getHealth("Blade #1 Status:\r\n\tPower: On\r\n\tHealth: Critical\r\n"
                + "\r\nBlade #2 Status:\r\n\tHealth: OK\r\n\r\nBlade #3 Status:\r\n\tHealth: Degraded\r\n\r\nOA> ",
                Component.BLADE, true);
        // Any non-OK blade makes the whole entry ERROR. Only the failing blades, 1 and 3, are
        // named, in reply order.
        assertEquals("ERROR", blades.getStatus());
        assertEquals("Blade #1 Status:Critical; Blade #3 Status:Degraded; ", blades.getDesc());
        // The enclosure's "Status : OK" form is parsed with the flag false. OK gives NORMAL with
        // an empty description.
        EntityHealthData enclosure = HpBladeResult.getHealth("Enclosure:\r\n\tStatus : OK\r\n", Component.SYSTEM, false);
        assertEquals("NORMAL", enclosure.getStatus());
        assertEquals("", enclosure.getDesc());
    }

    @Test
    public void nodeinfoListenerFillsBladeInfoAndWakesTheCaller() throws Exception {
        HpBladeNodeinfoListener listener = answer(SERVER_INFO, null);
        assertNull(listener.error);
        assertEquals("ilo-4", listener.info.slotName);
        assertEquals("192.0.2.4", listener.info.IPAddress);
        assertEquals("00:00:5e:00:53:04", listener.info.MACAddress);
        assertEquals("UUID-4", listener.info.serviceTag);

        // A null reply with an error in the context keeps that error and leaves the BladeInfo
        // fields null.
        HpBladeNodeinfoListener failed = answer(null, new IOException("channel closed"));
        assertEquals("channel closed", failed.error.getMessage());
        assertNull(failed.info.slotName);
    }

    /** Hands the listener a reply on another thread while this one waits on its parent, as its caller does. */
    private static HpBladeNodeinfoListener answer(String reply, Throwable error) throws InterruptedException {
        // The parent does nothing on responses; it serves only as the monitor the listener wakes.
        SSH2ResponseListener parent = (response, ctx) -> { };
        HpBladeNodeinfoListener listener = new HpBladeNodeinfoListener(parent);
        SSH2TransmitCtx ctx = new SSH2TransmitCtx();
        ctx.error = error;
        // The reply thread starts inside the synchronized block. A wake-up from the listener on
        // this monitor cannot run until wait releases it, so it cannot be missed.
        Thread replying = new Thread(() -> listener.onResponse(reply, ctx));
        long start = System.nanoTime();
        synchronized (parent) {
            replying.start();
            parent.wait(10000);
        }
        // The wait is capped at 10 s, so finishing in under 9 s shows the caller was woken rather
        // than timed out.
        assertTrue("the waiting caller was not woken", System.nanoTime() - start < 9_000_000_000L);
        // Joining ensures the listener has finished writing info and error before they are read.
        replying.join();
        return listener;
    }
}
