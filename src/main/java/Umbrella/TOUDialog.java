/*
 * Shows the bundled terms of use as read-only, word-wrapped text. Agree records version 2.1.4,
 * closes the dialog and opens the main window. Decline exits the program.
 */
package Umbrella;

import Common.CPrefs;
import Common.CSource;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The terms of use. Agree stores the accepted version and starts the program; Decline ends it.
 */
public class TOUDialog extends JDialog {
    JButton agree = new JButton("Agree");
    JButton decline = new JButton("Decline");

    public TOUDialog() {
        setTitle("Umbrella - Terms of Use");
        JTextArea terms = new JTextArea(CSource.getAssetSource("termsofuse.txt"), 20, 60);
        terms.setEditable(false);
        terms.setLineWrap(true);
        terms.setWrapStyleWord(true);
        add(new JScrollPane(terms), BorderLayout.CENTER);

        agree.addActionListener(e -> {
            // This string must match the version Umbrella.main compares, ignoring case, or the
            // dialog comes back at every start.
            CPrefs.setStringPref("termsofuse", "2.1.4");
            dispose();
            Umbrella.start();
        });
        decline.addActionListener(e -> System.exit(0));
        JPanel buttons = new JPanel();
        buttons.add(decline);
        buttons.add(agree);
        add(buttons, BorderLayout.SOUTH);

        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }
}
