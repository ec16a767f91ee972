/*
 * Starts the main window once, with unplugged on and temporary save and hot folders, all set
 * before start so the window begins with them. Each test then changes one setting around its
 * action and checks where the photos end up.
 */
package Umbrella;

import static org.junit.Assert.*;

import Common.Cfs;

import java.io.File;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each setting of the Settings menu changes what its reader does, in demo mode.
 */
public class SettingsTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static File save;
    static File hot;

    @BeforeClass
    public static void startWithHotFolder() throws Exception {
        Cfs.prefs.clear();
        FileUtils.deleteDirectory(new File(System.getProperty("user.home"), "Umbrella"));
        save = tmp.newFolder("save");
        hot = tmp.newFolder("hot");
        Cfs.prefs.put("savepath", save.getPath());
        Cfs.prefs.put("hotfolder", hot.getPath());
        Cfs.prefs.putBoolean("unplugged", true);
        SwingUtilities.invokeAndWait(Umbrella::start);
    }

    @Test
    public void unpluggedTakesTheHotFolderAndDisableScanMovesUnread() throws Exception {
        Cfs.prefs.putBoolean("disablescan", true);
        Photos.write(new File(hot, "batch/q.jpg"), "HOT-1", System.currentTimeMillis());
        // With scanning off, the photo reaches the save folder under its own name and leaves the
        // hot folder, and no barcode copy is made.
        assertTrue(Photos.waitFor(60, () -> new File(save, "q.jpg").exists()));
        assertFalse(new File(hot, "batch/q.jpg").exists());
        assertFalse(new File(Cfs.DEFAULT_BARCODE_FOLDER, "HOT-1_q.jpg").exists());
        Cfs.prefs.putBoolean("disablescan", false);
    }

    @Test
    public void reverseScanTakesNewestFirst() throws Exception {
        File folder = tmp.newFolder("reverse");
        long t = System.currentTimeMillis() - 60000;
        Photos.write(new File(folder, "code.jpg"), "REV-7", t);
        Photos.write(new File(folder, "after.jpg"), null, t + 1000);
        Cfs.prefs.putBoolean("reversescan", true);
        // processFolder runs on the test thread, so its results are there when it returns. With
        // newest first, after.jpg comes before code.jpg and so is marked UNKNOWN.
        new ImageProcessor().processFolder(folder.getPath());
        Cfs.prefs.putBoolean("reversescan", false);
        assertTrue(new File(save, "UNKNOWN_after.jpg").exists());
        assertTrue(new File(Cfs.DEFAULT_BARCODE_FOLDER, "REV-7_code.jpg").exists());
    }

    @Test
    public void debugCardCopiesTheWholeCard() throws Exception {
        File card = tmp.newFolder("card");
        FileUtils.write(new File(card, "DCIM/notes.txt"), "x", "UTF-8");
        Cfs.prefs.putBoolean("debugcard", true);
        FileWorker fileWorker = new FileWorker();
        fileWorker.setRootDir(card.getPath());
        // doInBackground runs the worker on the test thread. With debugcard on, the whole card,
        // text file included, is copied into one new folder under the debug folder.
        fileWorker.doInBackground();
        File[] copies = new File(Cfs.DEFAULT_DEBUG_FOLDER).listFiles();
        assertEquals(1, copies.length);
        assertTrue(new File(copies[0], "DCIM/notes.txt").exists());
    }
}
