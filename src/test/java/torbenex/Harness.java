package torbenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What the end-to-end tests share. They run in target/run, as the README's start does: the
 * tessdata links, the DVR stand-in from stubs/ and the local MariaDB with the user .ci/run makes.
 */
final class Harness {

    static final String PASSWORD = "admin12345";
    static final String HEALTHY = "127.0.0.2";
    // A first recording inside the 100-day window the recording searches ask for.
    static final LocalDateTime FIRST_RECORDING = LocalDate.now().minusDays(30).atTime(8, 0);

    private Harness() {
    }

    static String url(String database) {
        return "jdbc:mysql://127.0.0.1/" + database + "?user=dvr&password=dvr";
    }

    /** Links the tessdata folders the programs name and starts the DVR stand-in on port. */
    static Process startDevices(int port, List<String> devices) throws Exception {
        linkTessdata();
        Path file = Files.write(Paths.get("devices-" + port + ".txt"), devices);
        Process stub = new ProcessBuilder("java", "../../stubs/DvrStub.java", file.toString(), String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("stub-" + port + ".log")).start();
        await(60, () -> {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                assertTrue(stub.isAlive(), "the DVR stand-in ended, see target/run/stub-" + port + ".log");
                return false;
            }
        });
        return stub;
    }

    static void linkTessdata() throws Exception {
        for (String name : new String[] {".\\tessdata", "D:\\IT\\dist\\disty\\tessdata"}) {
            if (!Files.exists(Paths.get(name), LinkOption.NOFOLLOW_LINKS)) {
                Files.createSymbolicLink(Paths.get(name), Paths.get("/usr/share/tesseract-ocr/5/tessdata"));
            }
        }
    }

    static void stop(Process stub) throws InterruptedException {
        stub.destroy();
        stub.waitFor();
    }

    static void sql(String database, String sql, String... params) throws Exception {
        try (Connection con = DriverManager.getConnection(url(database));
                PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }

    /** The dvr_health row of ip, by column name. */
    static Map<String, String> health(String database, String ip) throws Exception {
        try (Connection con = DriverManager.getConnection(url(database));
                PreparedStatement ps = con.prepareStatement("SELECT * FROM dvr_health WHERE ip=?")) {
            ps.setString(1, ip);
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next(), "no dvr_health row for " + ip);
            Map<String, String> row = new HashMap<>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                row.put(rs.getMetaData().getColumnName(i), rs.getString(i));
            }
            return row;
        }
    }

    static void await(int seconds, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("not done within " + seconds + " s");
            }
            Thread.sleep(200);
        }
    }

    /** A live row of esurv.sites for ip, user admin. */
    static void site(String ip, String password, String dvrname) throws Exception {
        sql("esurv", "INSERT INTO sites (dvrip,atmid,username,password,dvrname,live) VALUES (?,?,?,?,?,?)",
                ip, "ATM" + ip, "admin", password, dvrname, "Y");
    }

    static List<String> failingIps() {
        List<String> ips = new ArrayList<>();
        for (int i = 10; i < 30; i++) {
            ips.add("127.0.0." + i);
        }
        return ips;
    }

    /**
     * Hikvision sites in esurv.sites, in this order: twenty whose rows have a wrong password, then
     * the healthy one, with cameras video / novideo / video; and their dvr_health rows in database.
     * Returns the stand-in that serves them on port 81.
     */
    static Process hikvisionSites(String database) throws Exception {
        sql("esurv", "DELETE FROM sites");
        sql(database, "DELETE FROM dvr_health");
        List<String> devices = new ArrayList<>();
        for (String ip : failingIps()) {
            devices.add(ip + " admin " + PASSWORD + " ok 953869 512000 " + FIRST_RECORDING + " video video video");
            site(ip, "wrong", "hikvision");
            sql(database, "INSERT INTO dvr_health (ip,hdd,cam1) VALUES (?,?,?)", ip, "old", "old");
        }
        devices.add(HEALTHY + " admin " + PASSWORD + " ok 953869 512000 " + FIRST_RECORDING + " video novideo video");
        site(HEALTHY, PASSWORD, "hikvision");
        sql(database, "INSERT INTO dvr_health (ip) VALUES (?)", HEALTHY);
        return startDevices(81, devices);
    }

    /** Waits for the first full pass, which ends with the healthy site, and checks what it wrote. */
    static void assertHikvisionPass(String database) throws Exception {
        await(180, () -> health(database, HEALTHY).get("last_communication") != null);
        Map<String, String> row = health(database, HEALTHY);
        assertEquals("1", row.get("status"));
        assertEquals("0", row.get("login_status"));
        assertEquals("ok", row.get("hdd"));
        assertEquals("953869", row.get("capacity"));
        assertEquals("512000", row.get("freespace"));
        assertEquals("working", row.get("cam1"));
        assertEquals("not working", row.get("cam2"));
        assertEquals("working", row.get("cam3"));
        assertTrue(row.get("latency").matches("\\d+ms"), row.get("latency"));
        assertEquals(FIRST_RECORDING + ":00Z", row.get("recording_from"));

        Map<String, String> failing = health(database, failingIps().get(0));
        assertEquals("1", failing.get("status"));
        assertEquals("1", failing.get("login_status"));
        assertEquals("old", failing.get("hdd"));
        assertEquals("old", failing.get("cam1"));
        assertNull(failing.get("latency"));
        assertNull(failing.get("last_communication"));
    }

    /**
     * After the full pass, the next passes re-check only the twenty failing sites: their cdate is
     * written twice more while the healthy site's stays cleared.
     */
    static void assertRetriesOnlyFailing(String database) throws Exception {
        sql(database, "UPDATE dvr_health SET cdate=NULL");
        for (int pass = 0; pass < 2; pass++) {
            await(120, () -> {
                for (String ip : failingIps()) {
                    if (health(database, ip).get("cdate") == null) {
                        return false;
                    }
                }
                return true;
            });
            sql(database, "UPDATE dvr_health SET cdate=NULL WHERE ip<>?", HEALTHY);
        }
        assertNull(health(database, HEALTHY).get("cdate"));
    }
}
