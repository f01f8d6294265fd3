/*
 * Works the main window's menus as a user would and checks what they store and show. Menu items
 * are clicked through click on a background thread, because what they open may block until
 * answered. A newly opened window is found by comparing Window.getWindows() with a list taken
 * before the click. Per-user settings land in TestSupport.prefs() under keys starting with the
 * user name and an underscore.
 */
package talvilin.jcharge;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The main window's File, Edit and Settings menus, as a logged-in clerk uses them. */
public class MenusTest {

	/** Clicks a menu item on its own thread, since what it opens may wait for an answer. */
	static void click(String text) throws Exception {
		// Calling doClick on the calling thread would block on a modal dialog that nothing could
		// then answer.
		TestSupport.background(TestSupport.menuItem(TestSupport.main().getJMenuBar(), text)::doClick);
	}

	@Test
	public void preferencesAreStoredAndApplied() throws Exception {
		TestSupport.login("decorator", "secret1", "admin", null);
		// The snapshot lets awaitWindow pick out the dialog the click creates.
		List<Window> before = Arrays.asList(Window.getWindows());
		click("Preferences...");
		PreferencesDialog dialog = (PreferencesDialog) TestSupport.awaitWindow(PreferencesDialog.class, before);
		dialog.colorLabel.setBackground(new Color(10, 20, 30));
		dialog.checkUpdatesCheckBox.setSelected(false);
		// OK is pressed on the event thread with invokeAndWait, so the stores and the desktop
		// color are done before the asserts run.
		SwingUtilities.invokeAndWait(dialog.okButton::doClick);
		// The color is stored as comma-separated red, green and blue values.
		assertEquals("10,20,30", TestSupport.prefs().get("decorator_bgColor", ""));
		assertEquals("false", TestSupport.prefs().get("decorator_autoUpdate", ""));
		assertEquals(new Color(10, 20, 30), USA_ePay_Charge.theDesktop.getBackground());
	}

	@Test
	public void lookAndFeelChoiceIsStored() throws Exception {
		USA_ePay_Charge main = TestSupport.main();
		click("Java");
		// waitFor polls until an option pane appears in the main window's layered pane.
		TestSupport.waitFor(() -> TestSupport.pane(main.getLayeredPane()) != null);
		JOptionPane pane = TestSupport.pane(main.getLayeredPane());
		assertTrue(String.valueOf(pane.getMessage()).contains("requires that you restart"));
		// Setting the pane's value answers it as OK.
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		// The look-and-feel key has no user prefix, so the choice applies to every user.
		assertEquals(main.javaLook, TestSupport.prefs().get("lookAndFeel", ""));
	}

	@Test
	public void exitAsksFirstAndNoKeepsTheProgram() throws Exception {
		USA_ePay_Charge main = TestSupport.main();
		// answer clicks Exit, replies No, and returns the message that was asked.
		String asked = AccountsTest.answer(TestSupport.menuItem(main.getJMenuBar(), "Exit")::doClick, JOptionPane.NO_OPTION);
		assertTrue(asked, asked.contains("Are you sure you want to exit"));
		// After No the main window must still be showing.
		assertTrue(main.isShowing());
	}

	@Test
	public void undoStepsBackThroughMoreThanOneEdit() throws Exception {
		USA_ePay_Charge main = TestSupport.main();
		TestSupport.login("typist", "secret1", "admin", null);
		SwingUtilities.invokeAndWait(main.saleMenuItem::doClick);
		SaleInternalFrame sale = TestSupport.frame(SaleInternalFrame.class);
		javax.swing.JTextField name = sale.manualPanel.ccNameTextField;
		// The manual tab is selected first so the name field is showing, since focus can go only
		// to a showing component.
		sale.jTabbedPane1.setSelectedComponent(sale.manualPanel);
		// A field gets focus only in the active window, hence toFront before requestFocus and the
		// wait on isFocusOwner.
		main.toFront();
		SwingUtilities.invokeAndWait(name::requestFocus);
		TestSupport.waitFor(name::isFocusOwner);
		assertTrue("focus on the field", name.isFocusOwner());
		// Each letter is typed by its own replaceSelection call, so there are three edits. Two
		// undos take "ABC" back to "A".
		for (String typed : new String[] {"A", "B", "C"})
			SwingUtilities.invokeAndWait(() -> name.replaceSelection(typed));
		SwingUtilities.invokeAndWait(main.undoMenuItem::doClick);
		SwingUtilities.invokeAndWait(main.undoMenuItem::doClick);
		assertEquals("A", name.getText());
		sale.dispose();
	}
}
