/*
 * Shows a modal dialog that reads an OWL ontology file, turns it into DLGP text with the Graal
 * parser and writer, and feeds that text to a DatalogParser that fills a knowledge base. The
 * create button builds an empty knowledge base from a freshly written cogxml document, replaces
 * its hierarchy roots with one named top concept type, calls importFile, and on success asks where
 * to save the result. The file combo is filled from a static path history shared by every instance
 * of the dialog, and importFile records each existing file in it. The option check boxes are read
 * only at import time, and the ok flag tells the caller whether parsing finished.
 */
package fr.prineno.graphik.cogui.prj.dialogs;

import fr.prineno.graphik.cogcore.core.io.CogxmlReader;
import fr.prineno.graphik.cogcore.core.io.DatalogParser;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;
import fr.prineno.graphik.cogui.prj.voc.Languages;
import fr.prineno.graphik.graal.io.dlp.DlgpWriter;
import fr.prineno.graphik.graal.io.owl.OWL2Parser;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Stack;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Dialog that converts an OWL file to DLGP with Graal and imports it into a
 * new project.
 */
public class ImportOWLWithGraalDialog extends javax.swing.JDialog
{

	private javax.swing.JPanel jContentPane = null;
	private javax.swing.JPanel mainPanel = null;
	private javax.swing.JPanel panelNorth = null;
	private javax.swing.JPanel panelSouth = null;
	private javax.swing.JButton jButtonCreate = null;
	private javax.swing.JButton jButtonAdd = null;
	private javax.swing.JButton jButtonCancel = null;
	/**
	 * The three check boxes below this one are passed straight to the DatalogParser constructor;
	 * they are enabled only while cbModifyVocabulary is selected.
	 */
	private javax.swing.JCheckBox cbDeduceSignatures;
	private javax.swing.JCheckBox cbDeduceBannedTypes;
	private javax.swing.JCheckBox cbModifyVocabulary;
	private javax.swing.JCheckBox cbRemoveUsedRules;
	private javax.swing.JTextField topNameTextField;
	private javax.swing.JTextField graphNameTextField = new javax.swing.JTextField();
	private javax.swing.JComboBox comboTop = null;
	private javax.swing.JComboBox comboFileName = null;
	/**
	 * Set to true only at the end of a successful importFile; it stays true even if the user later
	 * cancels the save dialog.
	 */
	private boolean ok = false;
	/**
	 * Static, so the history survives across dialog instances; index 0 holds the most recently
	 * added path, which makes it the first combo entry.
	 */
	protected static Stack<String> stackPath = new Stack<String>();
	/**
	 * May be null; the create action then falls back to the preferred language, and the
	 * existing-project labels are shown disabled.
	 */
	private final CoguiProject pEnv;

	public ImportOWLWithGraalDialog(CoguiProject pEnv, java.awt.Frame parent)
	{
		// The true argument makes the dialog modal, so the caller blocks until dispose() and can
		// then read isOk().
		super(parent, true);
		this.setTitle("Import OWL files");
		this.pEnv = pEnv;
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize()
	{
		this.setContentPane(getJContentPane());
		// pack() sizes the window from the preferred sizes set in the panel builders, such as the
		// 300x20 file combo.
		this.pack();
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			jContentPane = new javax.swing.JPanel();
			jContentPane.setLayout(new java.awt.BorderLayout());
			// The main panel is built before the north panel, so comboFileName is still null while
			// the option panels are created; nothing there reads it.
			jContentPane.add(getMainPanel(), java.awt.BorderLayout.CENTER);
			jContentPane.add(getJPanelNorth(), java.awt.BorderLayout.NORTH);
			jContentPane.add(getJPanelSouth(), java.awt.BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanelSouth
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelSouth()
	{
		if (panelSouth == null)
		{
			panelSouth = new JPanel();
			panelSouth.add(getJButtonCancel(), null);
		}
		return panelSouth;
	}

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getJButtonCreate()
	{
		if (jButtonCreate == null)
		{
			jButtonCreate = new javax.swing.JButton();
			jButtonCreate.setText("Create new project");
			jButtonCreate.addActionListener(new java.awt.event.ActionListener()
			{

				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					try
					{
						String lang;
						if(pEnv==null)
							lang=Languages.getPreferredLanguage();
						else
							lang=pEnv.getLanguage();
						// Writes an empty cogxml project in memory and parses it back, so the
						// knowledge base starts from the same defaults a new project file would
						// have.
						byte[] bytes = fr.prineno.graphik.cogcore.core.io.CogxmlWriter
								.writeNew(lang, true);
						InputStream in = new ByteArrayInputStream(bytes);
						Document doc = fr.prineno.graphik.cogcore.core.io.CogxmlReader
								.read(new InputSource(in));

						NodeList supportList = doc
								.getElementsByTagName("support");
						Element support_elem = (Element) supportList.item(0);
						// Collects every namespace element of the root as prefix to name, so the
						// vocabulary builder can resolve prefixed identifiers.
						HashMap<String,String> prefixMapping=new HashMap<>();
						Element rootElement=fr.prineno.graphik.cogcore.core.io.CogxmlReader.getRootElement(doc);
						NodeList nsList=rootElement.getElementsByTagName("namespace");
						for(int i=0;i<nsList.getLength();i++){
							String prefix=((Element)nsList.item(i)).getAttribute("prefix");
							String ns=((Element)nsList.item(i)).getAttribute("name");
							prefixMapping.put(prefix, ns);
						}
						Vocabulary vocabulary = CogxmlReader
								.buildVocabulary(support_elem,
										true, lang,prefixMapping);
						KnowledgeBase kb = fr.prineno.graphik.cogcore.core.io.CogxmlReader
								.buildKB(rootElement,
										vocabulary,lang, true);
						Vocabulary voc = kb.getVocabulary();
						// we remove all types
						voc.removeConceptType(voc.getConceptTypeHierarchy()
								.getRoot(false));
						voc.removeRelationType(voc.getRelationTypeHierarchy()
								.getRoot(false));
						String topName = topNameTextField.getText();
						// A generated id prefixed with root_ keeps the new top type from clashing
						// with type ids produced by the import, while topName supplies only its
						// label.
						String topId = IDBuilder.generate("root_", false);
						voc
								.addConceptType(topId, topName,
										"the root type",lang);
						// importFile disposes this dialog on success, so the save chooser below
						// opens after the dialog has closed; on failure ok stays false and the
						// dialog remains open for another try.
						importFile(kb, topId,lang);
						if (!ok)
							return;
						JFileChooser fileChooser = new JFileChooser();
						fileChooser.setDialogTitle("Save new project");
						int userSelection = fileChooser.showSaveDialog(jContentPane);
						// Cancelling the save discards the filled knowledge base; nothing else
						// keeps a reference to it.
						if (userSelection == JFileChooser.APPROVE_OPTION)
						{
							File fileToSave = fileChooser.getSelectedFile();
							fr.prineno.graphik.cogcore.core.io.CogxmlWriter
									.write(fileToSave, kb,lang);
						}
					}
					catch (Exception ex)
					{
						org.openide.util.Exceptions.printStackTrace(ex);
					}
				}
			});
		}
		return jButtonCreate;
	}

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getJButtonAdd()
	{
		if (jButtonAdd == null)
		{
			jButtonAdd = new javax.swing.JButton();
			jButtonAdd.setText("Add to current project");
			jButtonAdd.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
				}
			});
		}
		return jButtonAdd;
	}

	protected void importFile(KnowledgeBase kb, String topCTId, String lang)
	{
		// getSelectedItem is null when nothing was chosen or typed; the editable combo otherwise
		// returns the typed text, which may be any path string.
		if (comboFileName.getSelectedItem() == null)
		{
			NotifyDescriptor.Message msg = new NotifyDescriptor.Message(
					"unable to import: select a file to import",
					NotifyDescriptor.ERROR_MESSAGE);
			DialogDisplayer.getDefault().notify(msg);
			return;
		}
		File iFile = new File(comboFileName.getModel().getSelectedItem()
				.toString());
		// A relative entry is resolved against the first open project's directory; with no project
		// open the parent is null, and File then treats the name as if built from the single
		// string alone.
		if(!iFile.isAbsolute())
			iFile=new File(getProjectDirectory(),comboFileName.getModel().getSelectedItem()
				.toString());
		if (!iFile.exists())
		{
			NotifyDescriptor.Message msg = new NotifyDescriptor.Message(
					"selected file doesn't exist. "
							+ "Select a file to import: unable to import",
					NotifyDescriptor.ERROR_MESSAGE);
			DialogDisplayer.getDefault().notify(msg);
			return;
		}
		// Stack.search returns -1 only when the path is absent, so a path is stored once; it is
		// recorded here, before conversion, so even a file that later fails to parse appears in
		// the history.
		if (stackPath.search(iFile.getPath()) < 0)
             stackPath.insertElementAt(iFile.getPath(), 0);
			
		try
		{

			// The whole OWL file is converted to DLGP in memory first, so the DatalogParser reads
			// a complete text rather than a live stream.
			StringWriter dlpVersion=new StringWriter();
			
			DlgpWriter writer = new DlgpWriter(dlpVersion);
			
			OWL2Parser owlParser = new OWL2Parser(iFile);
			try
			{
				// Each object yielded by the OWL parser is written as one DLGP statement and
				// flushed at once into the StringWriter.
				while (owlParser.hasNext())
				{
					writer.write(owlParser.next());
					writer.flush();
				}
			}
			finally
			{
				// Closing in finally releases the OWL file even when writing a statement throws;
				// the exception then reaches the outer catch blocks.
				owlParser.close();
			}
			writer.close();
			
			java.io.Reader reader=new StringReader(dlpVersion.getBuffer().toString());
			// The anonymous subclass changes only endOfStatement, so an error in one statement is
			// logged and shown to the user and null is returned instead of the exception being
			// propagated.
			new DatalogParser(kb, lang, topCTId,
					cbModifyVocabulary.isSelected(),
					cbDeduceSignatures.isSelected(),
					cbDeduceBannedTypes.isSelected(),
					cbRemoveUsedRules.isSelected()){
				@Override
				protected fr.prineno.graphik.cogcore.core.model.CgObject endOfStatement()
				throws Exception
				{
					try{
						return super.endOfStatement();
					}
					catch (Exception e)
					{
						org.openide.util.Exceptions.printStackTrace(e);
						NotifyDescriptor.Message msg = new NotifyDescriptor.Message(
								e.getMessage()
								+ "\nCause: " + e.getCause(),
								NotifyDescriptor.ERROR_MESSAGE);
						DialogDisplayer.getDefault().notify(msg);
						return null;
					}
				}
			}.parse(reader);
		}
		catch (Error e)
		{
			// Errors are caught before the general Throwable case, so parsing errors get their own
			// message and are not printed as a stack trace.
			NotifyDescriptor.Message msg = new NotifyDescriptor.Message(
					"Parsing error: " + e.getMessage() + "\nCause: "
							+ e.getCause(),
					NotifyDescriptor.ERROR_MESSAGE);
			DialogDisplayer.getDefault().notify(msg);
			return;
		}
		catch (Throwable t)
        {
            org.openide.util.Exceptions.printStackTrace(t);
            NotifyDescriptor.Message msg = new NotifyDescriptor.Message(
                    "Unexpected error: " + t.getMessage() + "\nCause: "
                            + t.getCause(),
                    NotifyDescriptor.ERROR_MESSAGE);
            DialogDisplayer.getDefault().notify(msg);
            return;
        }
		// Reached only when conversion and parsing completed without reaching either catch block.
		ok = true;
		this.dispose();
		return;
		
	}

	/**
	 * This method initializes jButtonCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getJButtonCancel()
	{
		if (jButtonCancel == null)
		{
			jButtonCancel = new javax.swing.JButton();
			jButtonCancel.setText("Cancel");
			jButtonCancel.addActionListener(new java.awt.event.ActionListener()
			{

				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					dispose();
				}
			});
		}
		return jButtonCancel;
	}

	/**
	 * This method indicates if the import succeeded.
	 * 
	 * @return true if a file has been imported
	 */
	public boolean isOk()
	{
		// Reflects only whether parsing finished; the create action's save step does not change
		// it.
		return ok;
	}

	/**
	 * Sets graph title
	 * 
	 * @param s
	 */
	public void setGraphNameField(String s)
	{
		this.graphNameTextField.setText(s);
	}

	/**
	 * Builds the combo box listing the labels of the root concept types of
	 * the current project (obtained using CoguiUtilities.ctLabel).
	 */
	private JComboBox getTopComboBox()
	{
		// One label per root of the current project's concept type hierarchy; with no project or
		// vocabulary model the combo is empty.
		if (pEnv != null && pEnv.getVocModel() != null)
		{
			String[] ctRoots = pEnv.getVocModel().getCTHierarchy().getRoots();
			String[] ctLabels = new String[ctRoots.length];
			for (int i = 0; i < ctRoots.length; i++)
			{
				ctLabels[i] = CoguiUtilities.ctLabel(pEnv.getVocModel(), new String[]
				{ ctRoots[i] }, "");
			}
			// A new combo is built on every call, replacing comboTop, unlike the lazy getters
			// above.
			comboTop = new JComboBox(ctLabels);
		}
		else
			comboTop = new JComboBox();
		comboTop.setEditable(false);
		comboTop.setPreferredSize(new Dimension(160, 20));
		return comboTop;
	}

	private void setTitledBorder(JPanel panel, String title)
	{
		Border border = new TitledBorder(title);
		panel.setBorder(border);
	}

	private JPanel getMainPanel()
	{
		if (mainPanel == null)
		{
			// GridLayout with 3 rows and 0 columns stacks the three titled panels vertically, each
			// getting an equal share of the height.
			mainPanel = new JPanel(new GridLayout(3, 0));
			JPanel optionPanel = new JPanel(new VerticalFlowLayout());

			JPanel toExistingPanel = new JPanel(new VerticalFlowLayout());
			setTitledBorder(toExistingPanel, "Import in current project");

			JPanel toCreatePanel = new JPanel(new VerticalFlowLayout());
			setTitledBorder(toCreatePanel, "Import new project");

			mainPanel.add(optionPanel);
			mainPanel.add(toExistingPanel);
			mainPanel.add(toCreatePanel);

			cbModifyVocabulary = new JCheckBox(
					"Vocabulary completion allowed");
			cbModifyVocabulary.setSelected(true);
			// The listener runs only on user changes, after getJButtonCreate has run further down,
			// so jButtonCreate is not null when it fires.
			cbModifyVocabulary
					.addChangeListener(new javax.swing.event.ChangeListener()
					{
						public void stateChanged(ChangeEvent e)
						{
							cbDeduceSignatures
									.setEnabled(cbModifyVocabulary.isSelected());
							cbDeduceBannedTypes
									.setEnabled(cbModifyVocabulary.isSelected());
							cbRemoveUsedRules
									.setEnabled(cbModifyVocabulary.isSelected());
							jButtonCreate.setEnabled(cbModifyVocabulary
									.isSelected());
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

			JPanel topComboPanel = new JPanel(new FlowLayout(
					FlowLayout.LEADING));
			JLabel topsLabel = new JLabel("Select Max.concept type:");
			// With no project open the label is shown disabled, signalling that the
			// current-project import has nothing to target.
			topsLabel.setEnabled(pEnv != null);
			topComboPanel.add(topsLabel);
			topComboPanel.add(getTopComboBox());
			toExistingPanel.add(topComboPanel);
			JPanel addButtonPanel = new JPanel(new FlowLayout(
					FlowLayout.LEADING));
			addButtonPanel.add(getJButtonAdd());
			toExistingPanel.add(addButtonPanel);
			
			JPanel topNamePanel = new JPanel(new FlowLayout(
					FlowLayout.LEADING));
			JLabel maxLabel=new JLabel("Max.concept type name:");
			maxLabel.setEnabled(pEnv!=null);
			topNamePanel.add(maxLabel);
			topNameTextField = new JTextField(20);
			topNameTextField.setText("Top");
			// Typing, deleting or pasting all go through actualise, which enables the create
			// button only when the name has a non-blank character; it does not consult the
			// vocabulary check box.
			topNameTextField.getDocument().addDocumentListener(new DocumentListener()
            {

                public void insertUpdate(DocumentEvent e)
                {
                    actualise();
                }

                public void removeUpdate(DocumentEvent e)
                {
                    actualise();
                }

                public void changedUpdate(DocumentEvent e)
                {
                    actualise();
                }

                private void actualise()
                {
                    // Trimming makes a name of only spaces count as empty, so "   " disables the
                    // button while " Top " enables it.
                    boolean okTopName = topNameTextField.getText().trim().length() > 0;
                    jButtonCreate.setEnabled(okTopName);
                 
                }

            });
			topNamePanel.add(topNameTextField);
			toCreatePanel.add(topNamePanel);
			JPanel createButtonPanel = new JPanel(new FlowLayout(
					FlowLayout.LEADING));
			createButtonPanel.add(getJButtonCreate());
			toCreatePanel.add(createButtonPanel);
		}
		return mainPanel;
	}

	private javax.swing.JPanel getJPanelNorth()
	{
		if (panelNorth == null)
		{
			panelNorth = new javax.swing.JPanel();
			panelNorth.setLayout(new VerticalFlowLayout());

			JPanel filePanel = new JPanel();
			// The combo is filled from the shared history when the panel is built. A failed import
			// adds to the history later, so a browsed file is looked up in the combo's own items.
			comboFileName = new JComboBox(stackPath.toArray());
			comboFileName.setEditable(true);
			comboFileName.setPreferredSize(new Dimension(300, 20));

			filePanel.add(new javax.swing.JLabel("File to import"));
			filePanel.add(comboFileName);
			JButton browseButton = new javax.swing.JButton("...");
			browseButton
					.addActionListener(new java.awt.event.ActionListener()
					{
						public void actionPerformed(java.awt.event.ActionEvent e)
						{
							JFileChooser fc = new JFileChooser();
							Object selectedItem = comboFileName
									.getSelectedItem();
							// Browsing starts in the folder of the current entry, or in the first
							// open project's directory, if one is open, when there is none.
							if (selectedItem != null) 							{
								// getParentFile is null for a bare file name, and JFileChooser
								// then falls back to the user's default directory.
								fc.setCurrentDirectory(new File(selectedItem
										.toString()).getParentFile());
							} 							else 							{
								Project[] projs=OpenProjects.getDefault().getOpenProjects();
								if (projs.length > 0)
									fc.setCurrentDirectory(FileUtil.toFile(projs[0].getProjectDirectory()));
							}
							int returnVal = fc.showOpenDialog(null);
							if (returnVal == JFileChooser.APPROVE_OPTION)
							{
								File iFile = fc.getSelectedFile();
								try
								{
									// Canonical form makes a browsed file match a history entry
									// stored under the same canonical path; getCanonicalPath can
									// throw an IOException, which the catch below prints.
									String fileName = iFile.getCanonicalPath();

									// An existing entry is selected by index; otherwise
									// setSelectedItem puts the path in the editable combo without
									// adding it to the list.
									int index = ((javax.swing.DefaultComboBoxModel) comboFileName.getModel()).getIndexOf(fileName);
									if (index >= 0)
										comboFileName.setSelectedIndex(index);
									else
										comboFileName
												.setSelectedItem(fileName);
								} 								catch (Exception ex)
								{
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
	 * Returns the first open project's directory, or null when none is open; importFile uses it to
	 * resolve relative paths.
	 */
	private File getProjectDirectory(){
		Project[] projs=OpenProjects.getDefault().getOpenProjects();
		if (projs.length == 0)
			return null;
		return FileUtil.toFile(projs[0].getProjectDirectory());
	}

}
