/*
 * Modal dialog that copies the graph open in an editor into the project as a new fact, under a
 * name and fact set the user picks. The constructor takes the edited graph from the edition, and
 * initialize lazily builds the panels. The centre holds a name field and a sorted combo of fact
 * sets, with a caption above and OK and Cancel below. OK checks the name, saves the edition,
 * clones the graph, renames it and assigns the set. It then inserts the copy into the project
 * model and marks the graph set dirty. Callers read isOk after the dialog closes.
 */
package fr.prineno.graphik.cogui.edit.dialog;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogui.edit.edition.CGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.project.ProjectModel;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ImportAsFactDialog extends JDialog {

	private JPanel jContentPane = null;

	private JPanel panelList = null;

	private JPanel panelNorth = null;

	private JPanel panelSouth = null;

	private JButton jButtonOK = null;

	private JButton jButtonCancel = null;

	private JTextField textField = null;

	private JComboBox combo = null;

	private JGraphEdition edition;

	private CGraph graph;

	private boolean ok = false;

	protected ICoguiProject  pEnv;

	public ImportAsFactDialog(ICoguiProject pEnv, CGraphEdition edition) {

		super(pEnv.getFrame(), true);
		this.pEnv = pEnv;
		this.edition = edition;

		// The graph captured here is the one cloned on OK; edition.save runs just before the clone
		// is made.
		this.graph = (CGraph) edition.getEditedObject();

		setTitle("Copy graph as new fact");

		initialize();

	}

	/**

	 * This method initializes this

	 * 

	 * @return void

	 */

	private void initialize() {

		// Fixed size; the dialog is neither packed nor centred here.
		this.setSize(350, 270);

		this.setContentPane(getJContentPane());

	}

	/**

	 * This method initializes jContentPane

	 * 

	 * @return javax.swing.JPanel

	 */

	private JPanel getJContentPane() {

		if (jContentPane == null) {

			jContentPane = new JPanel();

			jContentPane.setLayout(new BorderLayout());

			// getJPanelList creates textField and combo, which the OK listener reads when it is
			// clicked.
			jContentPane.add(getJPanelList(), BorderLayout.CENTER);

			jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);

			jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);

		}

		return jContentPane;

	}

	/**

	 * This method initializes panelSouth

	 * 

	 * @return javax.swing.JPanel

	 */

	private JPanel getJPanelSouth() {

		if (panelSouth == null) {

			panelSouth = new JPanel();

			panelSouth.add(getJButtonOK(), null);

			panelSouth.add(getJButtonCancel(), null);

		}

		return panelSouth;

	}

	/**

	 * This method initializes jButtonOK

	 * 

	 * @return javax.swing.JButton

	 */

	private JButton getJButtonOK() {

		if (jButtonOK == null) {

			jButtonOK = new JButton();

			jButtonOK.setText("OK");

			jButtonOK.addActionListener(new java.awt.event.ActionListener() {

				public void actionPerformed(java.awt.event.ActionEvent e) {

					// Trimmed, so a name made only of spaces is rejected and the dialog stays
					// open.
					String graph_name = textField.getText().trim();

					if (graph_name.trim().length() == 0) {

						JOptionPane.showMessageDialog(pEnv.getFrame(),
								"give it a name !", "unable to copy graph",
								JOptionPane.ERROR_MESSAGE);

						return;

					}

					// Saving first lets the clone carry pending edits. A failed save keeps the
					// dialog open with an error message, and no copy is made.
					try {
						edition.save();
					} catch (Exception ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog(pEnv.getFrame(),
								"unable to save the current graph", "unable to copy graph",
								JOptionPane.ERROR_MESSAGE);
						return;
					}

					// The copy, not the edited graph, is renamed and moved to the chosen set, so
					// the open edition keeps its saved state.
					CGraph new_graph = (CGraph) graph.clone();

					new_graph.setName(graph_name);

					// Takes the set name from the combo's sorted list of fact set names.
					new_graph.setSet(combo.getSelectedItem().toString());

					pEnv.getProjectModel().insertInModel(new_graph);

					// Reloads after insertion so the project model reflects the new fact;
					// dirtyGraphSet then flags the graph set as changed.
					pEnv.getProjectModel().reload();

					pEnv.dirtyGraphSet();

					ok = true;

					dispose();

				}

			});

		}

		return jButtonOK;

	}

	/**

	 * This method initializes jButtonCancel

	 * 

	 * @return javax.swing.JButton

	 */

	private JButton getJButtonCancel() {

		if (jButtonCancel == null) {

			jButtonCancel = new JButton();

			jButtonCancel.setText("Cancel");

			jButtonCancel.addActionListener(new java.awt.event.ActionListener() {

				public void actionPerformed(java.awt.event.ActionEvent e) {

					// Closes without saving or copying; ok keeps its false default.
					dispose();

				}

			});

		}

		return jButtonCancel;

	}

	/**

	 * This method initializes panelList

	 * 

	 * @return javax.swing.JPanel

	 */

	private JPanel getJPanelList() {

		if (panelList == null) {

			panelList = new JPanel(new VerticalFlowLayout());

			textField = new JTextField("");

			panelList.add(new JLabel("Graph name"));

			panelList.add(textField);

			ProjectModel.ProjectNode node = pEnv.getProjectModel().getFactRoot();

			// TreeSet sorts the set names and keeps each one only once, e.g. children B, A, B give
			// the combo A then B.
			TreeSet sets = new TreeSet();

			for (int i = 0; i < node.getChildCount(); i++) {

				Object set = node.getChildAt(i);

				sets.add(set.toString());

			}

			panelList.add(new JLabel("Set of facts"));

			combo = new JComboBox(sets.toArray());

			panelList.add(combo);

		}

		return panelList;

	}

	/**

	 * This method initializes panelNorth

	 * 

	 * @return javax.swing.JPanel

	 */

	private JPanel getJPanelNorth() {

		if (panelNorth == null) {

			panelNorth = new JPanel();

			panelNorth.setLayout(new VerticalFlowLayout());

			String msg = "Rename graph and choose the target set of facts";

			panelNorth.add(new JLabel(msg));

		}

		return panelNorth;

	}

	/**

	 * @return Returns the ok.

	 */

	public boolean isOk() {

		// True only after OK has saved the edition and inserted the cloned graph.
		return ok;

	}

}
