/*
 * Builds the Swing form for the second step of the OWL import wizard. It holds four option
 * checkboxes and a combo box whose items are the concept type labels passed to the constructor.
 * Getters hand out the live components, so the wizard panel reads their current state when it
 * stores settings. The vocabulary-completion box switches the other three on or off through a
 * change listener. All four boxes start selected, so every option begins enabled.
 */
package fr.prineno.graphik.cogui.prj.wizards.owl;

import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.FlowLayout;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ImportOWLVisualPanel2 extends JPanel {

	private JCheckBox cbDeduceSignatures;
	private JCheckBox cbDeduceBannedTypes;
	private JCheckBox cbModifyVocabulary;
	private JCheckBox cbRemoveUsedRules;
	private JComboBox comboTop = null;

	public ImportOWLVisualPanel2(String[] ctLabels) {
		initComponents();
		// This replaces the GroupLayout that initComponents has just installed, so the vertical
		// flow layout decides the final arrangement.
		this.setLayout(new VerticalFlowLayout(0, 5, 1, true, false));
		JPanel optionPanel = new JPanel(new VerticalFlowLayout());
		JPanel toExistingPanel = new JPanel(new VerticalFlowLayout());

		Border border = new TitledBorder("Import in current project");
		toExistingPanel.setBorder(border);
		this.add(optionPanel);
		this.add(toExistingPanel);

		cbModifyVocabulary = new JCheckBox("Vocabulary completion allowed");
		// The box is selected before its listener is attached, so no change event fires while the
		// other three checkbox fields are still null.
		cbModifyVocabulary.setSelected(true);
		cbModifyVocabulary.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Each change re-reads the selection state, so the three dependent boxes end up
				// enabled exactly when vocabulary completion is allowed; their own checked state
				// is left as it was.
				cbDeduceSignatures.setEnabled(cbModifyVocabulary.isSelected());
				cbDeduceBannedTypes
						.setEnabled(cbModifyVocabulary.isSelected());
				cbRemoveUsedRules.setEnabled(cbModifyVocabulary.isSelected());
			}
		});
		optionPanel.add(cbModifyVocabulary);

		cbDeduceSignatures = new JCheckBox(
				"Define relation type signature from rules");
		cbDeduceSignatures.setSelected(true);
		optionPanel.add(cbDeduceSignatures);

		cbRemoveUsedRules = new JCheckBox(
				"Remove rules already defined in a relation type signature");
		cbRemoveUsedRules.setSelected(true);
		optionPanel.add(cbRemoveUsedRules);

		cbDeduceBannedTypes = new JCheckBox(
				"Replace negative constraint by equivalent banned type");
		cbDeduceBannedTypes.setSelected(true);
		optionPanel.add(cbDeduceBannedTypes);

		final JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEADING));
		JLabel topsLabel = new JLabel("Select Max.concept type:");
		p2.add(topsLabel);
		// Items keep the order of ctLabels, so a selected index can be mapped back to the
		// hierarchy root at that same position.
		comboTop = new JComboBox(ctLabels);
		p2.add(comboTop);

		toExistingPanel.add(p2);
	}

	/**
	 * The wizard action reads this name through getComponent().getName() and uses it as the step
	 * label, so it must stay stable.
	 */
	public String getName() {
		return "Import Options";
	}

	// This method is called from within the constructor to
	// initialize the form.
	@SuppressWarnings("unchecked")
	private void initComponents() {

		// The 400 by 300 preferred gaps only apply until the constructor swaps in its own layout.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGap(0, 400, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGap(0, 300, Short.MAX_VALUE));
	}

	/**
	 * Callers receive the component itself, not a snapshot, so isSelected reflects the user's
	 * latest choice.
	 */
	public JCheckBox getCbDeduceSignatures() {
		return cbDeduceSignatures;
	}

	public JCheckBox getCbDeduceBannedTypes() {
		return cbDeduceBannedTypes;
	}

	public JCheckBox getCbModifyVocabulary() {
		return cbModifyVocabulary;
	}

	public JCheckBox getCbRemoveUsedRules() {
		return cbRemoveUsedRules;
	}

	public JComboBox getComboTop() {
		return comboTop;
	}

}
