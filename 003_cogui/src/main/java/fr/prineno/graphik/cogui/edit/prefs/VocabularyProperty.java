/*
 * Moves two cycle flags between Preferences and a preferences page. The constructor reads them,
 * getEditor builds one check box per flag, and valid writes both after verify copies the boxes
 * into the fields. valid needs getEditor to have run first, because the boxes are created only
 * there. The two flags are stored independently, so warnings can be on while cycles are refused,
 * or the other way round.
 */
package fr.prineno.graphik.cogui.edit.prefs;

import fr.prineno.graphik.cogui.edit.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Vocabulary checks: whether the type hierarchies may hold cycles and whether a detected cycle is
 * reported. The vocabulary control reads both.
 */
public class VocabularyProperty extends CoguiPref {

	protected boolean allowCycles, warningCycles;

	protected JCheckBox checkBoxAllowCycles, checkBoxWarningCycles;

	public VocabularyProperty() {
		allowCycles = Preferences.allowCycles();
		warningCycles = Preferences.warningCycles();
	}

	public String getTitle() {
		return "Vocabulary";
	}

	public boolean valid() {
		boolean verif = verify();
		if (verif) {
			Preferences.setAllowCycles(allowCycles);
			Preferences.setWarningCycles(warningCycles);
		}
		return verif;
	}

	/**
	 * Always accepts, so valid never skips the write.
	 */
	protected boolean verify() {
		allowCycles = checkBoxAllowCycles.isSelected();
		warningCycles = checkBoxWarningCycles.isSelected();
		return true;
	}

	public JComponent getEditor() {
		Font font = new Font("SansSerif", Font.PLAIN, 11);
		JPanel panel = new JPanel(new VerticalFlowLayout());
		checkBoxAllowCycles = new JCheckBox("allows cycles in type hierarchies", allowCycles);
		checkBoxWarningCycles = new JCheckBox("warns when cycles are detected", warningCycles);
		checkBoxAllowCycles.setFont(font);
		checkBoxWarningCycles.setFont(font);
		panel.add(checkBoxAllowCycles);
		panel.add(checkBoxWarningCycles);
		return panel;
	}
}
