package torbenex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** In a JVM of its own, where no OCR has run before, so that a read past the picture shows. */
class OcrRegionTest {

    @Test
    void pictureSmallerThanTheRegionIsRead() throws Exception {
        Harness.linkTessdata();
        // A 352 by 288 picture, as a sub stream sends: the region reaches past it.
        ImageIO.write(new BufferedImage(352, 288, BufferedImage.TYPE_INT_RGB), "jpg", new File("cif.jpg"));
        assertEquals(0, Bajaj_dvr.image2text("cif.jpg"));
        assertEquals(0, Torbenex.image2text("cif.jpg"));
        assertEquals(0, dvrtest.image2text("cif.jpg"));
    }
}
