/*
 * Copies the whole rootDir tree into a new folder named by Cfs.getDateTime under
 * Cfs.DEFAULT_DEBUG_FOLDER. setRootDir must be called before the worker is executed, since
 * doInBackground reads rootDir.
 */
package Umbrella;

import Common.Cfs;
import Common.FileToUpload;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingWorker;

import org.apache.commons.io.FileUtils;

public class DebugFileWorker extends SwingWorker<Void, Void> {
	private List<FileToUpload> listOfFiles = new ArrayList<FileToUpload>();
	private File rootDir;

	protected void setRootDir(String dirPath) {
		rootDir = new File(dirPath);
	}
	
	protected String getRootDir(){
		return rootDir.toString();
	}

	@Override
	protected void done() {
	}

	@Override
	protected Void doInBackground() throws Exception {
		Cfs.log("Copying Card for Debugging");
		String copyTo = Cfs.DEFAULT_DEBUG_FOLDER + Cfs.getDateTime() + "/";
		File copyToDir = new File(copyTo);
		// A copy failure is not caught here, so the second log line does not run.
		FileUtils.copyDirectory(rootDir, copyToDir);
		Cfs.log("Done copying card for debugging");
		return null;
	}
}
