/*
 * Moves the default-rules flag between Preferences and a preferences page. The constructor reads
 * it, getEditor shows it as a check box, and valid stores the box's state after verify copies it
 * into the field. getEditor must run before valid, because the box exists only from that call on.
 */
package fr.prineno.graphik.cogui.edit.prefs;

import fr.prineno.graphik.cogui.edit.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Experimental features: the default rules, which the project tree offers only when allowed.
 */
public class ExperimentalProperty extends CoguiPref {

	protected boolean defaultRules;

	protected JCheckBox checkBoxDefaultRules;

	public ExperimentalProperty() {
		defaultRules = Preferences.allowDefaultRules();
	}

	public String getTitle() {
		return "Experimental features";
	}

	public boolean valid() {
		boolean verif = verify();
		if (verif)
			Preferences.setDefaultRules(defaultRules);
		return verif;
	}

	protected boolean verify() {
		defaultRules = checkBoxDefaultRules.isSelected();
		return true;
	}

	public JComponent getEditor() {
		Font font = new Font("SansSerif", Font.PLAIN, 11);
		JPanel panel = new JPanel(new VerticalFlowLayout());
		checkBoxDefaultRules = new JCheckBox("default rules", defaultRules);
		checkBoxDefaultRules.setFont(font);
		// valid writes the flag to Preferences at once; only this label says when the change is
		// felt.
		JLabel label = new JLabel("(takes effect at the next start)");
		label.setFont(font);
		panel.add(checkBoxDefaultRules);
		panel.add(label);
		return panel;
	}
}
