/*
 * Polls for a newly attached drive and returns its root path. On OS type 1 it watches drive
 * letters A to K for one that becomes readable; on OS type 2 it watches /Volumes for a name not
 * seen before. Each branch first records what is already present, so only drives added after the
 * worker starts are reported. Status text goes through publish to process and on to MainWindow,
 * and done logs the returned path. An interrupt returns null, and any other OS type throws.
 */
package Umbrella;

import Common.Cfs;

import java.io.File;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

public class NewDrive extends SwingWorker<String, String> {

    /**
     * Snapshot that each poll is compared against: drive roots by letter on type 1, /Volumes
     * entries on type 2.
     */
    private File[] drives;
    /**
     * For each letter, whether that root was last known to be readable; used only on type 1.
     */
    private boolean[] isDrive;

    @Override protected void done() {
        Cfs.log("Finished finding volume, send back to setUpFileList");
        try {
            // get() returns the doInBackground result, or throws ExecutionException if it threw
            // and CancellationException if the worker was cancelled. The status line is updated
            // only when a value, possibly null, came back.
            Cfs.log("Sending volume / drive: " + get());
            MainWindow.updateStatus("Drive found, reading...");
        } catch(InterruptedException ex) {
            Cfs.log(ex.toString());
            cancel(true);
        } catch(ExecutionException ex) {
            Cfs.log(ex.toString());
        } catch(CancellationException ex) {
            Cfs.log(ex.toString());
        }
    }

    @Override protected void process(List<String> msg) {
        String dsp = msg.get(msg.size()-1);
        MainWindow.updateStatus(dsp);
    }

    @Override protected String doInBackground() throws Exception {
        Cfs.log("Waiting for drive list drive list...");
        publish("Please wait, building drive list...");
        int osType = Cfs.getOS();

        // 1: drive letters, 2: /Volumes
        if (osType == 1) {
            
            String[] letters = {
                "A","B","C",
                "D","E","F",
                "G","H","I",
                "J","K"
            };
            drives = new File[letters.length];
            isDrive = new boolean[letters.length];

            // BUILD FIRST DRIVE LIST
            for (int i=0; i < letters.length; i++) {
                // A root counts as present when it can be read, e.g. "E:/" for letter E.
                drives[i] = new File(letters[i] + ":/");
                isDrive[i] = drives[i].canRead();
            }

            publish("Please insert drive with images to upload.");

            // FIND NEW DRIVES...
            while (true) {
                for (int i=0; i < letters.length; i++) {
                    boolean pluggedIn = drives[i].canRead();
                    Cfs.log("Can read drive " + drives[i].toString() + ": " + pluggedIn);
                    // A letter that turns readable is the new drive and is returned at once. One
                    // that turns unreadable is cleared, so re-inserting it is later seen as new.
                    if (pluggedIn != isDrive[i]) {
                        if (pluggedIn) {
                            // Found new drive, return it
                            Cfs.log("Found New Drive: " + letters[i]);
                            publish("Drive found...");
                            return letters[i] + ":/";
                        } else {
                            Cfs.log("Drive Removed: " + letters[i]);
                            isDrive[i] = false;
                        }
                    }
                }

                try {
                    Thread.sleep(1000); //sleep 1s
                    // Thread.interrupted also clears the flag, while an interrupt during sleep
                    // arrives as InterruptedException; both paths end the search with null.
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                } catch(InterruptedException e) {
                    Cfs.log("T::" + e.toString());
                    return null;
                }
            }
            
        } else if(osType == 2) {

            // OSX
            // Directory Listing
            drives = new File("/Volumes").listFiles();
            boolean newDrive = true;

            publish("Please insert drive with images to upload.");
            
            while(true) {
                File[] newDriveList = new File("/Volumes").listFiles();
                for(int i=0;i<newDriveList.length;i++) {
                    newDrive = true;
                    for(int j=0;j<drives.length;j++) {
                        // Names are compared ignoring case, and the first listed name missing from
                        // the previous snapshot is returned.
                        if(newDriveList[i].getName().equalsIgnoreCase(drives[j].getName())) {
                            newDrive = false;
                            break;
                        }
                    }
                    if(newDrive) {
                        Cfs.log("Found new volume: " + newDriveList[i].getName());
                        publish("Drive found... please wait");
                        return "/Volumes/"+newDriveList[i].getName();
                    }
                }
                if(newDrive) {
                    return null;
                }
                // A volume that is gone is dropped, so it is found again when it comes back.
                drives = newDriveList;

                try {
                    Thread.sleep(1000); //sleep 1s
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                } catch(InterruptedException e) {
                    Cfs.log("T::" + e.toString());
                    // Unlike the drive-letter branch, this one also cancels the worker, so get()
                    // in done throws CancellationException.
                    cancel(true);
                    return null;
                }

            }
        } else {
            Cfs.log("unknown system type");
            // Any other value from Cfs.getOS ends the worker with this exception, which done logs
            // as an ExecutionException.
            throw new Exception("Uh Oh");
        }
    }
}
