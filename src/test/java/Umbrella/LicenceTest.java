/*
 * Each test starts a local HTTP server on a port the system picks. The server answers every
 * request with termination true, and its port is set as http.proxyPort. Each test also clears the
 * preferences and opens an About dialog on the event dispatch thread. Results are read from the
 * preferences and from the dialog's static message label.
 */
package Umbrella;

import static org.junit.Assert.*;

import Common.CPrefs;
import Common.Cfs;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The licence check against a key server that refuses, reached as the program's HTTP proxy on this
 * machine, and without one.
 */
public class LicenceTest {
    HttpServer keyServer;
    AboutDialog about;

    @Before
    public void refusingKeyServer() throws Exception {
        keyServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        keyServer.createContext("/", exchange -> {
            byte[] answer = "<key><termination>true</termination></key>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        keyServer.start();
        System.setProperty("http.proxyPort", String.valueOf(keyServer.getAddress().getPort()));
        CPrefs.startPref("/Umbrella");
        Cfs.prefs.clear();
        SwingUtilities.invokeAndWait(() -> about = new AboutDialog());
    }

    @After
    public void stop() {
        keyServer.stop(0);
    }

    @Test
    public void startCheckRefusedIsDemo() throws Exception {
        Cfs.prefs.put("licensecode", "OLD");
        KeyWorker keyWorker = new KeyWorker();
        keyWorker.execute();
        // get waits for the worker, so the preferences are final when checked: the refused check
        // turns OLD into Demo and licensevalid into false.
        keyWorker.get();
        assertEquals("Demo", Cfs.prefs.get("licensecode", ""));
        assertFalse(Cfs.prefs.getBoolean("licensevalid", true));
    }

    @Test
    public void activateRefusedThenWithoutServer() throws Exception {
        about.code.setText("ABCD-1234");
        SwingUtilities.invokeAndWait(() -> about.activate.doClick());
        // The refusal shows Invalid License Code!, and with the server stopped the next try shows
        // Error getting License! Both leave the Demo code, and licensevalid is kept as the string
        // false.
        assertTrue(Photos.waitFor(10, () -> "Invalid License Code!".equals(AboutDialog.message.getText())));
        assertEquals("Demo", CPrefs.getStringPref("licensecode"));

        keyServer.stop(0);
        SwingUtilities.invokeAndWait(() -> about.activate.doClick());
        assertTrue(Photos.waitFor(10, () -> "Error getting License!".equals(AboutDialog.message.getText())));
        assertEquals("Demo", CPrefs.getStringPref("licensecode"));
        assertEquals("false", CPrefs.getStringPref("licensevalid"));
    }

    @Test
    public void deactivateWithoutAnswerKeepsTheKey() throws Exception {
        Cfs.prefs.put("licensecode", "KEEP");
        SwingUtilities.invokeAndWait(() -> about.deactivate.doClick());
        // Deactivation ends with an empty message and the stored code unchanged.
        assertTrue(Photos.waitFor(10, () -> "".equals(AboutDialog.message.getText())));
        assertEquals("KEEP", CPrefs.getStringPref("licensecode"));
    }
}
