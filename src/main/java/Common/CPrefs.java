package Common;

import java.util.prefs.Preferences;

public class CPrefs {
	// Prefs must be started first with startPref
	private static String PREF_LOC = "/Preferences/";
	private static Preferences prefs;
	
	public static void startPref(String prefloc) {
		PREF_LOC = prefloc;
		prefs = Preferences.userRoot().node(PREF_LOC);
	}
	
	// get a string pref
	public static String getStringPref(String pref) {
		return prefs.get(pref, "Not Set!");
	}
	
	// sets a string pref
	public static void setStringPref(String pref, String value) {
		prefs.put(pref, value);
	}

}
