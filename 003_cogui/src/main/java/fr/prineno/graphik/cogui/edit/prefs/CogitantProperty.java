/*
 * Moves one flag between Preferences and a preferences page. The constructor reads it, getEditor
 * shows it as a check box, and valid writes it back after verify copies the box into the field.
 * getEditor must run first, since checkBoxTempFile is set only there.
 */
package fr.prineno.graphik.cogui.edit.prefs;

import fr.prineno.graphik.cogui.edit.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Options of the Cogitant solver: whether the knowledge base is handed over through a temporary
 * file.
 */
public class CogitantProperty extends CoguiPref {

	protected boolean useTempFile;

	protected JCheckBox checkBoxTempFile;

	public CogitantProperty() {
		useTempFile = Preferences.useTempFileWithCogitant();
	}

	public String getTitle() {
		return "Cogitant options";
	}

	public boolean valid() {
		boolean verif = verify();
		if (verif)
			Preferences.setUseTempFileWithCogitant(useTempFile);
		return verif;
	}

	/**
	 * Accepts any state of the box, so valid always stores the flag.
	 */
	protected boolean verify() {
		useTempFile = checkBoxTempFile.isSelected();
		return true;
	}

	public JComponent getEditor() {
		JPanel panel = new JPanel(new VerticalFlowLayout());
		checkBoxTempFile = new JCheckBox("use a temporary file to transmit the knowledge base", useTempFile);
		checkBoxTempFile.setFont(new Font("SansSerif", Font.PLAIN, 11));
		panel.add(checkBoxTempFile);
		return panel;
	}
}
