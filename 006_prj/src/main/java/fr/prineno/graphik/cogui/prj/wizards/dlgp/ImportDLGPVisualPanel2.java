/*
 * Swing form for the second import step. It holds four option check boxes, all selected at start,
 * and a combo box listing the given labels, from which the top concept type is picked. Whenever
 * the vocabulary-completion box changes, it enables or disables the other three boxes, so those
 * can only be toggled while completion is allowed. A wizard panel reads the choices through the
 * getters, and the combo's selected index matches the position in the label array passed in.
 */
package fr.prineno.graphik.cogui.prj.wizards.dlgp;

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

public final class ImportDLGPVisualPanel2 extends JPanel {

  private JCheckBox cbDeduceSignatures;
  private JCheckBox cbDeduceBannedTypes;
  private JCheckBox cbModifyVocabulary;
  private JCheckBox cbRemoveUsedRules;
  private JComboBox comboTop = null;

  /**
   * The combo lists ctLabels in order. An empty array leaves it with no selection, so its selected
   * index is -1.
   */
  public ImportDLGPVisualPanel2(String[] ctLabels) {
    // initComponents installs a GroupLayout, which the next line replaces with a vertical flow
    // layout for the stacked sub-panels.
    initComponents();
    setLayout(new VerticalFlowLayout(0, 5, 1, true, false));

    JPanel optionPanel = new JPanel(new VerticalFlowLayout());
    JPanel toExistingPanel = new JPanel(new VerticalFlowLayout());
    Border border = new TitledBorder("Import in current project");
    toExistingPanel.setBorder(border);

    add(optionPanel);
    add(toExistingPanel);

    this.cbModifyVocabulary = new JCheckBox("Vocabulary completion allowed");
    cbModifyVocabulary.setSelected(true);
    // The listener uses the three boxes created below. It only runs on later state changes, and by
    // then those boxes exist.
    cbModifyVocabulary.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        cbDeduceSignatures.setEnabled(cbModifyVocabulary.isSelected());
        cbDeduceBannedTypes.setEnabled(cbModifyVocabulary.isSelected());
        cbRemoveUsedRules.setEnabled(cbModifyVocabulary.isSelected());
      }
    });
    optionPanel.add(cbModifyVocabulary);

    this.cbDeduceSignatures = new JCheckBox("Define relation type signature from rules");
    cbDeduceSignatures.setSelected(true);
    optionPanel.add(cbDeduceSignatures);

    cbRemoveUsedRules = new JCheckBox("Remove rules already defined in a relation type signature");
    cbRemoveUsedRules.setSelected(true);
    optionPanel.add(cbRemoveUsedRules);

    cbDeduceBannedTypes = new JCheckBox("Replace negative constraint by equivalent banned type");
    cbDeduceBannedTypes.setSelected(true);
    optionPanel.add(cbDeduceBannedTypes);

    // Row inside the titled border that holds the top-type label and the combo.
    JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEADING));
    JLabel topsLabel = new JLabel("Select Max.concept type:");
    p2.add(topsLabel);
    comboTop = new JComboBox<>(ctLabels);
    p2.add(comboTop);
    toExistingPanel.add(p2);
  }

  @Override
  public String getName() {
    return "Import Options";
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents() {

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
    );
  }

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
