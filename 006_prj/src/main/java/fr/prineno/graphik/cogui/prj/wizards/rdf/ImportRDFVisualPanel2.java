/*
 * Builds the "Import options" step of the RDF import wizard as a vertical stack. The stack holds a
 * completion checkbox, two mutually exclusive radio buttons, an OWL checkbox and a nested "OWL
 * options" box of six checkboxes. Enabling is chained: the completion checkbox gates the two radio
 * buttons and the OWL checkbox, and the OWL checkbox gates the six OWL options. Item listeners
 * keep this in step, and the end of the constructor sets the starting states. Callers read the
 * user's choices through the getters, which return the live components rather than copied values.
 */
package fr.prineno.graphik.cogui.prj.wizards.rdf;

import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public final class ImportRDFVisualPanel2 extends JPanel {
    private JRadioButton rbModifySignature;
    private JRadioButton rbSpecializingRule;
    private JCheckBox cbSupportCompletion;
    private JCheckBox cbOwl;
    private JCheckBox cbDisjointWith;
    private JCheckBox cbAllValuesFrom;
    private JCheckBox cbSymmetry;
    private JCheckBox cbTransitivity;
    private JCheckBox cbInverseOf;
    private JCheckBox cbKeepAnonymousClasses;

    /**
     * The listeners registered below refer to fields that are assigned later in this constructor.
     * This works because item events arrive only when the user toggles a box, which happens after
     * construction.
     */
    public ImportRDFVisualPanel2() {
        initComponents();
		// Replaces the GroupLayout that initComponents has just installed, so the option groups
		// are stacked vertically by the project's flow layout.
		this.setLayout(new VerticalFlowLayout(0, 5, 1, true, false));
        JPanel transfoOptionPanel = new JPanel(new VerticalFlowLayout());
        setTitledBorder(transfoOptionPanel, "Natural mode options");
        
        this.cbSupportCompletion = new JCheckBox("Vocabulary completion allowed");
        transfoOptionPanel.add(this.cbSupportCompletion);
        this.cbSupportCompletion.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				rbModifySignature.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
				rbSpecializingRule.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
				cbOwl.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
			}
        });
		
        rbModifySignature = new JRadioButton("Modify relation type signatures");
        rbSpecializingRule = new JRadioButton("Generate specializing rules");
        // The group allows at most one of the two buttons to be selected, and neither is selected
        // at first.
        ButtonGroup group = new ButtonGroup();
		group.add(rbModifySignature);
		group.add(rbSpecializingRule);
		transfoOptionPanel.add(rbModifySignature);
        transfoOptionPanel.add(rbSpecializingRule);
		
        cbOwl = new JCheckBox("Consider OWL semantics");
        cbOwl.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				cbDisjointWith.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
				cbAllValuesFrom.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
				cbSymmetry.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
				cbTransitivity.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
				cbInverseOf.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
				cbKeepAnonymousClasses.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
			}
        });
		transfoOptionPanel.add(this.cbOwl);

		JPanel owlPanel = new JPanel(new VerticalFlowLayout(0, 5, 1, true, false));
        setTitledBorder(owlPanel, "OWL options");
        
		cbDisjointWith = new JCheckBox("generate disjoint types from 'disjointWith'");
        owlPanel.add(cbDisjointWith);

		cbAllValuesFrom = new JCheckBox("generate rules from 'allValuesFrom'");
        owlPanel.add(cbAllValuesFrom);
		
		cbSymmetry = new JCheckBox("generate symmetry rules");
        owlPanel.add(cbSymmetry);

		cbTransitivity = new JCheckBox("generate transitivity rules");
        owlPanel.add(cbTransitivity);
        
		cbInverseOf = new JCheckBox("generate inverseOf rules");
        owlPanel.add(cbInverseOf);
        
        cbKeepAnonymousClasses = new JCheckBox("keep anonymous classes");
        owlPanel.add(cbKeepAnonymousClasses);
        
        transfoOptionPanel.add(owlPanel);
        
        // Listeners fire only on changes, so the starting enabled states are set here by hand. No
        // box starts checked, so the radio buttons, the OWL checkbox and all six OWL options begin
        // disabled.
        rbModifySignature.setEnabled(cbSupportCompletion.isSelected());
        rbSpecializingRule.setEnabled(cbSupportCompletion.isSelected());
        cbOwl.setEnabled(cbSupportCompletion.isSelected());
        cbDisjointWith.setEnabled(cbOwl.isSelected());
        cbAllValuesFrom.setEnabled(cbOwl.isSelected());
        cbSymmetry.setEnabled(cbOwl.isSelected());
        cbTransitivity.setEnabled(cbOwl.isSelected());
        cbInverseOf.setEnabled(cbOwl.isSelected());
        cbKeepAnonymousClasses.setEnabled(cbOwl.isSelected());
        this.add(transfoOptionPanel);
    }

    public JRadioButton getRbModifySignature() {
        return this.rbModifySignature;
    }

    public JRadioButton getRbSpecializingRule() {
        return this.rbSpecializingRule;
    }

    public JCheckBox getCbSupportCompletion() {
        return this.cbSupportCompletion;
    }

    public JCheckBox getCbOwl() {
        return this.cbOwl;
    }

    public JCheckBox getCbDisjointWith() {
        return cbDisjointWith;
    }

    public JCheckBox getCbAllValuesFrom() {
        return cbAllValuesFrom;
    }

    public JCheckBox getCbSymmetry() {
        return cbSymmetry;
    }

    public JCheckBox getCbTransitivity() {
        return cbTransitivity;
    }

    public JCheckBox getCbInverseOf() {
        return cbInverseOf;
    }

    public JCheckBox getCbKeepAnonymousClasses() {
        return cbKeepAnonymousClasses;
    }
    
    /**
     * Component name of the panel. The wizard action takes each step's label from its component's
     * name, so this text appears as the step title.
     */
    public @Override
    String getName() {
        return "Import options";
    }
    
    /**
     * Sets up a GroupLayout with a 400x300 preferred size that can grow without bound. The
     * constructor swaps the layout right after this call.
     */
    private void initComponents() {
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 400, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 300, Short.MAX_VALUE)
		);
    }
    
    /**
     * Puts a titled border with the given caption around the panel, which labels the two option
     * groups.
     */
    private void setTitledBorder(JPanel panel, String title){
        javax.swing.border.Border border = new TitledBorder(title);
        panel.setBorder(border);
    }

}
