/*
 * Logs users in through TestSupport.login and checks what Login then reports: the user name, the
 * source key stored under the install key, the user type, and which actions isActionPermitted
 * allows.
 */
package talvilin.jcharge;

import static org.junit.Assert.*;

import org.junit.Test;

/** Login.login against the users that Setup stored. */
public class LoginTest {

	@Test
	public void rightPasswordLogsInWrongOneDoesNot() throws Exception {
		// The permissions value is a comma-terminated list. "sales" is in it and "void" is not, as
		// the asserts below check.
		TestSupport.login("clerk", "secret1", "user", "sales,reports,");
		assertEquals("clerk", Login.getUser());
		assertEquals(TestSupport.prefs().get(Login.getInstallKey() + "_sourcekey", ""), Login.getSourceKey());
		assertTrue(Login.isActionPermitted("sales"));
		assertFalse(Login.isActionPermitted("void"));
		// A wrong password and an unknown user name both make login return false.
		assertFalse(Login.login("clerk", "secret2"));
		assertFalse(Login.login("nobody", "secret1"));
	}

	@Test
	public void adminWithoutPermissionsValueMayDoEverything() throws Exception {
		// With a null permissions value, an admin is expected to be allowed every action.
		TestSupport.login("boss", "secret9", "admin", null);
		assertEquals("admin", Login.getUserType());
		assertTrue(Login.isActionPermitted("void"));
		assertTrue(Login.isActionPermitted("settings"));
	}
}
