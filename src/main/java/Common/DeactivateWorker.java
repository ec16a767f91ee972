/*
 * Runs the key deactivation request on a background thread, then refreshes the key and status
 * display when it finishes. doInBackground sends the device serial number to the key service and
 * stores the license fields from the reply in CPrefs. It also sets the status text, which done,
 * running on the Swing event thread after the background work completes, passes to AboutDialog.
 */
package Common;

import Umbrella.AboutDialog;
import Umbrella.MainWindow;

import javax.swing.SwingWorker;

public class DeactivateWorker extends SwingWorker<Void, Void> {

	/**
	 * Status text for the dialog. It stays empty when the reply status is not 200.
	 */
	String dspstatus = "";

	@Override
	protected void done() {
		CLog.log("Finished getting key...");
		MainWindow.updateKey(); // refresh UI
		AboutDialog.setStatus();
		AboutDialog.updateStatus(dspstatus);
	}

	@Override
	protected Void doInBackground() throws Exception {
		CLog.passiveLog("Starting background thread to dactivate key");
		String sn = CKeys.getSerialNumber();
		RequestObject sro = new RequestObject();
		sro.url = "https://keys.example/keys/deletekey/?keypw=YOUR_KEY_PASSWORD&apptype=umbrella&serno=" + sn;
		
		RequestObject rro = CNetwork.sendGetRequest(sro);
		int statusCode = rro.statusCode;
		String response = rro.response;
		// Non-200 replies change no preferences and leave the status empty.
		if (statusCode == 200) {
			String termination = CXml.parseXMLString(response, "termination",
					0);
			if (termination.equalsIgnoreCase("true")) {
				invalidKey();
				dspstatus = "Key Deactivated";
			} else {
				// get and write key
				String licenseCode = CXml.parseXMLString(response, "kserno", 0);
				String expires = CXml.parseXMLString(response, "dspexp", 0);
				String expiresTime = CXml.parseXMLString(response, "exptime", 0);
				CLog.log("License Code received");
				CLog.log("Expires: " + expires);
				CLog.log("Expire Time: " + expiresTime);
				validKey(licenseCode, expires, expiresTime);
				// A reply without termination "true" means the key is still active, so the
				// returned license fields are stored again and an error status is shown.
				dspstatus = "Error deactivating key.  Please try again.";
			}
		}
		return null;
	}

	/**
	 * Resets the stored license to the demo state, with an expiry time of 0.
	 */
	private static void invalidKey() {
		CPrefs.setStringPref("licensevalid", "false");
		CPrefs.setStringPref("licensecode", "Demo");
		CPrefs.setStringPref("licenseexpires", "Demo");
		CPrefs.setStringPref("licenseexpirestime", "0");
	}

	private static void validKey(String code, String expires,
			String expiresTime) {
		CPrefs.setStringPref("licensevalid", "true");
		CPrefs.setStringPref("licensecode", code);
		CPrefs.setStringPref("licenseexpires", expires);
		CPrefs.setStringPref("licenseexpirestime", expiresTime);
	}
}
