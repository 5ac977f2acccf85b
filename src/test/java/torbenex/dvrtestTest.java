/*
 * Runs dvrtest against the same Hikvision sites as TorbenexTest, but with only local.db set, so
 * the health rows are read back from esurv.dvr_health. The ordered tests first check the full pass
 * and then check that later passes re-check only the failing sites.
 */
package torbenex;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class dvrtestTest {

    static Process devices;

    @BeforeAll
    static void start() throws Exception {
        devices = Harness.hikvisionSites("esurv");
        System.setProperty("local.db", Harness.url("esurv"));
        dvrtest.main(new String[0]);
    }

    @AfterAll
    static void stop() throws Exception {
        Harness.stop(devices);
    }

    @Test
    @Order(1)
    void firstPassWritesHealthToLocalDatabase() throws Exception {
        Harness.assertHikvisionPass("esurv");
    }

    @Test
    @Order(2)
    void passAfterFullOneRechecksOnlyFailingSites() throws Exception {
        Harness.assertRetriesOnlyFailing("esurv");
    }
}
