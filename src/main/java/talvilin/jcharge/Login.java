/*
 * Authenticates a user against the preferences node and keeps the session in static fields that
 * the rest of the program reads through the getters. The user list sits under one key, and each
 * user's other values are stored under keys prefixed with the username. isActionPermitted then
 * checks actions against the permissions loaded at login.
 */
package talvilin.jcharge;

import java.util.prefs.Preferences;

import talvilin.util.EncryptUtil;
import talvilin.util.ListUtil;

public class Login {
        public static String TalviLinUsername = null;
        public static String UserSourceKey = null;
        public static String UserInstallKey = null;
        public static String TemplateName = null;
	public static String productVersion = "";
        public static String permissions = "";
        public static String userType = "";
        public static Preferences prefs;
    public static boolean login(String username, String password) throws Exception {
        EncryptUtil enc = new EncryptUtil();
	prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
        String users = prefs.get("jchargeusers","");
        // The username must appear in the stored user list before any password is checked.
        if (!ListUtil.isItemInList(username, users))
            return false;
        // The stored password is decrypted and compared exactly, so case and spacing must match.
        String systemPassword = enc.decrypt(prefs.get(username+"_password",""));
        if (!systemPassword.equals(password))
            return false;
        // Session fields are set only after both checks pass, so a failed attempt leaves any
        // earlier values in place.
        TalviLinUsername = username;
        UserSourceKey = prefs.get(username+"_sourcekey","");
        UserInstallKey = prefs.get(username+"_installkey","");
        TemplateName = prefs.get(username+"_receiptTemplate","Full Page");
	// Without a stored release, the version falls back to the release constant shipped with the
	// program.
	productVersion = prefs.get("installedRelease",USA_ePay_Charge.softwareRelease);
        permissions = enc.decrypt(prefs.get(username+"_permissions",""));
        userType = enc.decrypt(prefs.get(username+"_type",""));
        return true;
    }

    public static boolean isActionPermitted(String name){
        // Only the "user" type is restricted to the listed permissions; every other type,
        // including an empty one, passes, e.g. "admin" gets true for any name.
        if (userType.equals("user")){
            if (!ListUtil.isItemInList(name,permissions)){
                return false;
            }
        }
        return true;
    }
    /**
     * Clears the name and the two keys; the template, permissions and user type keep their values.
     */
    public static void logout() {
        Login.TalviLinUsername = null;
        Login.UserSourceKey = null;
        Login.UserInstallKey = null;
    }
    public static String getUserType() {
        return Login.userType;
    }
    public static String getSourceKey() {
        return Login.UserSourceKey;
    }
    public static String getUser() {
        return Login.TalviLinUsername;
    }
    public static String getInstallKey() {
        return Login.UserInstallKey;
    }
    public static String getTemplateName() {
        return Login.TemplateName;
    }
    public static void setTemplateName(String templateName) {
        Login.TemplateName = templateName;
    }
}
