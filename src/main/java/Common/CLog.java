/*
 * Appends timestamped messages to one text file per day under a configurable folder. log also
 * prints to standard output, passiveLog writes only to the file, and logStackTrace uses both.
 * Every path ends in writeToLog, which opens and closes the file for each message.
 */
package Common;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.swing.DefaultListModel;

public class CLog {
	/**
	 * Concatenated directly with the file name, so without a trailing separator the date becomes
	 * part of the file name.
	 */
	public static String log_folder = Cfs.DEFAULT_LOG_FOLDER;
	public static DefaultListModel recentLog = new DefaultListModel();
	
	public static void setLogFolder(String folderPath) {
		CLog.log_folder = folderPath;
	}
	
	public static void log(String msg) {
		writeToLog(msg);
		System.out.println(msg);
	}
	
	public static void passiveLog(String msg) {
		writeToLog(msg);
	}
	
	public static void logStackTrace(Exception e) {
		log(e.toString());
		// The exception text goes to both console and file, but the frames go only to the file,
		// one per line, because Arrays.toString separates them with commas.
		String toLog = Arrays.toString(e.getStackTrace());
		passiveLog("Stack Trace: " + toLog.replace(",", "\n"));
	}
	
	
	
	public static void writeToLog(String msg) {
		try {
			String fileDateString = logFileDateString();
			String dateString = logTime();
			
            String filePath = log_folder+fileDateString+" log.txt";
            
            File destFile = new File(filePath);
			destFile.getParentFile().mkdirs();
			
            FileWriter fstream = new FileWriter(filePath, true); //true tells to append data.
            
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(dateString+": "+msg+"\r\n");
            out.close();
            fstream.close();
           
		}
		catch(IOException ex) {
			// Write failures are printed to standard output and are not rethrown.
			System.out.println(Arrays.toString(ex.getStackTrace()));
		}
		
	}
	
	public static String logTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date date = new Date();
		String dateString = sdf.format(date);
		return dateString;
	}
	
	public static String logFileDateString() {
		SimpleDateFormat fileSDF = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		String fileDateString = fileSDF.format(date);
		return fileDateString;
	}

	
	

}
