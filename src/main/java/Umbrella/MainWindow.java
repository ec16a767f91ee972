/*
 * Runs the card loop. The constructor starts the licence check and the image processor, then waits
 * for a drive with NewDrive. setUpFileList hands that drive to a FileWorker, and both
 * noFilesToUpload and moveFiles end in cardDone, which starts the next wait. Each hand-off goes
 * through whenDone, so the next step runs on the event dispatch thread only after the previous
 * worker has finished.
 */
package Umbrella;

import Common.Cfs;

import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

/**
 * The main window. It checks the licence, starts the image processor, and waits for a card: each
 * card's JPGs are listed, copied into the processing folder, and the card is ejected.
 */
public class MainWindow extends JFrame {
    public static List<File> fileList = new ArrayList<>();
    public static String currentDrive = "";
    /**
     * True while a card is listed and copied: set in setUpFileList and cleared in cardDone, also
     * when nothing was found or the copy failed.
     */
    public static boolean loading = false;

    static JLabel key = new JLabel(" ");
    static JLabel status = new JLabel(" ");
    static JLabel processing = new JLabel(" ");
    JProgressBar copyProgress = new JProgressBar(0, 100);
    private JProgressBar processProgress = new JProgressBar();

    public MainWindow() {
        super("Umbrella");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setJMenuBar(createMenuBar());
        JPanel panel = new JPanel(new GridLayout(0, 1, 5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(key);
        panel.add(status);
        panel.add(copyProgress);
        panel.add(processing);
        panel.add(processProgress);
        add(panel);
        setSize(480, 240);
        setLocationRelativeTo(null);
        setVisible(true);

        // The window is already visible, so the licence line is filled from the stored preferences
        // before KeyWorker runs.
        updateKey();
        copyProgress.setStringPainted(true);
        new File(Cfs.DEFAULT_PROCESSING_FOLDER).mkdirs();
        new KeyWorker().execute();
        new ImageProcessor().execute();
        waitForDrive();
    }

    public static void updateStatus(String msg) {
        status.setText(msg);
    }

    public static void updateProcessing(String msg) {
        processing.setText(msg);
    }

    public static void updateKey() {
        key.setText(licenseText());
    }

    static String licenseText() {
        // Reads only the stored preferences. For example, licensevalid true and licensecode ABCD
        // give "Licensed: ABCD, expires " followed by licenseexpires. A missing or false
        // licensevalid shows demo mode, whatever code is stored.
        if(Cfs.prefs.getBoolean("licensevalid", false)) {
            return "Licensed: " + Cfs.prefs.get("licensecode", "") + ", expires " + Cfs.prefs.get("licenseexpires", "");
        }
        return "Demo mode: not licensed";
    }

    public void processingStatic() {
        processProgress.setIndeterminate(false);
    }

    public void processingProcessing() {
        processProgress.setIndeterminate(true);
    }

    private void waitForDrive() {
        NewDrive newDrive = new NewDrive();
        // get returns the drive path. If the worker threw or was cancelled, get throws; the
        // failure is logged and no further wait is started.
        whenDone(newDrive, () -> {
            try {
                setUpFileList(newDrive.get());
            } catch(Exception e) {
                Cfs.log("No drive to read: " + e.toString());
            }
        });
    }

    protected void setUpFileList(String drive) {
        // A null drive ends the loop: the status says so and waitForDrive is not called again.
        if(drive == null) {
            updateStatus("No drive folder to watch for cards.");
            return;
        }
        currentDrive = drive;
        loading = true;
        copyProgress.setValue(0);
        // A null string makes the painted bar show its percentage again instead of the previous
        // card's result.
        copyProgress.setString(null);
        FileWorker fileWorker = new FileWorker();
        fileWorker.setRootDir(drive);
        fileWorker.execute();
    }

    public void noFilesToUpload() {
        cardDone("No images found on the card.");
    }

    public void moveFiles() {
        MoveFiles moveFiles = new MoveFiles();
        // The worker's progress property, 0 to 100, drives the copy bar directly; other property
        // changes are ignored here.
        moveFiles.addPropertyChangeListener(e -> {
            if("progress".equals(e.getPropertyName())) {
                copyProgress.setValue((Integer) e.getNewValue());
            }
        });
        // copyerror is read only once the worker is DONE, so the message matches the finished
        // copy.
        whenDone(moveFiles, () -> cardDone(moveFiles.copyerror
                ? "Error copying the images - please remove the card and try again!" : "Images copied."));
    }

    // Says how the card went, on the progress bar too, since the status line then asks for the next card.
    private void cardDone(String result) {
        loading = false;
        updateStatus(result);
        copyProgress.setString(result);
        waitForDrive();
    }

    // Runs then on the event dispatch thread once the worker has finished.
    private static void whenDone(SwingWorker<?, ?> worker, Runnable then) {
        // The listener is added before execute, so the DONE change cannot be missed; SwingWorker
        // fires property changes on the event dispatch thread. Progress values are Integers and
        // never equal DONE.
        worker.addPropertyChangeListener(e -> {
            if(e.getNewValue() == SwingWorker.StateValue.DONE) {
                then.run();
            }
        });
        worker.execute();
    }

    private JMenuBar createMenuBar() {
        JMenu settings = new JMenu("Settings");
        settings.add(folderItem("Save Folder...", "savepath", Cfs.DEFAULT_DONE_FOLDER));
        settings.add(folderItem("Hot Folder...", "hotfolder", "/"));
        settings.addSeparator();
        settings.add(checkItem("Unplugged (process the hot folder)", "unplugged"));
        settings.add(checkItem("Reverse Scan (newest first)", "reversescan"));
        settings.add(checkItem("Disable Scan", "disablescan"));
        settings.add(checkItem("Debug Card", "debugcard"));
        JMenu help = new JMenu("Help");
        JMenuItem about = new JMenuItem("About Umbrella");
        about.addActionListener(e -> new AboutDialog());
        help.add(about);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(settings);
        menuBar.add(help);
        return menuBar;
    }

    private JMenuItem folderItem(String label, String pref, String folder) {
        JMenuItem item = new JMenuItem(label);
        item.addActionListener(e -> {
            // The chooser opens at the stored folder or the given default. Only an approved choice
            // is written, so cancelling keeps the old value.
            JFileChooser chooser = new JFileChooser(Cfs.prefs.get(pref, folder));
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                Cfs.prefs.put(pref, chooser.getSelectedFile().getAbsolutePath());
            }
        });
        return item;
    }

    private JMenuItem checkItem(String label, String pref) {
        // The tick is read from the preference once, when the menu is built; later changes to the
        // preference do not move it.
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(label, Cfs.prefs.getBoolean(pref, false));
        item.addActionListener(e -> Cfs.prefs.putBoolean(pref, item.isSelected()));
        return item;
    }
}
