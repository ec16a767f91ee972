/*
 * Runs the whole card path through a real main window. BeforeClass clears the preferences and the
 * Umbrella home folder, so each run starts in demo mode with empty folders. The tests then hand a
 * temporary folder to setUpFileList as the card and poll the output folders. A separate test gives
 * the barcode decoder a tilted barcode.
 */
package Umbrella;

import static org.junit.Assert.*;

import Common.Cfs;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.oned.Code128Writer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A card goes through the main window as the program joins it: listed, copied into the processing
 * folder, then sorted by the image processor, in demo mode.
 */
public class CardTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startMainWindow() throws Exception {
        Cfs.prefs.clear();
        FileUtils.deleteDirectory(new File(System.getProperty("user.home"), "Umbrella"));
        SwingUtilities.invokeAndWait(Umbrella::start);
    }

    @Test
    public void cardIsCopiedThenSortedByBarcode() throws Exception {
        File card = tmp.newFolder("CARD");
        // Times a minute in the past and a second apart fix the order p1, p2, p3, then the hidden
        // .p4.
        long t = System.currentTimeMillis() - 60000;
        Photos.write(new File(card, "p1.jpg"), null, t);
        Photos.write(new File(card, "DCIM/p2.JPG"), "ORDER-42", t + 1000);
        Photos.write(new File(card, "DCIM/p3.jpg"), null, t + 2000);
        Photos.write(new File(card, ".p4.jpg"), null, t + 3000);
        FileUtils.write(new File(card, "notes.txt"), "x", "UTF-8");

        SwingUtilities.invokeAndWait(() -> Umbrella.mw.setUpFileList(card.getPath()));
        File done = new File(Cfs.DEFAULT_DONE_FOLDER);
        File processing = new File(Cfs.DEFAULT_PROCESSING_FOLDER);
        // Waits up to 150 seconds for the processor to empty the processing folder and leave two
        // photos in the done folder.
        assertTrue(Photos.waitFor(150, () -> done.list() != null && done.list().length == 2
                && processing.list().length == 0));

        String[] sorted = done.list();
        Arrays.sort(sorted);
        // p1 comes before any barcode and is marked UNKNOWN. p2 holds ORDER-42 and goes to the
        // barcode folder, and p3, taken after it, gets its code. The hidden .p4 and notes.txt
        // never appear.
        assertArrayEquals(new String[] {"ORDER-42_p3.jpg", "UNKNOWN_p1.jpg"}, sorted);
        assertArrayEquals(new String[] {"ORDER-42_p2.JPG"}, new File(Cfs.DEFAULT_BARCODE_FOLDER).list());
        assertFalse(MainWindow.loading);
    }

    @Test
    public void cardWithoutPhotosSaysSo() throws Exception {
        File card = tmp.newFolder("EMPTY");
        FileUtils.write(new File(card, "notes.txt"), "x", "UTF-8");
        SwingUtilities.invokeAndWait(() -> Umbrella.mw.setUpFileList(card.getPath()));
        // With no JPG on the card, the result text shows on the copy bar and loading is cleared,
        // as after a copy.
        assertTrue(Photos.waitFor(10, () -> "No images found on the card.".equals(Umbrella.mw.copyProgress.getString())));
        assertFalse(MainWindow.loading);
    }

    @Test
    public void decoderRetriesAnImageOfCustomType() throws Exception {
        // gray with alpha reads back as a custom type; the tilted bars only read once turned back
        ComponentColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
        BufferedImage img = new BufferedImage(cm, cm.createCompatibleWritableRaster(400, 300), false, null);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 400, 300);
        // Turning the graphics by -12 degrees about the centre (200,150) tilts everything drawn
        // afterwards.
        g.rotate(Math.toRadians(-12), 200, 150);
        // A 300 by 30 barcode placed at (50,135) is centred on (200,150), the point of the turn.
        g.drawImage(MatrixToImageWriter.toBufferedImage(new Code128Writer().encode("ORDER-42", BarcodeFormat.CODE_128, 300, 30)), 50, 135, null);
        File file = tmp.newFile("tilted.png");
        ImageIO.write(img, "png", file);
        assertEquals("ORDER-42", Decoder.getCode(file.getPath()));
    }
}
