/*
 * Static file-system helpers: listing a folder's direct children into Swing list models, deleting,
 * copying and moving plain files, time formatting, and small number and string utilities. The
 * folder-wide operations skip subdirectories and names starting with a dot. moveFile and
 * moveFolderContents build on copyFile, so they share its success rule. Most failures are logged
 * through CLog rather than thrown.
 */
package Common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Scanner;
import java.util.TimeZone;

import javax.swing.DefaultListModel;

public class CFile {
	
	/**
	 * The "\\A" delimiter matches only the start of input, so next() returns the whole stream as
	 * one token. An empty stream gives "" because hasNext() is false. The stream is not closed
	 * here.
	 */
	public static String convertStreamToString(InputStream is) {
	    Scanner s = new Scanner(is).useDelimiter("\\A");
	    return s.hasNext() ?  s.next() : ""; 
	} 
	
	public static DefaultListModel loadProducts(String dirpath) {
		// create a list model of the files
		DefaultListModel filepaths = new DefaultListModel();
		
		// read all the files from the directory
		File basedir = new File(dirpath);
		// listFiles returns null when the path is not a readable directory, which leaves the
		// returned model empty.
		File[] files = basedir.listFiles();
		if(files != null) {
			// cycle each file
			for(File file : files) {
				if(file.isDirectory()) {
					// this is a product directory
					// validate the product, and add it to the list
					File productdir = new File(file.getAbsolutePath());
					File[] productparts = productdir.listFiles();
					if(productparts != null) {
						// check for teplate.xml
						for(File productpart : productparts) {
							// The name is compared case-insensitively. The break stops at the
							// first match, so each product directory is added once, and only
							// immediate subdirectories are examined.
							if(productpart.getName().equalsIgnoreCase("teplate.xml")) {
								// this is a product
								filepaths.addElement(productdir.getAbsolutePath());
								break;
							}
						}
					}
				}
			}
		}
		
		return filepaths;
		
	}
	
	public static DefaultListModel getFolderContents(String dirpath) {
		// create a list model of the files
		DefaultListModel filepaths = new DefaultListModel();
		
		// read all the files from the directory
		File basedir = new File(dirpath);
		File[] files = basedir.listFiles();
		if(files != null) {
			// cycle all the files
			for(File file : files) {
				// Not recursive: only regular files directly in the folder, minus dot-named ones,
				// are added as absolute paths.
				if(file.isFile() && ! file.getName().startsWith(".")) {
					filepaths.addElement(file.getAbsolutePath());
				}
			}
		}
		
		return filepaths;
		
	}
	
	public static void deleteFolderContents(String dirpath) {
		// read all the files from the directory
		File basedir = new File(dirpath);
		File[] files = basedir.listFiles();
		if(files != null) {
			// cycle all the files
			for(File file : files) {
				if(file.isFile() && ! file.getName().startsWith(".")) {
					// delete the file
					file.delete();
				}
			}
		}
	}
	
	public static void deleteFile(String dirpath) {
		File file = new File(dirpath);
		if(file.isFile()) {
			file.delete();
		}
		else {
			// error
			CLog.log("Error deleting file: "+dirpath);
		}
	}
	
	public static void copyFolderContents(String fromPath, String toPath) {
		// read all the files from the directory
		File basedir = new File(fromPath);
		File[] files = basedir.listFiles();
		if(files != null) {
			// cycle all the files
			for(File file : files) {
				if(file.isFile() && ! file.getName().startsWith(".")) {
					// Each file keeps its name under toPath, joined with "/". copyFile creates
					// toPath if needed, and its result is ignored here.
					copyFile(file.getAbsolutePath(), toPath+"/"+file.getName());
				}
			}
		}
	}
	
	public static String currentDateFolder() {
		String dformat = "yyyyMMdd";
		Date date = new Date();
		DateFormat formatter = new SimpleDateFormat(dformat);
		return formatter.format(date);
	}
	
	/**
	 * secondsOffset may be negative; for example, 3600 gives the time one hour from now.
	 */
	public static String getGMTTime(int secondsOffset) {
		Calendar cal = Calendar.getInstance();
		// shift the current time by the given number of seconds
		cal.add(Calendar.SECOND, secondsOffset);

		Date date = new Date(cal.getTimeInMillis());
		// The day and month names follow the default locale, and because the zone is set to GMT
		// below, zzz prints GMT.
		SimpleDateFormat formatter = new SimpleDateFormat ("E, dd MMM yyyy HH:mm:ss zzz");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		String dateFormatted = formatter.format(date);
		return dateFormatted;
	
	}
	
	public static int getRandomNumber() {
		int max = 999999999;
		Random rand = new Random();
		// nextInt excludes its bound, so results run from 0 to 999999998.
		return rand.nextInt(max);
	}
	
	
	public static String getFileContents(String filepath) {
		String response = null;
		try {
			// turn the filepath into a file object
			File file = new File(filepath);
			FileInputStream fis = new FileInputStream(file);
			// The buffer is sized from file.length() and filled by a single read call. Any
			// exception is logged and null is returned.
			byte[] encoded = new byte[(int) file.length()];
			fis.read(encoded);
			fis.close();
			response = new String(encoded, "UTF-8");
		} catch (Exception ex) {
			CLog.log("CFile.getFileContents Error: " + ex.toString());
			CLog.logStackTrace(ex);
		}
		return response;
	}
	
	public static String getLastString(String original, int length) {
		// For example, ("abcdef", 3) gives "...def", while strings no longer than length come back
		// unchanged.
		return (original.length() > length ? "..."+original.substring( original.length()-length, original.length() ) : original);
		
	}
	
	
// Move and Copy Files
	public static boolean copyFile(String src, String dest) {
		FileChannel source = null;
		FileChannel destination = null;
		File sourceFile = new File(src);
		File destFile = new File(dest);
		
		if(!sourceFile.exists()) {
			return false;
		}
		
		try {
			// create the dest file if necessary
			destFile.getAbsoluteFile().getParentFile().mkdirs();
			if(!destFile.exists()) {
				boolean didItCreate = destFile.createNewFile();
				if(!didItCreate) {
					// log error
					CLog.log("Could not create file "+dest+" for copying");
				}
				
			}
			
			
			source = new FileInputStream(sourceFile).getChannel();
			destination = new FileOutputStream(destFile).getChannel();
			long count = 0;
			long size = source.size();              
			while((count += destination.transferFrom(source, count, size-count))<size);
			source.close();
			destination.close();
			// Success means equal lengths after both channels are closed; the contents are not
			// compared.
			return (sourceFile.length() == destFile.length());
		} catch(Exception e) {
			CLog.log("Error copying file...");
			CLog.logStackTrace(e);
			try {
				if(source != null) {
					source.close();
				}
				if(destination != null) {
					destination.close();
				}
			} catch(IOException ce) {
				CLog.logStackTrace(ce);
			}
		}
		return false;
	}
	
	public static boolean moveFile(String src, String dest) {
		// The source is deleted only after a successful copy. False can therefore also mean the
		// copy exists but the source could not be deleted.
		boolean copy = copyFile(src, dest);
		if(!copy) {
			return false;
		}
		File srcFile = new File(src);
		return srcFile.delete();
	}
	public static boolean moveFolderContents(String src, String dest) {
		File srcFolder = new File(src);
		File[] files = srcFolder.listFiles();
		if(files != null) {
			for(File file : files) {
				if(file.isFile() && ! file.getName().startsWith(".")) {
					String destPath = dest+"/"+file.getName();
					CLog.log("Dest Path: "+destPath);
					boolean copySuccess = moveFile(file.getAbsolutePath(), destPath);
					// Stops at the first failure; files moved before it stay at dest.
					if(!copySuccess) {
						return false;
					}
				}
			}
		}
		return true;
	}
	public static boolean fileExists(String filepath) {
		File file = new File(filepath);
		return file.exists();
	}
	public static boolean hasOriginal(String filepath) {
		// Looks for a sibling named by appending ".original" to the full path, so "a.jpg" checks
		// "a.jpg.original".
		File file = new File(filepath+".original");
		return file.exists();
	}
	
	public static float getScale(int originalWidth, int originalHeight, int maxDim) {
		float wScale = (float)maxDim / originalWidth;
		float hScale = (float)maxDim / originalHeight;
		// The smaller ratio wins so that both sides fit inside maxDim. For 400x200 with maxDim
		// 100, 0.25 beats 0.5, which gives 100x50.
		if(wScale > hScale) {
			return hScale;
		}
		else {
			return wScale;
		}
		
	}

}
