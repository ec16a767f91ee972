/*
 * Copies every file in MainWindow.fileList into a new processing subfolder named from the current
 * date and time, raising progress from 0 to 100, then ejects the current drive. Sources are copied
 * and left in place. On any failure it shows an error message through process, sets copyerror and
 * still ejects the drive, leaving the files copied so far in the new folder.
 */
package Umbrella;

import Common.Cfs;

import java.io.File;
import java.util.List;

import javax.swing.SwingWorker;

import org.apache.commons.io.FileUtils;

public class MoveFiles extends SwingWorker<Void, String> {
    /**
     * Set to true only when the copy loop or the eject in the try block throws.
     */
    public boolean copyerror = false;
    @Override protected void process(List<String> msg) {
        String dsp = msg.get(msg.size()-1);
        MainWindow.updateStatus(dsp);
    }
    @Override protected Void doInBackground() throws Exception {
        try {
            Thread.currentThread().setName("MoveFiles");
            setProgress(0);
            Cfs.log("Moving files...");
            
            // Destination folder named by date and time
            String processDir = Cfs.DEFAULT_PROCESSING_FOLDER+Cfs.getDateTime();
            
            for(int i=0;i<MainWindow.fileList.size();i++) {

                String filename = MainWindow.fileList.get(i).getName();
                String moveTo = processDir+"/"+filename;
                File moveToFile = new File(moveTo);
                FileUtils.copyFile(MainWindow.fileList.get(i), moveToFile);

                // Integer percentage of files done: with 3 files the steps are 33, 66 and 100.
                int progress = (((i+1)*100)/MainWindow.fileList.size());
                setProgress(progress);
                Thread.sleep(5);
            }
            setProgress(100);

            // Eject card!
            Cfs.log("Ejecting card...");
            Cfs.ejectDrive(MainWindow.currentDrive);

        } catch(Exception e) {
            Cfs.log("Error moving files: " + e.toString());
            publish("Error reading images from card - please remove and try again!");
            setProgress(100);
            Cfs.log("Ejecting card...");
            copyerror= true;
            Cfs.ejectDrive(MainWindow.currentDrive);
            Cfs.logStackTrace(e);
        }
        return null;
    }
}
