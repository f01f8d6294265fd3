/*
 * Checks a remote release descriptor against the release recorded in the shared preferences node
 * and, when the remote one is newer, shows a dialog offering the download. The descriptor holds up
 * to five ';'-separated key=value entries. newerVersionAvailable stores them raw in the *Entry
 * fields, and download later splits each on '=', so download relies on the check having filled
 * those fields on the same instance. run is the thread entry and picks installNewVersion or the
 * check by downloadInstall. installNewVersion launches downloadTempURL plus the fileName that
 * download parsed, then ends the process.
 */
package talvilin.jcharge;

import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import talvilin.util.HttpUtil;

public class LiveUpdate implements Runnable{
String fileName;
String jarFileName="";
int fileSize = 0;
int jarFileSize = 0;
public static Preferences prefs;
String versionEntry = "";
String fileNameEntry = "";
String fileSizeEntry = "";
String jarFileEntry = "";
String jarSizeEntry= "";
String version = "";
/**
 * Both server locations can be overridden with the given system properties, otherwise the built-in
 * defaults apply.
 */
public static String availableReleaseURL =System.getProperty("talvilin.releasesurl", "http://updates.example/client/available-releases.jcx");
public static String serverBaseURL =System.getProperty("talvilin.updateurl", "http://updates.example/client/");
/**
 * Working directory plus a trailing separator, so installNewVersion can append fileName directly
 * to form the command it runs.
 */
public static String downloadTempURL = System.getProperty("user.dir")+java.io.File.separator;
/**
 * When true, the check also tells the user that no update exists; when false, nothing is shown
 * unless a newer release is found.
 */
boolean notifyIfnotAvail = false;
/**
 * Read by run to choose between installing and checking; false by default, so a plain run performs
 * the check.
 */
boolean downloadInstall = false;
    public LiveUpdate() {
	this(false);
    }
    public LiveUpdate(boolean notifyIfnotAvail) {
	this.notifyIfnotAvail = notifyIfnotAvail;
	System.out.println("Not avai: " + notifyIfnotAvail);
            // The field is static, so each new instance reassigns the node that every other
            // instance reads.
            this.prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
            System.out.println(downloadTempURL);
    }
    /**
     * Each entry is "key=value": the first token is discarded and the second kept, e.g.
     * "size=2048" gives fileSize 2048. An entry without '=' yields only the key, so the target
     * field keeps its previous value.
     */
    public void download() {
        StringTokenizer filetok = new StringTokenizer(fileNameEntry,"=");
        if (filetok.hasMoreTokens())
            filetok.nextToken();
        if (filetok.hasMoreTokens())
            fileName = filetok.nextToken();
        System.out.println("Filename: "+fileName);
        try {
            filetok = new StringTokenizer(fileSizeEntry,"=");
            if (filetok.hasMoreTokens())
                filetok.nextToken();
            if (filetok.hasMoreTokens())
                fileSize = Integer.parseInt(filetok.nextToken());
            System.out.println("FileSize: "+fileSize);
        }catch(Exception ex){
            // A size that isn't a number falls back to 0 instead of aborting, so the dialog still
            // appears.
            fileSize = 0;
        }
        filetok = new StringTokenizer(jarFileEntry,"=");
        if (filetok.hasMoreTokens())
            filetok.nextToken();
        if (filetok.hasMoreTokens())
            jarFileName = filetok.nextToken();
        System.out.println("Jar: "+jarFileName);

        try {
            filetok = new StringTokenizer(jarSizeEntry,"=");
            if (filetok.hasMoreTokens())
                filetok.nextToken();
            if (filetok.hasMoreTokens())
                jarFileSize = Integer.parseInt(filetok.nextToken());
            System.out.println("Jar Size: "+jarFileSize);
        }catch(Exception ex){
            jarFileSize = 0;
        }
        // Hands the parsed names, sizes and the version string from the check to the dialog that
        // offers the download.
        UpdateAvailableDialog dlg = new UpdateAvailableDialog(null, fileName, fileSize,jarFileName, jarFileSize, version, true);
        dlg.show();
    }
    public boolean newerVersionAvailable(){
        try{
            // A null result skips the whole comparison, so neither a download dialog nor an
            // up-to-date message appears.
            String cnt = HttpUtil.getHttpURLContent(availableReleaseURL);
            System.out.println(cnt);
            int availRel = 0;
            if (cnt!=null){
                // entries are separated by ';', each written as key=value
                StringTokenizer tok = new StringTokenizer(cnt,";");
                if (tok.hasMoreTokens())
                    versionEntry = tok.nextToken();
                if (tok.hasMoreTokens())
                    fileNameEntry = tok.nextToken();
                if (tok.hasMoreTokens())
                    fileSizeEntry = tok.nextToken();
                if (tok.hasMoreTokens())
                    jarFileEntry = tok.nextToken();
                if (tok.hasMoreTokens())
                    jarSizeEntry = tok.nextToken();

                tok = new StringTokenizer(versionEntry,"=");
                if (tok.hasMoreTokens())
                    tok.nextToken();
                if (tok.hasMoreTokens())
                    version = tok.nextToken();
                System.out.println(version);
                int newRel1 = 0;
                int newRel2 = 0;
                int newRel3 = 0;
                int newRel4 = 0;
                // Up to four dot-separated parts are read; missing parts stay 0, so "2.1" compares
                // as 2.1.0.0. A non-numeric part throws and ends in the catch below without any
                // dialog.
                tok =  new StringTokenizer(version,".");
                if (tok.hasMoreTokens())
                    newRel1 = Integer.parseInt(tok.nextToken());
                System.out.println("1st: "+newRel1);
                if (tok.hasMoreTokens())
                    newRel2 = Integer.parseInt(tok.nextToken());
                System.out.println("1st: "+newRel2);
                if (tok.hasMoreTokens())
                    newRel3 = Integer.parseInt(tok.nextToken());
                System.out.println("1st: "+newRel3);
                if (tok.hasMoreTokens())
                    newRel4 = Integer.parseInt(tok.nextToken());
                System.out.println("1st: "+newRel4);

                int insRel1 = 0;
                int insRel2 = 0;
                int insRel3 = 0;
                int insRel4 = 0;
                // With no stored release the installed version counts as 1.0.0.0.
                StringTokenizer instok = new StringTokenizer(prefs.get("installedRelease","1.0.0.0"),".");
                if (instok.hasMoreTokens())
                    insRel1 = Integer.parseInt(instok.nextToken());
                System.out.println("1st: "+insRel1);
                if (instok.hasMoreTokens())
                    insRel2 = Integer.parseInt(instok.nextToken());
                System.out.println("1st: "+insRel2);
                if (instok.hasMoreTokens())
                    insRel3 = Integer.parseInt(instok.nextToken());
                System.out.println("1st: "+insRel3);
                if (instok.hasMoreTokens())
                    insRel4 = Integer.parseInt(instok.nextToken());
                System.out.println("1st: "+insRel4);
                if (insRel1 < newRel1)
                    download();
                else if (insRel1==newRel1){
                    if (insRel2<newRel2)
                        download();
                    else if (insRel2==newRel2){
                        if (insRel3 < newRel3)
                            download();
                        else if (insRel3==newRel3){
                            if (insRel4 < newRel4)
                                download();
                            else {
                                if (notifyIfnotAvail) JOptionPane.showMessageDialog(null,"Congratulations, your software is up to date.\n","No Updates Available",JOptionPane.INFORMATION_MESSAGE);
                            }
                        }else {
                            if (notifyIfnotAvail) JOptionPane.showMessageDialog(null,"Congratulations, your software is up to date.\n","No Updates Available",JOptionPane.INFORMATION_MESSAGE);
                        }
                    }else {
                        if (notifyIfnotAvail) JOptionPane.showMessageDialog(null,"Congratulations, your software is up to date.\n","No Updates Available",JOptionPane.INFORMATION_MESSAGE);
                    }
                }else {
                    if (notifyIfnotAvail) JOptionPane.showMessageDialog(null,"Congratulations, your software is up to date.\n","No Updates Available",JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }catch(Exception ex){
            // Network and parse failures are only printed, so the user sees nothing.
            ex.printStackTrace();
        }
        return false;
    }
    /**
     * fileName comes from download, so the check must have run on this instance first. The program
     * exits right after starting the installer, and only if the user answers Yes.
     */
    public void installNewVersion() throws Exception {
        int confirmValue = JOptionPane.showConfirmDialog(null, "Closing software....\nePay Charge will be closing in order for udpates to be installed.\nPress Yes to continue.","Closing Application", JOptionPane.YES_NO_OPTION);
        if (confirmValue==JOptionPane.YES_OPTION){
            Runtime.getRuntime().exec(downloadTempURL+fileName);
            System.exit(0);
        }
    }
    /**
     * Checked exceptions from installNewVersion are caught here, because run cannot declare them.
     */
    public void run() {
        try {
            if (downloadInstall){
                installNewVersion();
            } else {
                newerVersionAvailable();
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Runs one check on a new thread with notification off, so a dialog appears only when a newer
     * release exists.
     */
    public static void main(String[] args) {
        try {
            LiveUpdate lu = new LiveUpdate();
            new Thread(lu).start();
            System.out.print(System.getProperty("os.name"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
