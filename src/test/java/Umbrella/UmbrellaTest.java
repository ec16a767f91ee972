/*
 * Without a stored version, main shows the terms and no window. Agree stores 2.1.4 and opens one,
 * and a second main skips the dialog and builds a new window.
 */
package Umbrella;

import static org.junit.Assert.*;

import Common.CPrefs;
import Common.Cfs;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class UmbrellaTest {

    @Test
    public void termsOfUseFirstThenMainWindow() throws Exception {
        Cfs.prefs.clear();
        Umbrella.main(new String[0]);
        assertNotNull(Umbrella.tou);
        assertNull(Umbrella.mw);

        SwingUtilities.invokeAndWait(() -> Umbrella.tou.agree.doClick());
        assertEquals("2.1.4", CPrefs.getStringPref("termsofuse"));
        MainWindow first = Umbrella.mw;
        assertNotNull(first);

        // a later start goes straight to the main window
        Umbrella.tou = null;
        Umbrella.main(new String[0]);
        assertNull(Umbrella.tou);
        assertNotSame(first, Umbrella.mw);
    }
}
