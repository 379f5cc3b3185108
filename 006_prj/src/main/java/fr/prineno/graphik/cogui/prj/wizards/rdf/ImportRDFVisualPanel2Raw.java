/*
 * Options panel with three check boxes, for generating transformation rules and for adding RDF and
 * RDFS axioms, grouped under a titled border. The boxes start unchecked, and getters expose them
 * so that a wizard step can read their state.
 */
package fr.prineno.graphik.cogui.prj.wizards.rdf;

import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public final class ImportRDFVisualPanel2Raw extends JPanel {

	private final JCheckBox cbGenerateRules;
        private final JCheckBox cbAddRDFaxioms;
        private final JCheckBox cbAddRDFSaxioms;
	/**
	 * Creates new form ImportRDFVisualPanel2Raw
	 */
	public ImportRDFVisualPanel2Raw() {
		initComponents();
		// Replaces the GroupLayout installed by initComponents, so the generated layout and its
		// gaps have no effect on the final arrangement.
		setLayout(new VerticalFlowLayout(0, 5, 1, true, false));

		// The check boxes sit in their own vertically stacked sub-panel, which is the only child
		// added to this panel.
		JPanel transfoOptionPanel = new JPanel(new VerticalFlowLayout());
		setTitledBorder(transfoOptionPanel, "Natural mode options");

		this.cbGenerateRules = new JCheckBox("Generate transformation rules");
		transfoOptionPanel.add(cbGenerateRules);
		
		this.cbAddRDFaxioms = new JCheckBox("Add RDF axioms");
		transfoOptionPanel.add(cbAddRDFaxioms);

                this.cbAddRDFSaxioms = new JCheckBox("Add RDFS axioms");
		transfoOptionPanel.add(cbAddRDFSaxioms);
                
                add(transfoOptionPanel);
	}

	public JCheckBox getCbGenerateRules() {
		return cbGenerateRules;
	}
        public JCheckBox getCbAddRDFaxioms() {
		return cbAddRDFaxioms;
	}

        public JCheckBox getCbAddRDFSaxioms() {
		return cbAddRDFSaxioms;
	}
        
	/**
	 * Returns a fixed title whatever name setName was given, so a wizard that labels steps by
	 * component name shows Import options.
	 */
	@Override
	public String getName() {
		return "Import options";
	}

	// <editor-fold defaultstate="collapsed" desc="Generated Code">                          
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
	// </editor-fold>

  private void setTitledBorder(JPanel panel, String title) {
    Border border = new TitledBorder(title);
    panel.setBorder(border);;
  }
}
