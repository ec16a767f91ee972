/*
 * Shows the licence text and lets the user activate a typed code or deactivate the current one,
 * each through a background worker. The status and message labels are static, so setStatus and
 * updateStatus can change them without a dialog reference. A Swing component has one parent, so
 * each new dialog takes these labels over from any earlier one.
 */
package Umbrella;

import Common.ActivateWorker;
import Common.CPrefs;
import Common.DeactivateWorker;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * About Umbrella: the licence state, and activation or deactivation of a licence code.
 */
public class AboutDialog extends JDialog {
    static JLabel status = new JLabel(" ");
    static JLabel message = new JLabel(" ");
    JTextField code = new JTextField(20);
    JButton activate = new JButton("Activate");
    JButton deactivate = new JButton("Deactivate");

    public AboutDialog() {
        setTitle("About Umbrella");
        JPanel panel = new JPanel(new GridLayout(0, 1, 5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel("Umbrella"));
        panel.add(status);
        panel.add(new JLabel("License code:"));
        panel.add(code);
        JPanel buttons = new JPanel();
        buttons.add(activate);
        buttons.add(deactivate);
        panel.add(buttons);
        panel.add(message);
        add(panel);

        activate.addActionListener(e -> {
            // The trimmed code is saved under licensecode before the worker starts; the licence
            // tests show a refused code replaced there by Demo.
            CPrefs.setStringPref("licensecode", code.getText().trim());
            updateStatus("Activating...");
            new ActivateWorker().execute();
        });
        deactivate.addActionListener(e -> {
            updateStatus("Deactivating...");
            new DeactivateWorker().execute();
        });

        // Both labels are filled before pack measures the dialog.
        setStatus();
        updateStatus(" ");
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    public static void setStatus() {
        status.setText(MainWindow.licenseText());
    }

    public static void updateStatus(String msg) {
        message.setText(msg);
    }
}
