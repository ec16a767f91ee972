package Common;

import Umbrella.AboutDialog;
import Umbrella.MainWindow;

import javax.swing.SwingWorker;

public class ActivateWorker extends SwingWorker<Void, Void> {
	
	private String dspstatus = "";
	
	
	@Override
	protected void done() {
		CLog.log("Finished getting key...");
		MainWindow.updateKey();
		AboutDialog.setStatus();
		AboutDialog.updateStatus(dspstatus);
	}

	@Override
	protected Void doInBackground() throws Exception {
		CLog.passiveLog("Starting background thread to deactivate key");
		
		// Get the license code
		String lc = CPrefs.getStringPref("licensecode");
		
		// Get the serial number
		String sn = CKeys.getSerialNumber();
		RequestObject sro = new RequestObject();
		sro.url = "http://keys.vendor.example/keys/getkey/?keypw=KEY_PASSWORD&apptype=umbrella&kserno="+lc+"&serno="+sn;
		
		// send a GET request, interpret the return, and then store it
		RequestObject rro = CNetwork.sendGetRequest(sro);
		int statusCode = rro.statusCode;
		String response = rro.response;
		if(statusCode == 200) {
			// parse the XML string for the termination node
			String termination = CXml.parseXMLString(response, "termination", 0);
			if(termination.equalsIgnoreCase("true")) {
				// invalid key
				invalidKey();
				dspstatus = "Invalid License Code!";
				
			}
			else {
				// at this point we have a key
				// set valid to true
				String licenseCode = CXml.parseXMLString(response, "kserno", 0);
				String expires = CXml.parseXMLString(response, "dspexp", 0);
				String expiresTime = CXml.parseXMLString(response, "exptime", 0);
				CLog.log("License Code received");
				CLog.log("Expires: "+expires);
				CLog.log("Expire Time: "+expiresTime);
				
				validKey(licenseCode, expires, expiresTime);
				dspstatus = "Key Activated!";
			}
			
		}
		else {
			// there was an error, show it in the UI
			invalidKey();
			dspstatus = "Error getting License!";
		}
		
		return null;
	}
	
	private static void invalidKey() {
		CPrefs.setStringPref("licensevalid", "false");
		CPrefs.setStringPref("licensecode", "Demo");
		CPrefs.setStringPref("licenseexpires", "Demo");
		CPrefs.setStringPref("licenseexpirestime", "0");
	}
	private static void validKey(String code, String expires, String expiresTime) {
		CPrefs.setStringPref("licensevalid", "true");
		CPrefs.setStringPref("licensecode", code);
		CPrefs.setStringPref("licenseexpires", expires);
		CPrefs.setStringPref("licenseexpirestime", expiresTime);
	}


}
