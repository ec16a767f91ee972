/*
 * Fetches license details for this machine's serial number with an HTTP GET. It marks the key
 * invalid when the XML reply's termination field is "true", and otherwise stores the license
 * serial, expiry text and expiry time. done then refreshes the key display on the event thread,
 * whatever the outcome.
 */
package Umbrella;

import Common.Cfs;
import Common.RequestObject;

import javax.swing.SwingWorker;

public class KeyWorker extends SwingWorker<Void, Void> {
    @Override protected void done() {
        MainWindow.updateKey();
    }
    @Override protected Void doInBackground() throws Exception {
        // Get the serial number
        String sn = Cfs.getSerialNumber();
        
        // Send the request
        RequestObject sro = new RequestObject();
        sro.url = "http://keys.example/keys/getkey/?keypw=YOUR_KEY_PASSWORD&apptype=umbrella&serno=" + sn;
        RequestObject rro = Cfs.sendGetRequest(sro);
        int statusCode = rro.statusCode;
        String response = rro.response;
        
        // Get status code and key!
        if(statusCode == 200) {
            // Any status other than 200 skips both branches, leaving the license state as it was.
            String termination = Cfs.parseXMLString(response, "termination", 0);
            if(termination.equalsIgnoreCase("true")) {
                Cfs.invalidKey();
            } else {
                String licenseCode = Cfs.parseXMLString(response, "kserno", 0);
                String expires = Cfs.parseXMLString(response, "dspexp", 0);
                // parseInt throws on a non-numeric exptime. That exception ends doInBackground
                // before validKey is called; SwingWorker keeps it for get(), and done still runs.
                int expiresTime = Integer.parseInt(Cfs.parseXMLString(response, "exptime", 0));
                Cfs.log("License Code: " + licenseCode);
                Cfs.log("Expires: " + expires);
                Cfs.log("Expire Time: " + expiresTime);
                Cfs.validKey(licenseCode,expires, expiresTime);
            }
        }
        return null;
    }
}
