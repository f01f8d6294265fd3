/*
 * Shows an undecorated window holding a classpath image, centred on the screen. splash() loads the
 * image, sizes the window to it and makes it visible.
 */
package talvilin.jcharge;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Window showing the splash image while the main window is built.
 */
public class SplashScreen extends JWindow {
	private String imageResource;

	public SplashScreen(String imageResource) {
		this.imageResource = imageResource;
	}

	public void splash() {
		getContentPane().add(new JLabel(new ImageIcon(SplashScreen.class.getResource(imageResource))));
		pack();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// For a 400-pixel-wide image on a 1920-pixel screen, x is (1920 - 400) / 2 = 760.
		setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
		setVisible(true);
	}
}
