package Umbrella;

import Common.CLog;
import Common.CPrefs;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;

public class Umbrella {
    public static MainWindow mw = null;
    public static TOUDialog tou = null;
    
    public static void main(String[] args) {
        
        // Binds the about to Umbrella's about window
        setAboutHandler();
        
        // Load the preferences backend
        CPrefs.startPref("/Umbrella");
        
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        
        // Show the terms of use unless version 2.1.4 was accepted
        if(!CPrefs.getStringPref("termsofuse").equalsIgnoreCase("2.1.4")) {
            tou = new TOUDialog();
        } else {
            start();
        }
    }
    
    static Application app = Application.getApplication();
    
    public static void setAboutHandler() {
        app.setAboutHandler(new AboutHandler() {
            @Override
            public void handleAbout(AppEvent.AboutEvent ae) {
                CLog.log("Opening About");
                aboutWindow();
            }
        });
    }
    
    protected static void start() {
        
        // Start the main window.
        mw = new MainWindow();
    }
    
    /**
     * Opens the about window of the program.
     */
    private static int aboutWindow() {
        new AboutDialog();
        return 1;
    }
}
