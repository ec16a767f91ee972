package Common;

public class CKeys {

	/**
	 * This machine's serial number, asked of the system: on Windows from wmic, elsewhere from OS
	 * X's system_profiler. Returns "" where it can't be had.
	 */
	public static String getSerialNumber() {
		boolean windows = Cfs.getOS() == 1;
		String output = windows ? exec("wmic", "bios", "get", "serialnumber")
				: exec("system_profiler", "SPHardwareDataType");
		for(String line : output.split("\\r?\\n")) {
			line = line.trim();
			if(windows && !line.isEmpty() && !line.equalsIgnoreCase("SerialNumber")) {
				return line;
			}
			if(!windows && line.startsWith("Serial Number")) {
				return line.substring(line.indexOf(':') + 1).trim();
			}
		}
		return "";
	}

	/**
	 * Runs a command and returns what it printed, or "" if it could not be run.
	 */
	static String exec(String... command) {
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			String output = CFile.convertStreamToString(process.getInputStream());
			process.waitFor();
			return output;
		} catch(Exception e) {
			CLog.log("Could not run " + command[0] + ": " + e.toString());
			return "";
		}
	}
}
