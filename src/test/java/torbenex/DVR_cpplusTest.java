/*
 * Tests DVR_cpplus in two ways. One test runs a full pass against the DVR server on port 81 and
 * checks health_db.dvr_health. The other runs its black-frame check on hand-made pictures, which
 * Bajaj_dvr.image2textCPP must judge the same way. The pass test relies on main returning while
 * polling goes on, so it waits for last_communication of both sites.
 */
package torbenex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class DVR_cpplusTest {

	@Test
	void passWritesDiskCamerasAndRecordingToRemoteDatabase() throws Exception {
		Harness.sql("esurv", "DELETE FROM sites");
		Harness.sql("health_db", "DELETE FROM dvr_health");
		String[][] sites = {{"127.0.0.2", "cpplus"}, {"127.0.0.3", "dahuva"}};
		for (String[] site : sites) {
			Harness.site(site[0], Harness.PASSWORD, site[1]);
			Harness.sql("health_db", "INSERT INTO dvr_health (ip) VALUES (?)", site[0]);
		}
		Process devices = Harness.startDevices(81, List.of(
				"127.0.0.2 admin " + Harness.PASSWORD + " error 953869 512000 " + Harness.FIRST_RECORDING + " video black video",
				"127.0.0.3 admin " + Harness.PASSWORD + " none 0 0 2019-06-01T08:00:00 video video video"));
		try {
			System.setProperty("local.db", Harness.url("esurv"));
			System.setProperty("remote.db", Harness.url("health_db"));
			DVR_cpplus.main(new String[0]);
			// Polls every 200 ms for up to 180 s until both sites have been reached.
			Harness.await(180, () -> Harness.health("health_db", "127.0.0.2").get("last_communication") != null
					&& Harness.health("health_db", "127.0.0.3").get("last_communication") != null);
			Map<String, String> row = Harness.health("health_db", "127.0.0.2");
			assertEquals("1", row.get("status"));
			assertEquals("0", row.get("login_status"));
			assertEquals("Error", row.get("hdd"));
			assertEquals("working", row.get("cam1"));
			// An all-black frame, not only a NO VIDEO banner, counts as not working.
			assertEquals("not working", row.get("cam2"));
			assertEquals("working", row.get("cam3"));
			assertEquals(Harness.FIRST_RECORDING.toLocalDate().toString(), row.get("recording_from"));
			assertEquals("Not Exist", Harness.health("health_db", "127.0.0.3").get("hdd"));
		} finally {
			Harness.stop(devices);
		}
	}

	@Test
	void blackFrameCheckLooksOnlyInsideTheMargins() throws Exception {
		// Non-black pixels only in the 15-pixel top and bottom and 10-pixel side margins.
		BufferedImage margins = new BufferedImage(60, 50, BufferedImage.TYPE_INT_RGB);
		// For a 60 by 50 frame the inside is x 10 to 49 and y 15 to 34. (5,25) and (55,25) lie in
		// the side margins, and (30,10) and (30,40) lie in the top and bottom ones. The frame
		// therefore still counts as black, which both checks report as 1.
		margins.setRGB(5, 25, 0xFFFFFF);
		margins.setRGB(55, 25, 0xFFFFFF);
		margins.setRGB(30, 10, 0xFFFFFF);
		margins.setRGB(30, 40, 0xFFFFFF);
		assertEquals(1, DVR_cpplus.image2text(png(margins, "margins.png")));
		assertEquals(1, Bajaj_dvr.image2textCPP("margins.png"));
		// Black but for one pixel inside the margins.
		BufferedImage inside = new BufferedImage(60, 50, BufferedImage.TYPE_INT_RGB);
		// (49,34) is the last inside pixel on both axes and 0x000001 the faintest non-black
		// colour, so the 0 shows that the check reaches the inner edge and notices any non-zero
		// value.
		inside.setRGB(49, 34, 0x000001);
		assertEquals(0, DVR_cpplus.image2text(png(inside, "inside.png")));
		assertEquals(0, Bajaj_dvr.image2textCPP("inside.png"));
	}

	private static String png(BufferedImage image, String file) throws Exception {
		ImageIO.write(image, "png", new File(file));
		return file;
	}
}
