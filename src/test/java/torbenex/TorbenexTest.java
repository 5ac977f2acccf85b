/*
 * Runs Torbenex against twenty wrong-password Hikvision sites and one healthy site, set up once
 * for the class and written into health_db. @Order makes the first-pass check run before the retry
 * check, which relies on that pass being done. The OCR test has no @Order and so, under JUnit's
 * default order value, runs after both. The device process is kept in a static field and stopped
 * after all tests.
 */
package torbenex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TorbenexTest {

    static Process devices;

    @BeforeAll
    static void start() throws Exception {
        devices = Harness.hikvisionSites("health_db");
        System.setProperty("local.db", Harness.url("esurv"));
        System.setProperty("remote.db", Harness.url("health_db"));
        // main returns while its passes go on; the ordered tests then wait on the rows.
        Torbenex.main(new String[0]);
    }

    @AfterAll
    static void stop() throws Exception {
        Harness.stop(devices);
    }

    @Test
    @Order(1)
    void firstPassWritesHealthToRemoteDatabase() throws Exception {
        Harness.assertHikvisionPass("health_db");
    }

    @Test
    @Order(2)
    void passAfterFullOneRechecksOnlyFailingSites() throws Exception {
        Harness.assertRetriesOnlyFailing("health_db");
    }

    @Test
    void ocrFindsNoVideoBanner() throws Exception {
        // Channel 201 maps to camera 2, whose frame carries the NO VIDEO banner, so the result is
        // 1; channel 101 is camera 1 with a plain scene, so it is 0.
        assertEquals(1, Torbenex.image2text(snapshot(201)));
        assertEquals(0, Torbenex.image2text(snapshot(101)));
    }

    private static String snapshot(int channel) throws Exception {
        URLConnection con = new URL("http://" + Harness.HEALTHY + ":81/ISAPI/Streaming/channels/" + channel + "/picture").openConnection();
        // The device server turns away any request that lacks these Basic credentials.
        con.setRequestProperty("Authorization", "Basic " + Base64.encodeBase64String(("admin:" + Harness.PASSWORD).getBytes()));
        String file = "ocr-" + channel + ".jpg";
        try (InputStream in = con.getInputStream()) {
            Files.copy(in, Paths.get(file), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }
}
