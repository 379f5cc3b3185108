/*
 * Moves two solver flags between Preferences and a preferences page. The constructor reads them,
 * getEditor shows them as check boxes, and valid copies the boxes back through verify before
 * writing both flags. getEditor has to run before valid, because verify reads the boxes that
 * getEditor creates; PropertyOptionPanel builds the editor in its constructor.
 */
package fr.prineno.graphik.cogui.edit.prefs;

import fr.prineno.graphik.cogui.edit.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Options of the program's own solver: multithreading and the depth-first query build.
 */
public class Cog4jProperty extends CoguiPref {

	protected boolean multiThread, deepFirst;

	protected JCheckBox checkBoxMultiThread, checkBoxDeepFirst;

	public Cog4jProperty() {
		multiThread = Preferences.useMultiThreadWithCog4j();
		deepFirst = Preferences.useDeepFirstWithCog4j();
	}

	public String getTitle() {
		return "Java solver options";
	}

	public boolean valid() {
		boolean verif = verify();
		if (verif) {
			Preferences.setMultiThreadWithCog4j(multiThread);
			Preferences.setDeepFirstWithCog4j(deepFirst);
		}
		return verif;
	}

	/**
	 * Never refuses a value, so valid always stores both flags.
	 */
	protected boolean verify() {
		multiThread = checkBoxMultiThread.isSelected();
		deepFirst = checkBoxDeepFirst.isSelected();
		return true;
	}

	public JComponent getEditor() {
		Font font = new Font("SansSerif", Font.PLAIN, 11);
		JPanel panel = new JPanel(new VerticalFlowLayout());
		// Each call makes fresh boxes and replaces the fields, so verify reads the boxes of the
		// last editor built.
		checkBoxMultiThread = new JCheckBox("multithreaded search", multiThread);
		checkBoxDeepFirst = new JCheckBox("depth-first query build", deepFirst);
		checkBoxMultiThread.setFont(font);
		checkBoxDeepFirst.setFont(font);
		panel.add(checkBoxMultiThread);
		panel.add(checkBoxDeepFirst);
		return panel;
	}
}
