/*
 * Turns the passwords, user types, permissions and reminder answers that the program keeps in
 * Preferences into text that cannot be read there, and back. The same input always gives the same
 * output, so a typed password can be compared with the stored one in its encrypted form; the empty
 * string stays empty both ways, because an admin has no permissions value.
 */
package talvilin.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

	private static final byte[] KEY = "talvilin.jcharge".getBytes();

	public String encrypt(String text) throws Exception {
		if (text == null || text.equals("")) {
			return "";
		}
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")));
	}

	public String decrypt(String text) throws Exception {
		if (text == null || text.equals("")) {
			return "";
		}
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)), "UTF-8");
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "AES"));
		return cipher;
	}
}
