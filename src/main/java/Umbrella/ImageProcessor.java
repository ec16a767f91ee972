/*
 * Runs a background loop that, every few seconds, scans the subfolders of an input folder for JPG
 * images. It reads a code from each image with Decoder.getCode and copies the image to a barcode
 * folder or a save folder under a name built from that code, then deletes the source. The last
 * code found in each folder is kept per folder path in lastCodes, so later images without a code,
 * in the same pass or a later one, take that code. Progress text goes through publish to process,
 * which runs on the Swing event thread and updates MainWindow. The "stop" message switches that
 * display back to idle.
 */
package Umbrella;

import Common.Cfs;
import Common.FileToUpload;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingWorker;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class ImageProcessor extends SwingWorker<Void, String> {
    private List<FileToUpload> listOfFiles = new ArrayList<FileToUpload>();
    private File rootDir;
    /**
     * Maps a folder's path to the last code decoded in it. Entries outlive a single pass, so a
     * folder scanned again starts from its previous code instead of "UNKNOWN".
     */
    private HashMap<String, String> lastCodes = new HashMap<String, String>();
    
    protected void setRootDir(String dirPath) {
        rootDir = new File(dirPath);
    }
     /**
      * Requires setRootDir to have been called first; otherwise rootDir is null and toString
      * throws NullPointerException.
      */
     protected String getRootDir() {
        return rootDir.toString();
    }
    protected List<FileToUpload> getFilesToUpload() {
        return listOfFiles;
    }

    /**
     * Runs on the event thread after doInBackground ends; the loop there only ends through an
     * exception, such as an interrupted sleep.
     */
    @Override protected void done() {
        Cfs.log("Finished processing images...");
    }
    
    @Override
    protected void process(List<String> msg) {
        // SwingWorker may hand over several published messages in one call; only the newest is
        // shown, and earlier ones in the batch are dropped.
        String dsp = msg.get(msg.size()-1);
        // "stop" is a control word sent after each pass, not text to display; it returns the
        // status area to its idle state with an empty label.
        if(dsp.equalsIgnoreCase("stop")) {
            Umbrella.mw.processingStatic();
            MainWindow.updateProcessing("");
        } else {
            Umbrella.mw.processingProcessing();
            MainWindow.updateProcessing(dsp);
        }
    }
    
    // Main work function
    @Override protected Void doInBackground() throws Exception {
        // Name the worker thread
        Thread.currentThread().setName("ImageProcessingWorker");
        // Delays the first scan by five seconds; later passes are spaced five seconds apart by the
        // sleeps at the end of both branches.
        Thread.sleep(5000);
        Cfs.log("Starting ImageProcessing");
        boolean goodtogo = true;
        while(goodtogo) {
                
            // Is this an unplugged situation?
            if(Cfs.prefs.getBoolean("unplugged", false)) {
                // Unplugged mode scans the folder from the "hotfolder" preference (default "/")
                // and skips both the loading wait and cleanFolders. The continue restarts the loop
                // so the card branch below is not reached.
                publish("Processing Images...");
                processImages(Cfs.prefs.get("hotfolder", "/"));
                publish("stop");
                Thread.sleep(5000);
                continue;
            }
            
            // Wait for card to load...
            while(MainWindow.loading) {
                // Polls once a second while MainWindow.loading is set, so a pass never starts
                // while that flag is true.
                publish("Waiting for card to load...");
                Thread.sleep(1000);
            }
            
            // Process the images
            publish("Processing Images...");
            processImages(Cfs.DEFAULT_PROCESSING_FOLDER);
            publish("stop");
            Cfs.cleanFolders(Cfs.DEFAULT_PROCESSING_FOLDER);
               
            Thread.sleep(5000);
        }
        return null;
    }
    
    /**
     * Process a root directory, find matching JPG files, and process...
     */
    protected void processImages(String filepath) {
        try {
            // Loop through root folder and process folders
            Cfs.log("Scanning: " + filepath);
            File directory = new File(filepath);
            // listFiles returns null when the path is not a readable directory. The loop then
            // throws NullPointerException, which the catch below logs, ending this pass.
            File[] files = directory.listFiles();
            
            // Only subfolders are processed; files lying directly in the scanned folder are
            // ignored. The loading check runs before each entry, so a pass also pauses part-way if
            // loading starts.
            for(File file : files) {
                
                // Wait - must pause because we're loading...
                while(MainWindow.loading) {
                    publish("Waiting for card to load...");
                    Thread.sleep(1000);
                }
                publish("Processing Images...");

                // Found a folder?
                if(file.isDirectory()) {
                    processFolder(file.getAbsolutePath());
                }
            }
        } catch(Exception e) {
            Cfs.log("Umbrella.ImageProcess.getListToProcess Error: " + e.toString());
        }
    }

    protected void processFolder(String folderpath) {
        String currentCode;
        String tempCode;
        // Start from the code remembered for this folder, or "UNKNOWN" when none has been decoded
        // here yet.
        String storedCode = lastCodes.get(folderpath);
        if(storedCode == null) {
            currentCode = "UNKNOWN";
        } else {
            currentCode = storedCode;
        }
        try {
            // Loop and process
            Cfs.log("Scanning: " + folderpath);
            File directory = new File(folderpath);
            File[] files = directory.listFiles();
            
            // Sort by last modified
            if(Cfs.prefs.getBoolean("reversescan", false)) {
                // The sort order decides which code an image without one inherits. With the
                // default oldest-first order, such an image takes the code of the nearest older
                // image in this folder that had one.
                Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            } else {
                Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
            }
            
            for(File file : files) {
                
                // Delay if they are NOT licensed!
                if(!Cfs.prefs.getBoolean("licensevalid", false)) {
                    // Without a valid license preference, every entry, JPG or not, waits fifteen
                    // seconds before it is handled.
                    publish("DEMO MODE - PAUSING...");
                    Thread.sleep(15000);
                }
                
                // Get filename
                String fname = file.getName();
                // Takes the text after the last dot, e.g. "IMG_01.JPG" gives "JPG". With no dot,
                // lastIndexOf returns -1, so the whole name is used.
                String ext = fname.substring(fname.lastIndexOf(".")+1, fname.length());
                
                // Was this a file AND a jpeg?
                if(ext.equalsIgnoreCase("jpg") && !fname.startsWith(".")) {
                    
                    // Disable scanning toggle
                    if(Cfs.prefs.getBoolean("disablescan",false)) {
                        // With scanning disabled, images are copied unchanged to the save folder
                        // ("savepath", defaulting to Cfs.DEFAULT_DONE_FOLDER), and no code is read
                        // or recorded.
                        String moveto = Cfs.prefs.get("savepath", Cfs.DEFAULT_DONE_FOLDER)+File.separator+file.getName();
                        File moveToFile = new File(moveto);
                        try {
                            FileUtils.copyFile(file, moveToFile);
                            // The source is deleted only after copyFile returns; a failed copy
                            // leaves it in place, to be tried again on the next pass.
                            Cfs.deleteFile(file.getAbsolutePath());
                        } catch(Exception e) {
                            Cfs.log("Error copying file while decoding");
                            Cfs.logStackTrace(e);
                        }
                    } else {
                    
                        Cfs.log("***Found JPG file: " + fname);
                        
                        // Log the modified date of the file
                        long modifiedDate = file.lastModified();
                        Cfs.log("Last Modified " + modifiedDate);

                        // Decode!
                        publish("Decoding " + fname + "...");
                        // A null result means no code was read from this image.
                        tempCode = Decoder.getCode(file.getAbsolutePath());
                        if(tempCode != null) {
                            Cfs.log("Found code: " + tempCode);
                            // Trimmed so surrounding whitespace enters neither the file name nor
                            // the stored code.
                            currentCode = tempCode.trim();
                            lastCodes.put(folderpath, currentCode);

                            // Rename file and put into barcode folder.
                            String moveto = Cfs.DEFAULT_BARCODE_FOLDER+currentCode+"_"+file.getName();
                            File moveToFile = new File(moveto);
                            try {
                                // The reference is the plain file name in the same folder. If the
                                // code holds path parts such as "../", the canonical target leaves
                                // that folder, an IOException is raised and the image stays where
                                // it is.
                                if(!isInsideFolderOf(moveToFile, new File(Cfs.DEFAULT_BARCODE_FOLDER+file.getName()))) {
                                    throw new IOException("Destination outside folder: " + moveto);
                                }
                                FileUtils.copyFile(file, moveToFile);
                                Cfs.deleteFile(file.getAbsolutePath());
                            } catch(Exception e) {
                                Cfs.log("Error copying file while decoding");
                                Cfs.logStackTrace(e);
                            }
                        } else {

                            // An image without a code is named with the folder's current code,
                            // which stays "UNKNOWN" until one is decoded in this folder.
                            Cfs.log("No code found, assigning previous code " + currentCode);
                            String savePath = Cfs.prefs.get("savepath", Cfs.DEFAULT_DONE_FOLDER);
                            String moveto = savePath+"/"+currentCode+"_"+file.getName();
                            Cfs.log("Moving to " + moveto);
                            File moveToFile = new File(moveto);
                            try {
                                // Same containment check as for the barcode folder, here against
                                // the save folder.
                                if(!isInsideFolderOf(moveToFile, new File(savePath+"/"+file.getName()))) {
                                    throw new IOException("Destination outside folder: " + moveto);
                                }
                                FileUtils.copyFile(file, moveToFile);
                                Cfs.deleteFile(file.getAbsolutePath());
                            } catch(Exception e) {
                                Cfs.log("Error copying file while decoding");
                                Cfs.logStackTrace(e);
                            }

                        }

                    }
                } else {
                    
                    // Unknown file...
                    Cfs.log("Found other file: " + fname);
                    
                }

            }
        } catch(Exception e) {
            // Errors outside the per-file copies, such as an unlistable folder or an interrupted
            // demo-mode sleep, end the scan of this folder and are only logged.
            Cfs.log("Umbrella.ImageProcess.getListToProcess Error: " + e.toString());
        }
    }

    /**
     * Checks that target, once made canonical (resolving "." and ".." and symbolic links), lies
     * under the parent folder of reference. Example: reference "/out/a.jpg" gives base "/out/",
     * and target "/out/../b_a.jpg" becomes "/b_a.jpg", which does not start with "/out/", so the
     * result is false.
     */
    private static boolean isInsideFolderOf(File target, File reference) throws IOException {
        File base = reference.getCanonicalFile().getParentFile();
        // A reference with no parent, such as a file system root, passes the check.
        if(base == null) {
            return true;
        }
        String basePath = base.getPath();
        // The trailing separator keeps a sibling such as "/out2/x" from matching base "/out".
        if(!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }
}
