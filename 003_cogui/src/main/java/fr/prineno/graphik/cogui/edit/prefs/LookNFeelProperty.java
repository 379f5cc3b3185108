package fr.prineno.graphik.cogui.edit.prefs;

import java.awt.Window;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.OceanTheme;

/**
 * The look and feel preference. The value stored by Preferences.setLookAndFeel is "system"
 * (the platform's look and feel), the name of an installed look and feel (for example "Metal",
 * "Nimbus") or a look-and-feel class name.
 */
public class LookNFeelProperty {

	/**
	 * Sets the look and feel named by lf. With updateUI, the windows already shown are redrawn in
	 * it. An unknown name or a class that cannot be loaded throws, leaving the current one.
	 */
	public static void changeLF(String lf, boolean updateUI) throws Exception {
		String className = getClassName(lf);
		if (className.equals(UIManager.getCrossPlatformLookAndFeelClassName()))
			MetalLookAndFeel.setCurrentTheme(new OceanTheme());
		UIManager.setLookAndFeel(className);
		if (updateUI) {
			for (Window w : Window.getWindows())
				SwingUtilities.updateComponentTreeUI(w);
		}
	}

	/**
	 * The class name of the look and feel the preference value names.
	 */
	public static String getClassName(String lf) {
		if (lf == null || lf.equals("system"))
			return UIManager.getSystemLookAndFeelClassName();
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
			if (info.getName().equalsIgnoreCase(lf))
				return info.getClassName();
		}
		return lf;
	}
}
