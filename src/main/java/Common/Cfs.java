package Common;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.prefs.Preferences;

/**
 * The older helper name: the program's folders and preferences, and calls that hand on to the C*
 * classes. Its static fields log nothing, since CLog takes its folder from here.
 */
public class Cfs {
	private static final String HOME = System.getProperty("user.home") + "/Umbrella/";
	public static final String DEFAULT_LOG_FOLDER = HOME + "Logs/";
	public static final String DEFAULT_DEBUG_FOLDER = HOME + "Debug/";
	public static final String DEFAULT_BARCODE_FOLDER = HOME + "Barcodes/";
	public static final String DEFAULT_DONE_FOLDER = HOME + "Done/";
	public static final String DEFAULT_PROCESSING_FOLDER = HOME + "Processing/";

	// the same node that CPrefs.startPref("/Umbrella") opens
	public static Preferences prefs = Preferences.userRoot().node("/Umbrella");

	public static void log(String msg) {
		CLog.log(msg);
	}

	public static void logStackTrace(Exception e) {
		CLog.logStackTrace(e);
	}

	public static RequestObject sendGetRequest(RequestObject ro) {
		return CNetwork.sendGetRequest(ro);
	}

	public static String parseXMLString(String rawxml, String field, int itemNum) {
		return CXml.parseXMLString(rawxml, field, itemNum);
	}

	public static void deleteFile(String filepath) {
		CFile.deleteFile(filepath);
	}

	public static String getSerialNumber() {
		return CKeys.getSerialNumber();
	}

	// a date and time stamp that can name a folder
	public static String getDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
	}

	public static boolean debugCard() {
		return prefs.getBoolean("debugcard", false);
	}

	public static void validKey(String code, String expires, int expiresTime) {
		prefs.put("licensevalid", "true");
		prefs.put("licensecode", code);
		prefs.put("licenseexpires", expires);
		prefs.put("licenseexpirestime", String.valueOf(expiresTime));
	}

	public static void invalidKey() {
		prefs.put("licensevalid", "false");
		prefs.put("licensecode", "Demo");
		prefs.put("licenseexpires", "Demo");
		prefs.put("licenseexpirestime", "0");
	}

	/**
	 * Returns a new image, large enough to hold the whole picture turned by any angle, on white.
	 */
	public static BufferedImage rotateImage(BufferedImage img, int degrees) {
		double radians = Math.toRadians(degrees);
		double sin = Math.abs(Math.sin(radians));
		double cos = Math.abs(Math.cos(radians));
		int width = (int) Math.round(img.getWidth() * cos + img.getHeight() * sin);
		int height = (int) Math.round(img.getWidth() * sin + img.getHeight() * cos);
		BufferedImage rotated = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = rotated.createGraphics();
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, width, height);
		g2d.rotate(radians, width / 2.0, height / 2.0);
		g2d.translate((width - img.getWidth()) / 2.0, (height - img.getHeight()) / 2.0);
		g2d.drawImage(img, 0, 0, null);
		g2d.dispose();
		return rotated;
	}

	/**
	 * Removes the sub-folders of folderPath that are left empty.
	 */
	public static void cleanFolders(String folderPath) {
		File[] folders = new File(folderPath).listFiles(File::isDirectory);
		if(folders != null) {
			for(File folder : folders) {
				cleanFolders(folder.getPath());
				if(folder.delete()) {
					log("Removed empty folder " + folder);
				}
			}
		}
	}

	// 1: drive letters, 2: /Volumes, 0: unknown
	public static int getOS() {
		if(System.getProperty("os.name").startsWith("Windows")) {
			return 1;
		}
		return new File("/Volumes").isDirectory() ? 2 : 0;
	}

	public static void ejectDrive(String drive) {
		String output;
		if(getOS() == 1) {
			output = CKeys.exec("powershell", "-Command", "(New-Object -comObject Shell.Application)"
					+ ".Namespace(17).ParseName('" + drive.substring(0, 2) + "').InvokeVerb('Eject')");
		} else {
			output = CKeys.exec("diskutil", "eject", drive);
		}
		log("Eject " + drive + ": " + output.trim());
	}
}
