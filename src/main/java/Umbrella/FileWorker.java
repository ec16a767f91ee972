/*
 * Finds the JPG images to upload under a root directory on a background thread and hands the list
 * to the main window. doInBackground can first copy the whole root to a debug folder, logging any
 * copy failure and scanning anyway. It then walks the tree recursively. done runs on the Swing
 * event thread. It stores the list in MainWindow.fileList and calls moveFiles, or calls
 * noFilesToUpload when the list is empty.
 */
package Umbrella;

import Common.Cfs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingWorker;

import org.apache.commons.io.FileUtils;

public class FileWorker extends SwingWorker<Void, Void> {

    /**
     * Files are added across all recursive calls and never cleared, so one instance is meant for
     * one scan.
     */
    private List<File> listOfFiles = new ArrayList<>();
    private File rootDir;
    protected void setRootDir(String dirPath){
    	this.rootDir = new File(dirPath);
    }
    protected String getRootDir(){
    	return rootDir.toString();
    }
    
    protected List<File> getFilesToUpload(){
    	return listOfFiles;
    }
    
    @Override
    protected void done() {
        Cfs.log("Finished generating list...");
        MainWindow.updateStatus("Preparing to transfer images...");
        if(!(listOfFiles.size() > 0)){
            Cfs.log("No images to upload in specified drive.");
            Umbrella.mw.noFilesToUpload();
        }else{
            MainWindow.fileList = listOfFiles;
            Cfs.log("There are images to upload...");
            Umbrella.mw.moveFiles();
        }
    }
    
    /**
     * Every directory, including each subdirectory, is listed only after a 500 ms pause. An empty
     * or unreadable listing gets one more try after another 500 ms. Entries whose names start with
     * "." are skipped.
     */
    protected void getListOfFiles(File directory) throws InterruptedException {
        Cfs.log("Scanning: "+directory.toString());
        Thread.sleep(500);
        File[] files = directory.listFiles();
        if(files == null || files.length < 1){
        	Cfs.log("No files found in initial scan, sleeping for 0.5 second.");
        	Thread.sleep(500);
        	files = directory.listFiles();
        }else{
        	Cfs.log("There are already files, proceeding to get list");
        }

        for(int i = 0;files != null && i < files.length; i++){
            String fname = files[i].getName();
            // The extension is the text after the last dot. A name with no dot yields the whole
            // name, for example "README", so it does not match. "photo.JPG" matches because the
            // comparison ignores case.
            String ext = fname.substring(fname.lastIndexOf(".")+1, fname.length());
            Cfs.log("Name: "+fname+", Ext: "+ext);
            if(files[i].isDirectory() && !fname.startsWith(".")){
                Cfs.log("Found Directory: "+fname);
                getListOfFiles(files[i]);
            }else if(ext.equalsIgnoreCase("jpg") && !fname.startsWith(".")){
                 Cfs.log("Found JPG file: "+fname);
                 listOfFiles.add(files[i]);
            }else{
                Cfs.log("Found other file: "+fname);
            }
        }
        
        Cfs.log("Finished getListOfFiles for "+directory.toString());
    }
	
	@Override
	protected Void doInBackground() throws Exception {
		if(Cfs.debugCard()){
			Cfs.log("Copying Card for Debugging");
			String copyTo = Cfs.DEFAULT_DEBUG_FOLDER+Cfs.getDateTime()+"/";
			File copyToDir = new File(copyTo);
			try
			{
				FileUtils.copyDirectory(rootDir, copyToDir);
			}
			catch (Exception e)
			{
				Cfs.log("ERROR COPYING CARD FOR DEBUGGING");
				Cfs.logStackTrace(e);
			}
			Cfs.log("Done copying card for debugging");
		}else{
			Cfs.log("Debug disabled");
		}
		Cfs.log("Starting background thread to build list");
		getListOfFiles(rootDir);
		return null;
	}
	
	
}
