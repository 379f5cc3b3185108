/*
 * Imports a Datalog (DLGP) file into the project's knowledge base in one of two ways: into the
 * open project under a chosen root concept type, or into a new project whose single root type the
 * user names. The north panel picks the file from an editable combo seeded with earlier paths. The
 * centre panel holds parser options and the two targets, and the south panel cancels. Both target
 * buttons end in importFile, which resolves the path, runs a DLGPParser configured from the
 * checkboxes, refreshes the project views and disposes the dialog with ok set. The static path
 * stack is shared by every instance.
 */
package fr.prineno.graphik.cogui.edit.dialog;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideTitledBorder;
import com.jidesoft.swing.PartialGradientLineBorder;

import fr.prineno.graphik.cogcore.core.io.DLGPParser;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;
import fr.prineno.graphik.cogui.edit.action.project.NewAction;
import fr.prineno.graphik.cogui.edit.action.project.SaveProjectAction;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ImportDatalogDialog extends JDialog {

	private JPanel jContentPane = null;

	private JPanel mainPanel = null;

	private JPanel panelNorth = null;

	private JPanel panelSouth = null;

	private JButton jButtonCreate = null;

	private JButton jButtonAdd = null;

	private JButton jButtonCancel = null;

	/**
	 * Passed as flags to the DLGPParser constructor; cbModifyVocabulary enables or disables the
	 * other three and gates the create button.
	 */
	private JCheckBox cbDeduceSignatures, cbDeduceBannedTypes, cbModifyVocabulary, cbRemoveUsedRules;

	private JTextField topNameTextField;

	private JTextField graphNameTextField = null;

	private JComboBox comboTop = null;

	private JComboBox comboFileName = null;

	/**
	 * Root concept type ids, read only when a project is open and otherwise left null;
	 * index-aligned with the labels in comboTop.
	 */
	String[] ctRoots;
	
	/**
	 * Set true only after a parse finishes without a caught Error or Throwable, so callers can
	 * test isOk once the modal dialog returns.
	 */
	private boolean ok = false;

	protected ICoguiProject pEnv;

	/**
	 * Static, so paths survive between dialogs; new paths go in at index 0, so the most recent one
	 * is listed first.
	 */
	protected static Stack<String> stackPath = new Stack<String>();

	/**
	 * This is the default constructor
	 */
	public ImportDatalogDialog(ICoguiProject pEnv) {
		// Modal and owned by the project frame, so the caller blocks until dispose.
		super(pEnv.getFrame(), true);
		this.pEnv = pEnv;
		setTitle("Import Datalog files");
		// A closed project has no vocabulary to read, so ctRoots stays null and getTopComboBox
		// must take its closed branch.
		if (!pEnv.isClosed())
			ctRoots = pEnv.getVocabulary().getConceptTypeHierarchy().getRoots();
		// Must run after ctRoots is set, because building the main panel builds the top combo from
		// it.
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setContentPane(getJContentPane());
		pack();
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

			// getMainPanel runs first and creates the checkboxes, the name field and both action
			// buttons before any listener can fire.
			jContentPane.add(getMainPanel(), BorderLayout.CENTER);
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
			// Only Cancel sits here; the two import buttons live in the main panel.
			panelSouth.add(getJButtonCancel(), null);
		}
		return panelSouth;
	}

	private JButton getJButtonCreate() {
		if (jButtonCreate == null) {
			jButtonCreate = new JButton();
			jButtonCreate.setText("Create new project");
			jButtonCreate.addActionListener(new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {

					// The file is checked here, before the current project is closed, so a bad
					// path leaves the open project untouched; importFile repeats the same check.
					Object item = comboFileName.getSelectedItem();
					File checkFile = item == null ? null : new File(item.toString());
					// Relative entries resolve against Preferences.getCurrentDirectory(), for
					// example "kb.dlgp" becomes that directory plus kb.dlgp.
					if (checkFile != null && !checkFile.isAbsolute()) {
						checkFile = new File(Preferences.getCurrentDirectory(), item.toString());
					}
					if (checkFile == null || !checkFile.exists()) {
						JOptionPane.showMessageDialog(pEnv.getFrame(), "selected file doesn't exist. Select an file to import",
								"unable to import", JOptionPane.ERROR_MESSAGE);
						return;
					}
					if (!pEnv.isClosed()) {
						// YES saves and then closes, NO closes without saving, and CANCEL or
						// closing the prompt takes the default branch and aborts the import.
						switch (JOptionPane.showConfirmDialog(pEnv.getFrame(),
								"Current project is not saved.\nSave it before importing a new one ?",
								"Save current project", JOptionPane.YES_NO_CANCEL_OPTION)) {
						case JOptionPane.YES_OPTION://saving
							SaveProjectAction saveAction = new SaveProjectAction(pEnv, false);
							saveAction.actionPerformed(null);
							pEnv.closeProject(true);						
							break;
						case JOptionPane.NO_OPTION: //no saving							
							pEnv.closeProject(true);
							break;
						default:
							return;
						}
					}

					// Opens a fresh project; the knowledge base is then fetched from pEnv, not
					// from the action.
					NewAction newAction = new NewAction(pEnv);
					newAction.actionPerformed(null);

					KnowledgeBase kb = pEnv.getKnowledgeBase();
					Vocabulary voc = kb.getVocabulary();
					// we have to clear the default created root
					voc.removeConceptType(voc.getConceptTypeHierarchy().getRoot(false));
					voc.removeRelationType(voc.getRelationTypeHierarchy().getRoot(false));

					String topName = topNameTextField.getText();
					// The new root gets a generated id with the "root_" prefix and the user's name
					// as its label; that id becomes the top type the parser imports under.
					String topId = IDBuilder.generate("root_", false);
					voc.addConceptType(topId, topName, "the root type", pEnv.getLanguage());
					importFile(kb, topId);
				}
			});
		}
		return jButtonCreate;
	}

	private JButton getJButtonAdd() {
		if (jButtonAdd == null) {
			jButtonAdd = new JButton();
			jButtonAdd.setText("Add to current project");
			jButtonAdd.addActionListener(new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					KnowledgeBase kb = pEnv.getKnowledgeBase();
					int selectedTopIndex = comboTop.getSelectedIndex();
					// Index is -1 when the combo is empty (closed project), so nothing happens;
					// otherwise it maps straight into ctRoots because the labels were built in the
					// same order.
					if (selectedTopIndex >= 0) {
						String topCTId = ctRoots[selectedTopIndex]; 
						importFile(kb, topCTId);
					}
				}
			});
		}
		// Re-evaluated on each call, though getMainPanel calls this getter only once while
		// building the dialog.
		jButtonAdd.setEnabled(!pEnv.isClosed());
		return jButtonAdd;
	}

	protected void importFile(final KnowledgeBase kb, String topCTId) {

		if (comboFileName.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(pEnv.getFrame(), "select a file to import", "unable to import",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		File iFile = new File(comboFileName.getModel().getSelectedItem().toString());
		if (!iFile.isAbsolute()) {
			iFile = new File(Preferences.getCurrentDirectory(), comboFileName.getModel().getSelectedItem().toString());
		}

		if (!iFile.exists()) {
			JOptionPane.showMessageDialog(pEnv.getFrame(), "selected file doesn't exist. Select an file to import",
					"unable to import", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// search returns -1 only when the path is absent, which avoids duplicates; the path is
		// stored before parsing, so it is remembered even if parsing fails.
		if (stackPath.search(iFile.getPath()) < 0) {
			stackPath.insertElementAt(iFile.getPath(), 0);
		}

		FileReader reader = null;
		try {
			reader = new FileReader(iFile);

			DLGPParser parser = new DLGPParser(kb, pEnv.getLanguage(), topCTId, cbModifyVocabulary.isSelected(),
					cbDeduceSignatures.isSelected(), cbDeduceBannedTypes.isSelected(), cbRemoveUsedRules.isSelected()) {

				@Override
				protected CgObject endOfStatement() throws Exception {
					try {
						return super.endOfStatement();
					} catch (Exception e) {
						e.printStackTrace();
						JOptionPane.showMessageDialog(pEnv.getFrame(), e.getMessage() + "\nCause: " + e.getCause(),
								"Import error", JOptionPane.ERROR_MESSAGE);
					}
					return null;
				}

			};

			parser.parse(reader);

		} catch (Error e) {
			JOptionPane.showMessageDialog(pEnv.getFrame(), e.getMessage() + "\nCause: " + e.getCause(),
					"Parsing error", JOptionPane.ERROR_MESSAGE);
			return;
		} catch (Throwable t) {
			t.printStackTrace();
			JOptionPane.showMessageDialog(pEnv.getFrame(), t.getMessage() + "\nCause: " + t.getCause(),
					"Unexpected error", JOptionPane.ERROR_MESSAGE);
			
			return;
		} finally {
			// Runs on every path, including the early returns, so the file handle is always
			// released; a failing close is only printed.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// Refreshes the messages, type views, project model and language display after the parse
		// so the imported types and graphs appear.
		pEnv.clearMessages();
		pEnv.updateTypeViews();
		pEnv.reloadProjectModel();
		pEnv.updateLanguageDisplay(pEnv.getLanguage());
		ok = true;
		// ok is set before dispose so the caller sees true once the modal call returns.
		dispose();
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
			jButtonCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leaves ok false, so the caller can tell the import was cancelled.
					dispose();
				}
			});
		}
		return jButtonCancel;
	}

	private void setTitledBorder(JPanel panel, String title) {
		// Two-pixel line on the top edge, with a gradient from dark blue to the look-and-feel
		// control colour; the empty inner border adds two pixels above the content.
		Border border = new JideTitledBorder(new PartialGradientLineBorder(new Color[] { new Color(0, 0, 128),
				UIDefaultsLookup.getColor("control") }, 2, PartialGradientLineBorder.NORTH), title, TitledBorder.LEADING, TitledBorder.TOP);
		panel.setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(2, 0, 0, 0)));
	}

	private JPanel getMainPanel() {
		if (mainPanel == null) {

			// Three rows with columns computed: options, import into the current project, import
			// as a new project.
			mainPanel = new JPanel(new GridLayout(3, 0));

			// optionPanel
			JPanel optionPanel = new JPanel(new VerticalFlowLayout());
			JPanel toExistingPanel = new JPanel(new VerticalFlowLayout());
			setTitledBorder(toExistingPanel, "Import in current project");
			JPanel toCreatePanel = new JPanel(new VerticalFlowLayout());
			setTitledBorder(toCreatePanel, "Import new project");

			mainPanel.add(optionPanel);
			mainPanel.add(toExistingPanel);
			mainPanel.add(toCreatePanel);

			cbModifyVocabulary = new JCheckBox("Support completion allowed");
			// Selected before the listener is added, so no change event fires while the other
			// checkboxes and the create button are still null.
			cbModifyVocabulary.setSelected(true);
			// With no open project the box is disabled but stays selected, so a new-project import
			// always runs with vocabulary completion on and the create button stays usable.
			cbModifyVocabulary.setEnabled(!pEnv.isClosed());
			cbModifyVocabulary.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					cbDeduceSignatures.setEnabled(cbModifyVocabulary.isSelected());
					cbDeduceBannedTypes.setEnabled(cbModifyVocabulary.isSelected());
					cbRemoveUsedRules.setEnabled(cbModifyVocabulary.isSelected());
					jButtonCreate.setEnabled(cbModifyVocabulary.isSelected()
							&& topNameTextField.getText().trim().length() > 0);
				}
			});
			optionPanel.add(cbModifyVocabulary);

			cbDeduceSignatures = new JCheckBox("Define relation type signature from rules");
			cbDeduceSignatures.setSelected(true);
			optionPanel.add(cbDeduceSignatures);

			cbRemoveUsedRules = new JCheckBox("Remove rules already defined in a relation type signature");
			cbRemoveUsedRules.setSelected(true);
			optionPanel.add(cbRemoveUsedRules);

			cbDeduceBannedTypes = new JCheckBox("Replace negative constraint by equivalent banned type");
			cbDeduceBannedTypes.setSelected(true);
			optionPanel.add(cbDeduceBannedTypes);

			// panel to same project
			JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEADING));
			final JLabel topsLabel = new JLabel("Select Max.concept type:");
			// Greyed out together with the combo and add button when no project is open.
			topsLabel.setEnabled(!pEnv.isClosed());
			p2.add(topsLabel);
			p2.add(getTopComboBox());
			toExistingPanel.add(p2);
			
			JPanel p0 = new JPanel(new FlowLayout(FlowLayout.LEADING));
			p0.add(getJButtonAdd());
			toExistingPanel.add(p0);

			// panel to new project
			JPanel topNamePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			topNamePanel.add(new JLabel("Max.concept type name:"));
			topNameTextField = new JTextField(20);
			// Non-blank default, so the create button starts enabled.
			topNameTextField.setText("Top");
			topNameTextField.getDocument().addDocumentListener(new DocumentListener() {

				@Override
				public void insertUpdate(DocumentEvent e) {
					actualise();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					actualise();
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					actualise();
				}

				private void actualise() {
					boolean okTopName = topNameTextField.getText().trim().length() > 0;
					
					// Applies the same rule as the checkbox listener: create needs a non-blank
					// name and completion allowed.
					jButtonCreate.setEnabled(okTopName && cbModifyVocabulary.isSelected());
				}
			});

			topNamePanel.add(topNameTextField);
			toCreatePanel.add(topNamePanel);

			JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEADING));
			p1.add(getJButtonCreate());
			toCreatePanel.add(p1);
		}
		return mainPanel;
	}

	private JPanel getJPanelNorth() {
		if (panelNorth == null) {
			panelNorth = new JPanel();
			panelNorth.setLayout(new VerticalFlowLayout());

			JPanel filePanel = new JPanel();

			// Snapshot of the shared stack taken when the dialog is built; paths added later
			// appear only in dialogs built afterwards.
			comboFileName = new JComboBox(stackPath.toArray());
			comboFileName.setEditable(true);
			comboFileName.setPreferredSize(new Dimension(300, 20));

			filePanel.add(new JLabel("File to import"));
			filePanel.add(comboFileName);

			JButton browseButton = new JButton("...");
			browseButton.addActionListener(new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					JFileChooser fc = new JFileChooser();
					Object selectedItem = comboFileName.getSelectedItem();
					if (selectedItem != null) {
						// Starts in the folder of the current entry; for a bare relative name
						// getParentFile is null, and JFileChooser then opens in its default
						// directory.
						fc.setCurrentDirectory(new File(selectedItem.toString()).getParentFile());
					} else {
						fc.setCurrentDirectory(new File(Preferences.getCurrentDirectory()));
					}
					int returnVal = fc.showOpenDialog(pEnv.getFrame());
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						File iFile = fc.getSelectedFile();
						try {
							// The canonical path is both the lookup key and the new entry;
							// getIndexOf compares with equals, so a path stored in another form is
							// not matched.
							String fileName = iFile.getCanonicalPath();
							int index = ((DefaultComboBoxModel) comboFileName.getModel()).getIndexOf(fileName);
							if (index >= 0) {
								// The index is looked up in the combo's own model, so it
								// selects the same remembered path.
								comboFileName.setSelectedIndex(index);
							} else {
								// In the editable combo this selects the new path without adding
								// it to the list; importFile adds it to the stack later.
								comboFileName.setSelectedItem(fileName);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			});
			filePanel.add(browseButton);
			panelNorth.add(filePanel);
		}
		return panelNorth;
	}

	/**
	 * @return the ok
	 */
	public boolean isOk() {
		return ok;
	}

	public void setGraphNameField(String s) {
		if (graphNameTextField == null) {
			graphNameTextField = new JTextField();
		}
		graphNameTextField.setText(s);
	}

	private JComboBox getTopComboBox() {

		if (comboTop == null) {
			// A closed project gets an empty, disabled combo, so ctRoots, which is null here, is
			// never read.
			if (!pEnv.isClosed()) {
				String[] ctLabels = new String[ctRoots.length];
				for (int i=0; i<ctRoots.length; i++) {
					// Labels are kept in ctRoots order so the selected index maps back to the root
					// id in the add action.
					ctLabels[i]=pEnv.ctLabel(ctRoots[i]);
				}
				comboTop = new JComboBox(ctLabels);
			} else {
				comboTop = new JComboBox();
				comboTop.setEnabled(false);
			}
			comboTop.setEditable(false);
			comboTop.setPreferredSize(new Dimension(160, 20));
		}
		return comboTop;
	}

}
