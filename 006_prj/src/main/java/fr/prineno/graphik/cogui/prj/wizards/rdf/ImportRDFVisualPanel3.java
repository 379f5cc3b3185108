/*
 * Builds the "Output options" wizard step as a vertical stack. It holds a checkbox to split the
 * result into connected components, a labelled field for the graph name or prefix prefilled with
 * "_graph", and checkboxes to remove isolated concepts and concept-referring types. The getters
 * return the live components, so callers read their state at the moment of the call.
 */
package fr.prineno.graphik.cogui.prj.wizards.rdf;

import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class ImportRDFVisualPanel3 extends JPanel {
    
	private JCheckBox cbRemoveTypeAsIndividual;
    private JCheckBox cbRemoveConceptsAlone;
    private JTextField graphNameTextField = null;
    private JCheckBox cbSplitGraph;


    public ImportRDFVisualPanel3() {
        initComponents();
		// Overrides the GroupLayout just installed by initComponents, so the components added
		// below are stacked vertically in insertion order.
		this.setLayout(new VerticalFlowLayout(0, 5, 1, true, false));
        cbSplitGraph = new JCheckBox("Split graph (several connected component)");
        this.add(cbSplitGraph);

        graphNameTextField = new JTextField("_graph");
        this.add(new JLabel("<html><i>Graph name (or prefix)</i><html>"));
        this.add(graphNameTextField);
        
        cbRemoveConceptsAlone = new JCheckBox("Remove isolated concepts");
        this.add(cbRemoveConceptsAlone);
		
        cbRemoveTypeAsIndividual = new JCheckBox("Remove concept referring types");
        this.add(cbRemoveTypeAsIndividual);
    }

    public JTextField getGraphNameField(){
        return this.graphNameTextField;
    }
        
    public JCheckBox getCbRemoveTypeAsIndividual(){
        return this.cbRemoveTypeAsIndividual;
    }
    
    public JCheckBox getCbRemoveConceptsAlone(){
        return this.cbRemoveConceptsAlone;
    }

    public JCheckBox getCbSplitGraph(){
        return this.cbSplitGraph;
    }
    
    /**
     * Used as the step title, because the wizard labels its steps by component name.
     */
    public @Override
    String getName() {
        return "Output options";
    }
    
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

}
