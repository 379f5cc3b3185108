package fr.prineno.graphik.cogui.edit.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * The window shown while the application starts: the logo, closed after the given time or
 * when the caller disposes of it, whichever comes first.
 */
public class SplashWindow extends JWindow {
	private static final long serialVersionUID = 1L;

	public SplashWindow(int duration) {
		JLabel label = new JLabel(IconFactory.getImageIcon("logo_cogui.png"));
		label.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		getContentPane().add(label);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
		Timer timer = new Timer(duration, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		timer.setRepeats(false);
		timer.start();
	}
}
