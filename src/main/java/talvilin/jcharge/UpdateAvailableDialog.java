/*
 * Shows a modal or modeless Swing dialog offering an update with three choices. The constructor
 * stores the two candidate files with their sizes and the version, builds the layout, and sizes
 * the window with pack. Start Download picks the Windows file or the jar by the os.name property
 * and opens a DownloadInstallDialog; the other two buttons record the user's choice in the shared
 * preferences node under a per-user key prefix. Every choice disposes this dialog.
 */
package talvilin.jcharge;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class UpdateAvailableDialog extends JDialog {
    Preferences prefs;
    String version = "";
    JPanel mainPanel = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel titleLabel = new JLabel();
    JButton startDownloadButton = new JButton();
    JButton notifyLaterButton = new JButton();
    JButton neverNotifyButton = new JButton();
    String fileName = "";
    String jarFileName = "";
    int fileSize = 0;
    int jarFileSize = 0;


    /**
     * The plain file and the jar are both kept because the choice between them is made only when
     * the user presses Start Download.
     */
    public UpdateAvailableDialog(Frame frame, String fileName, int fileSize, String jarFileName, int jarFileSize, String version, boolean modal) {
        super(frame, modal);
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.jarFileName = jarFileName;
        this.jarFileSize = jarFileSize;
        this.version = version;
        prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
        try {
            // Any failure building the components is printed and not rethrown, so the dialog can
            // still be created in an incomplete state.
            jbInit();
            pack();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setLocation(200,200);
        this.setResizable(false);
        mainPanel.setLayout(gridBagLayout1);
        titleLabel.setFont(new Font("Dialog", Font.BOLD, 14));
        titleLabel.setForeground(Color.black);
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("A newer version is available for download");    
        startDownloadButton.setMinimumSize(new Dimension(120, 23));
        startDownloadButton.setPreferredSize(new Dimension(130, 23));
        startDownloadButton.setText("Start Download");
        startDownloadButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    startDownload();
                }
            });
        notifyLaterButton.setMinimumSize(new Dimension(120, 23));
        notifyLaterButton.setPreferredSize(new Dimension(130, 23));
        notifyLaterButton.setToolTipText("");
        notifyLaterButton.setText("Notify Later");
        notifyLaterButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    notifyLater();
                }
            });
        neverNotifyButton.setMinimumSize(new Dimension(120, 23));
        neverNotifyButton.setPreferredSize(new Dimension(130, 23));
        neverNotifyButton.setText("Never Notify");
        neverNotifyButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    neverNotify();
                }
            });
        this.setTitle("Update Notification");
        this.getContentPane().add(mainPanel);
        // The title spans all three columns of row 0; the three buttons sit one per column in row
        // 1.
        mainPanel.add(titleLabel, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(20, 20, 20, 20), 0, 0));
        mainPanel.add(startDownloadButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 3, 5, 3), 0, 0));
        mainPanel.add(notifyLaterButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 3, 5, 3), 0, 0));
        mainPanel.add(neverNotifyButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 3, 5, 3), 0, 0));
    }

    void startDownload() {
        try {
            DownloadInstallDialog dl = null;
            String os = System.getProperty("os.name");
            // Both capitalizations are checked; any other or missing os.name takes the jar branch.
            if(os != null && (os.indexOf("Windows") > -1 || os.indexOf("windows") > -1)) {
                // Windows gets fileName and fileSize with false; every other system gets the jar
                // name and size with true.
                dl = new DownloadInstallDialog(null, fileName, fileSize, false, version);
            }else{
                dl = new DownloadInstallDialog(null, jarFileName, jarFileSize, true, version);
            }
            dl.show();
        } catch(Exception e) {
            System.out.println(e);
        }
        // Runs even when opening the download dialog threw, so this dialog always closes.
        this.dispose();
    }

    void notifyLater() {
        // Both keys use the current user's name as a prefix, so the choice is stored per user.
        prefs.put(Login.getUser() + "_autoUpdate", "true");
        prefs.put(Login.getUser() + "_notifyLater", "true");
        this.dispose();
    }

    void neverNotify() {
        // Only turns automatic update off; any earlier _notifyLater value is left as it was.
        prefs.put(Login.getUser() + "_autoUpdate", "false");
        this.dispose();
    }
}
