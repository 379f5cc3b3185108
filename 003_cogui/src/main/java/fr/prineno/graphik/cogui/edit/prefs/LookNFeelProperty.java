package fr.prineno.graphik.cogui.edit.prefs;

import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.OceanTheme;

/**
 * The look and feel preference. The value stored by Preferences.setLookAndFeel is "system"
 * (the platform's look and feel), the name of an installed look and feel (for example "Metal",
 * "Nimbus") or a look-and-feel class name. The page lists "system" and the installed ones; OK
 * stores the choice and redraws the open windows in it.
 */
public class LookNFeelProperty extends CoguiPref {

	protected String lf;

	protected JComboBox jCombo;

	public LookNFeelProperty() {
		lf = Preferences.getLookAndFeel();
	}

	public String getTitle() {
		return "Look and feel";
	}

	public boolean valid() {
		String old = lf;
		if (!verify())
			return false;
		Preferences.setLookAndFeel(lf);
		if (!lf.equals(old)) {
			try {
				changeLF(lf, true);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, "Look and feel " + lf + " cannot be set: " + e.getMessage(),
						"Look and feel", JOptionPane.ERROR_MESSAGE);
			}
		}
		return true;
	}

	protected boolean verify() {
		if (jCombo.getSelectedItem() == null)
			return false;
		lf = (String) jCombo.getSelectedItem();
		return true;
	}

	public JComponent getEditor() {
		Font font = new Font("SansSerif", Font.PLAIN, 11);
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel label = new JLabel("look and feel:");
		label.setFont(font);
		jCombo = new JComboBox();
		jCombo.setFont(font);
		jCombo.addItem("system");
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
			jCombo.addItem(info.getName());
		// a stored class name is listed as it is
		if (((javax.swing.DefaultComboBoxModel) jCombo.getModel()).getIndexOf(lf) < 0)
			jCombo.addItem(lf);
		jCombo.setSelectedItem(lf);
		panel.add(label);
		panel.add(jCombo);
		return panel;
	}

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
