package fr.prineno.graphik.cogui.edit.prefs;

import fr.prineno.graphik.cogui.edit.dialog.SelectSolverComboBox;
import fr.prineno.graphik.cogui.edit.project.ProjectManager;

import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The solver used by the queries and rule applications. The solver combo stores a choice as soon
 * as it is made, so valid() has nothing left to store.
 */
public class SolverProperty extends CoguiPref {

	public String getTitle() {
		return "Solver";
	}

	public boolean valid() {
		return verify();
	}

	protected boolean verify() {
		return true;
	}

	public JComponent getEditor() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel label = new JLabel("solver used by queries and rules:");
		label.setFont(new Font("SansSerif", Font.PLAIN, 11));
		panel.add(label);
		panel.add(new SelectSolverComboBox(ProjectManager.instance().getCurrentEnvironment()));
		return panel;
	}
}
