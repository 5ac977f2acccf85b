/*
 * Runs Bajaj_dvr end to end against the local MariaDB and the DVR server that Harness starts on
 * port 80. The test fills esurv.bajajdvronline and comsarmi_dvr_bajaj.dvr_health with three
 * devices, sets the two database URLs as system properties and calls main. It then polls
 * dvr_health, since main returns while its passes go on. It checks what an ISAPI device and a CGI
 * device get written, that a row with status N stays untouched, and that repeated passes leave at
 * most one handle on bjjdvr.txt.
 */
package torbenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class Bajaj_dvrTest {

    @Test
    void passWritesOneCameraForIsapiAndCgiDevices() throws Exception {
        // Both tables are emptied first so that rows left by other tests are neither polled nor
        // read back.
        Harness.sql("esurv", "DELETE FROM bajajdvronline");
        Harness.sql("comsarmi_dvr_bajaj", "DELETE FROM dvr_health");
        // Each row is ip, dvrname and status; the third row, with status N, is there to show that
        // non-live rows get no write.
        String[][] rows = {{"127.0.0.2", "hikvision", "Y"}, {"127.0.0.3", "cpplus", "Y"}, {"127.0.0.4", "hikvision", "N"}};
        for (String[] row : rows) {
            Harness.sql("esurv", "INSERT INTO bajajdvronline (ipaddress,atmid,username,password,dvrname,status) VALUES (?,?,?,?,?,?)",
                    row[0], "ATM" + row[0], "admin", Harness.PASSWORD, row[1], row[2]);
            Harness.sql("comsarmi_dvr_bajaj", "INSERT INTO dvr_health (ip) VALUES (?)", row[0]);
        }
        // The part after the ip is user, password, disk, capacity, free space and first recording;
        // each device line then appends its three camera states.
        String device = " admin " + Harness.PASSWORD + " ok 953869 512000 " + Harness.FIRST_RECORDING;
        Process devices = Harness.startDevices(80, List.of(
                "127.0.0.2" + device + " novideo video video",
                "127.0.0.3" + device + " video video video",
                "127.0.0.4" + device + " video video video"));
        try {
            System.setProperty("local.db", Harness.url("esurv"));
            System.setProperty("remote.db", Harness.url("comsarmi_dvr_bajaj"));
            // main returns while the polling keeps running, which is why everything after it waits
            // on database rows.
            Bajaj_dvr.main(new String[0]);
            Harness.await(180, () -> Harness.health("comsarmi_dvr_bajaj", "127.0.0.3").get("last_communication") != null);

            Map<String, String> isapi = Harness.health("comsarmi_dvr_bajaj", "127.0.0.2");
            assertEquals("ok", isapi.get("hdd"));
            assertEquals("953869", isapi.get("capacity"));
            assertEquals("512000", isapi.get("freespace"));
            assertEquals("not working", isapi.get("cam1"));
            assertEquals("", isapi.get("cam2"));
            assertEquals("", isapi.get("cam3"));
            // FIRST_RECORDING prints without seconds, ending in T08:00, so adding :00Z gives the
            // T08:00:00Z form that the ISAPI search answers with.
            assertEquals(Harness.FIRST_RECORDING + ":00Z", isapi.get("recording_from"));

            Map<String, String> cgi = Harness.health("comsarmi_dvr_bajaj", "127.0.0.3");
            assertEquals("OK", cgi.get("hdd"));
            // The CGI row gets fixed values: OK for the disk, capacity 0 and empty free space, not
            // the 953869 and 512000 the device was given.
            assertEquals("0", cgi.get("capacity"));
            assertEquals("", cgi.get("freespace"));
            assertEquals("working", cgi.get("cam1"));
            assertEquals("", cgi.get("cam2"));
            // For a CGI device only the yyyy-MM-dd part of the first recording is stored.
            assertEquals(Harness.FIRST_RECORDING.toLocalDate().toString(), cgi.get("recording_from"));

            assertNull(Harness.health("comsarmi_dvr_bajaj", "127.0.0.4").get("cdate"));

            // Two more passes leave no reader of bjjdvr.txt open, at most the current device's file.
            for (int pass = 0; pass < 2; pass++) {
                // Clearing cdate and then waiting until both live rows have it again proves that
                // one more whole pass ran.
                Harness.sql("comsarmi_dvr_bajaj", "UPDATE dvr_health SET cdate=NULL");
                Harness.await(60, () -> Harness.health("comsarmi_dvr_bajaj", "127.0.0.2").get("cdate") != null
                        && Harness.health("comsarmi_dvr_bajaj", "127.0.0.3").get("cdate") != null);
            }
            assertTrue(openFiles("bjjdvr.txt") <= 1);
        } finally {
            Harness.stop(devices);
        }
    }

    private static long openFiles(String name) throws Exception {
        // /proc/self/fd holds one symbolic link per descriptor open in this JVM; this exists on
        // Linux only.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    // Path.endsWith(String) compares whole trailing name elements, so only links
                    // whose file name is exactly bjjdvr.txt count.
                    return Files.readSymbolicLink(fd).endsWith(name);
                } catch (Exception e) {
                    // A descriptor can close between the listing and the read of its link; such
                    // entries are not counted.
                    return false;
                }
            }).count();
        }
    }
}
