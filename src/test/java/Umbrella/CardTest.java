package Umbrella;

import static org.junit.Assert.*;

import Common.Cfs;

import java.io.File;
import java.util.Arrays;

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
        long t = System.currentTimeMillis() - 60000;
        Photos.write(new File(card, "p1.jpg"), null, t);
        Photos.write(new File(card, "DCIM/p2.JPG"), "ORDER-42", t + 1000);
        Photos.write(new File(card, "DCIM/p3.jpg"), null, t + 2000);
        Photos.write(new File(card, ".p4.jpg"), null, t + 3000);
        FileUtils.write(new File(card, "notes.txt"), "x", "UTF-8");

        SwingUtilities.invokeAndWait(() -> Umbrella.mw.setUpFileList(card.getPath()));
        File done = new File(Cfs.DEFAULT_DONE_FOLDER);
        File processing = new File(Cfs.DEFAULT_PROCESSING_FOLDER);
        assertTrue(Photos.waitFor(150, () -> done.list() != null && done.list().length == 2
                && processing.list().length == 0));

        String[] sorted = done.list();
        Arrays.sort(sorted);
        assertArrayEquals(new String[] {"ORDER-42_p3.jpg", "UNKNOWN_p1.jpg"}, sorted);
        assertArrayEquals(new String[] {"ORDER-42_p2.JPG"}, new File(Cfs.DEFAULT_BARCODE_FOLDER).list());
        assertFalse(MainWindow.loading);
    }

    @Test
    public void cardWithoutPhotosSaysSo() throws Exception {
        File card = tmp.newFolder("EMPTY");
        FileUtils.write(new File(card, "notes.txt"), "x", "UTF-8");
        SwingUtilities.invokeAndWait(() -> Umbrella.mw.setUpFileList(card.getPath()));
        assertTrue(Photos.waitFor(10, () -> "No images found on the card.".equals(Umbrella.mw.copyProgress.getString())));
        assertFalse(MainWindow.loading);
    }
}
