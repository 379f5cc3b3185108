/*
 * Opens a URL with the desktop browse action when it is supported, or else by running xdg-open;
 * any failure, including a malformed URI, ends in a warning dialog rather than an exception.
 */
package fr.prineno.graphik.cogui.edit.util;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

/**
 * Opens a web page in the user's browser.
 */
public class BrowserControl {

	public static void displayURL(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
			} else {
				new ProcessBuilder("xdg-open", url).start();
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Could not open a browser on " + url + "\n" + e.getMessage(),
					"Browser", JOptionPane.WARNING_MESSAGE);
		}
	}
}
