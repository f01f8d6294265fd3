/*
 * Shows a modal progress dialog while a background thread copies one file from
 * LiveUpdate.serverBaseURL to LiveUpdate.downloadTempURL, byte by byte. The constructor builds the
 * UI, starts the DownloadInstall thread, then schedules UpdateProgressBar on a Timer so that once
 * a second the thread's byte count is copied into the bar. When the stream ends, the thread either
 * reports where the file was saved (downloadOnly), reports a short download, or offers to run the
 * downloaded file and quit. The timer is cancelled and the dialog disposed on every path that does
 * not exit. Closing the window cancels the timer and stops the thread.
 */
package talvilin.jcharge;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public class DownloadInstallDialog extends JDialog {
    Preferences prefs;

    String version = "";
    JPanel mainPanel = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel titleLabel = new JLabel();
    JProgressBar jProgressBar1;
    String fileName;
    int fileSize;
    DownloadInstall di;
    UpdateProgressBar upb = new UpdateProgressBar();
    Timer timer = new Timer();
    boolean downloadOnly = false;

    public DownloadInstallDialog(Frame frame, String fileName, int fileSize, boolean downloadOnly,
            String version) {
        super(frame, true);
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.downloadOnly = downloadOnly;
        this.version = version;
        prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
        // The bar's maximum is the expected size in bytes, so its value is the byte count: with
        // fileSize 2000000 and 500000 bytes written it shows 25%.
        jProgressBar1 = new JProgressBar(0, fileSize);
        try {
            jbInit();
            pack();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // di must be assigned before the timer is scheduled, because UpdateProgressBar.run reads
        // di.getBytesWritten() on its first tick, one second later.
        di = new DownloadInstall();
        di.start();
        timer.scheduleAtFixedRate(upb, 1000, 1000);
    }

    private void jbInit() throws Exception {
        setLocation(200, 200);
        setResizable(false);
        mainPanel.setLayout(gridBagLayout1);
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                this_windowClosing(e);
            }
        });
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("Downloading Updates to " + LiveUpdate.downloadTempURL + ".");
        this.setTitle("ePay Charge Download");
        jProgressBar1.setMinimumSize(new Dimension(250, 18));
        jProgressBar1.setPreferredSize(new Dimension(250, 18));
        mainPanel.add(titleLabel,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(20, 20, 5, 20), 0, 0));
        mainPanel.add(jProgressBar1,
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(5, 20, 20, 20), 0, 0));
        this.getContentPane().add(mainPanel);
    }

    class UpdateProgressBar extends TimerTask {
        public void run() {
            // Runs on the Timer's own thread every 1000 ms, not on the Swing event thread.
            jProgressBar1.setValue(di.getBytesWritten());
        }
    }

    void this_windowClosing(WindowEvent e) {
        timer.cancel();
        // Ends the download thread with Thread.stop, which throws ThreadDeath inside run wherever
        // it is.
        di.stop();
    }

    class DownloadInstall extends Thread {
        /**
         * Count of bytes copied so far; written only by this thread and read by the timer task.
         */
        int bytesWritten;

        public void run() {
            try {
                // The same fileName is appended to both the server URL and the local folder, with
                // no separator added between them.
                URL url = new URL(LiveUpdate.serverBaseURL + fileName);
            URLConnection con = url.openConnection();
            BufferedInputStream in = new BufferedInputStream(con.getInputStream());
            BufferedOutputStream out =
                new BufferedOutputStream(new FileOutputStream(new File(LiveUpdate.downloadTempURL +
                    fileName)));
            System.out.println(in.available());
            try {
                // Pauses one second after the connection opens and before the copy starts.
                Thread.currentThread().sleep(1000);
            }
            catch (Exception e) {

            }
            // Finish at the end of the stream
            int b;
            // read() returns one byte as 0–255, or -1 at end of stream, so each loop pass copies
            // and counts exactly one byte.
            while ((b = in.read()) != -1) {
                out.write(b);
                bytesWritten++;
            }
            out.flush();
            out.close();
            in.close();
            System.out.println("File size before: " + fileSize + "\nFile size after: " +
                bytesWritten);

            // downloadOnly is checked first, so the saved path is reported whatever the byte count
            // is.
            if (downloadOnly) {
                JOptionPane.showConfirmDialog(null,
                        "Update was downloaded to " + "\n" + LiveUpdate.downloadTempURL + fileName +
                        "\n" + "Please copy the jar file to your application directory where you originally installed the initial version.",
                        "Download was complete",
                        JOptionPane.YES_NO_OPTION);
            }
            else if (bytesWritten < fileSize) {
                // Fewer bytes than expected is treated as a failed download: with fileSize 1000
                // and 990 bytes written, this error is shown and nothing is run.
                JOptionPane.showMessageDialog(null,
                        "An error occured while downloading the set-up file.\nPlease try again later.",
                        "Error occured", JOptionPane.ERROR_MESSAGE);
                System.out.println("File size before: " + fileSize + "\nFile size after: " +
                    bytesWritten);
            }
            else if (bytesWritten >= fileSize) {
                // Only a full download reaches here; choosing No falls through to cancel the timer
                // and close the dialog.
                int confirmValue = JOptionPane.showConfirmDialog(null,
                        "ePay Charge will be closing in order for udpates to be installed.\nPress Yes to continue.",
                        "Closing Application",
                        JOptionPane.YES_NO_OPTION);
                    if (confirmValue == JOptionPane.YES_OPTION) {
                    // Runs the downloaded file's full local path as a command, then ends this
                    // process so the update can replace it.
                    Runtime.getRuntime().exec(LiveUpdate.downloadTempURL + fileName);
                    System.exit(0);
                }
            }

                timer.cancel();
                dispose();
            }
            catch (Exception e) {
                // Any failure while opening, reading or writing lands here, and the exception text
                // is shown to the user.
                timer.cancel();
                JOptionPane.showMessageDialog(null,
                        "An error occured while downloading the set-up file.\nPlease try again later.\n" + e,
                        "Error occured", JOptionPane.ERROR_MESSAGE);
                dispose();
            }
        }

        public int getBytesWritten(){
            return bytesWritten;
        }
    };


}
