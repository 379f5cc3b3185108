/*
 * Modal dialog that imports a Datalog file into a CoGXML knowledge base. The user picks the file
 * in an editable combo seeded from a static list of earlier paths, and sets check boxes that are
 * handed to DatalogParser. "Create new project" writes a fresh CoGXML document and reads it back
 * into a KnowledgeBase. It then swaps the root concept and relation types for one new root named
 * from a text field, calls importFile to parse the file into that base, and offers to save it. The
 * panels and buttons are built lazily by getters that each create their component once. The ok
 * flag becomes true only when importFile finishes parsing, and isOk exposes it.
 */
package fr.prineno.graphik.cogui.prj.dialogs;

import fr.prineno.graphik.cogcore.core.io.CogxmlReader;
import fr.prineno.graphik.cogcore.core.io.CogxmlWriter;
import fr.prineno.graphik.cogcore.core.io.DatalogParser;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;
import fr.prineno.graphik.cogui.prj.voc.Languages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Stack;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 *ImportDatalogDialog for import of new Rules and Ncs in new and existing projects
 *
 */
public class ImportDatalogDialog extends JDialog{
	private JPanel jContentPane = null;

	private JPanel mainPanel  = null;
	private JPanel panelNorth = null;
	private JPanel panelSouth = null;
	private JButton jButtonCreate = null;
	private JButton jButtonAdd = null;
	private JButton jButtonCancel = null;
	
	private JCheckBox cbDeduceSignatures;
	private JCheckBox cbDeduceBannedTypes;
	private JCheckBox cbModifyVocabulary;
	private JCheckBox cbRemoveUsedRules;
	private JTextField topNameTextField;

	private JTextField graphNameTextField = new JTextField();
	
	/* labels of the root concept types */
	private JComboBox comboTop = null;
	
	//list of file paths: for the combo "file to import"
	private JComboBox comboFileName = null;
	
	private boolean ok = false;
	
	/**
	 * Static, so every dialog instance shares it. importFile adds paths at index 0, so the most
	 * recent file comes first when a later dialog fills its combo from it.
	 */
	protected static Stack<String> stackPath = new Stack<String>();
	/**
	 * May be null; then the language falls back to the preferred one and the labels tied to the
	 * current project are disabled.
	 */
	private final CoguiProject pEnv;
	
	/**
	 * Builds the Datalog import dialog.
	 */
	public ImportDatalogDialog(final CoguiProject pEnv, Frame parent) {
		// The dialog is modal, so showing it blocks the caller until dispose.
		super(parent, true);
		setTitle("Import Datalog files");
		this.pEnv = pEnv;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
        
		setContentPane(getJContentPane());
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
			
			// getMainPanel runs before getJPanelNorth, so comboFileName is still null while the
			// main panel is built; it is only read later in action handlers.
			jContentPane.add(getMainPanel(), BorderLayout.CENTER);
			jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
			jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
		}

		return jContentPane;
	}

	/**
	 * This method initializes jPanelSouth
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelSouth() {
		if (panelSouth == null) {
			panelSouth = new JPanel();
			panelSouth.add(getJButtonCancel(), null);
		}
		return panelSouth;
	}

	/**
	 * This method initializes jButtonCreate
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonCreate() {
		if (jButtonCreate == null) {
			jButtonCreate = new JButton();
			jButtonCreate.setText("Create new project");
			jButtonCreate.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try{
                        String lang;
                        if (pEnv == null)
                            lang = Languages.getPreferredLanguage();
                        else
                            lang = pEnv.getLanguage();
                        
						// An empty CoGXML document is written to bytes and parsed back, so the new
						// base is built by the same reader code as a saved project.
						byte[] bytes = CogxmlWriter.writeNew(lang,true);
                        InputStream in = new ByteArrayInputStream(bytes);
                        Document doc = CogxmlReader.read(new InputSource(in));
                        
                        NodeList supportList = doc.getElementsByTagName("support");
                        // Only the first "support" element is used as the vocabulary source.
                        Element support_elem = (Element)supportList.item(0);
						
                        // Construction de la table de correspondance préfixes
                        // XsdNamespace
                        HashMap<String, String> prefixMapping = new HashMap<String, String>();
                        Element rootElement = CogxmlReader.getRootElement(doc);
                        

                        NodeList nsList = rootElement.getElementsByTagName("namespace");
                        // Maps each namespace element's "prefix" attribute to its "name"
                        // attribute; a repeated prefix keeps the last name.
                        for (int i=0; i<nsList.getLength(); i++) {
                            String prefix = ((Element)nsList.item(i)).getAttribute("prefix");
                            String ns = ((Element)nsList.item(i)).getAttribute("name");
                            prefixMapping.put(prefix, ns);
                        }
						
                        Vocabulary vocabulary = CogxmlReader.buildVocabulary(support_elem, true, 
                                lang, prefixMapping);
                        KnowledgeBase kb = CogxmlReader.buildKB(rootElement, vocabulary, lang, true);
                        Vocabulary voc = kb.getVocabulary();

                        //we clear the top, and top-t, and we add another top
                        voc.removeConceptType(voc.getConceptTypeHierarchy().getRoot(false));
                        // The default roots of both hierarchies are removed before a single new
                        // concept root is added, so parsed types hang under the user-named top.
                        voc.removeRelationType(voc.getRelationTypeHierarchy().getRoot(false));
                        String topName = topNameTextField.getText();
                        // The id gets a generated "root_" prefix, and its label is whatever the
                        // user typed.
                        String topId = IDBuilder.generate("root_", false);
                        
                        voc.addConceptType(topId, topName, "the root type", lang);
                        
                        // importFile sets ok only after a parse that reaches its end. A missing
                        // selection, a missing file or a parse error returns early, so no save
                        // dialog appears.
                        importFile(kb , topId, lang);
                        if (!ok)
                            return;
						
                        //choose a filename and save the new project
                        JFileChooser fileChooser = new JFileChooser();
                        fileChooser.setDialogTitle("Save new project");
                        int userSelection = fileChooser.showSaveDialog(jContentPane);
 
                        // If the save dialog is cancelled, the parsed base is discarded without
                        // being written.
                        if (userSelection == JFileChooser.APPROVE_OPTION) {
                            File fileToSave = fileChooser.getSelectedFile();
                            CogxmlWriter.write(fileToSave, kb, lang);
                        }

					}catch(Exception ex){
						Exceptions.printStackTrace(ex);
					}
				}
			});
		}
		return jButtonCreate;
	}

	/**
	 * This method initializes jButtonAdd
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonAdd() {
		if (jButtonAdd == null) {
			jButtonAdd = new JButton();
			jButtonAdd.setText("Add to current project");
			jButtonAdd.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				}
			});
		}
		return jButtonAdd;
	}

    protected void importFile(final KnowledgeBase kb, String topCTId, final String lang) {
        File iFile = null;
        // No selection means nothing to import; the user is told and ok stays false.
        if (comboFileName.getSelectedItem() == null){
            NotifyDescriptor.Message msg = new NotifyDescriptor.Message("unable to import: select a file to import", NotifyDescriptor.ERROR_MESSAGE);
            DialogDisplayer.getDefault().notify(msg);
            return;
        }else{
        // Checking if given file is in 'absolute' state
        iFile = new File(comboFileName.getModel().getSelectedItem().toString());
        // A relative path is resolved against the first open project's directory. When no project
        // is open that parent is null and the path stays relative.
        if (!iFile.isAbsolute())
            iFile = new File(getProjectDirectory(), comboFileName.getModel().getSelectedItem().toString());
        if (!iFile.exists()){
            NotifyDescriptor.Message msg = new NotifyDescriptor.Message("selected file doesn't exist. Select a file to import: unable to import", NotifyDescriptor.ERROR_MESSAGE);
            DialogDisplayer.getDefault().notify(msg);
            return;
        }
        }
        // Stack.search returns -1 only when the path is absent, so each path is stored once.
        if (stackPath.search(iFile.getPath())<0)
            stackPath.insertElementAt(iFile.getPath(), 0);
        FileReader reader = null;
        try {
            reader=new FileReader(iFile);
            (new DatalogParser(kb,lang,topCTId,cbModifyVocabulary.isSelected(),
                    cbDeduceSignatures.isSelected(),cbDeduceBannedTypes.isSelected(),
                    cbRemoveUsedRules.isSelected()){
                        
                        protected CgObject endOfStatement() throws Exception {
                            try{
                                // A failing statement is reported in a dialog and turned into a
                                // null result instead of propagating out of the parser.
                                return super.endOfStatement();
                            }catch(Exception e){
                                Exceptions.printStackTrace(e);
                                NotifyDescriptor.Message msg = new NotifyDescriptor.Message(e.getMessage() + "\nCause: " + e.getCause(), NotifyDescriptor.ERROR_MESSAGE);
                                DialogDisplayer.getDefault().notify(msg);
                                return null;
                            }
                        }
                }).parse(reader);
        }
        catch(java.lang.Error e1){
            // Errors thrown by the parser are reported as parsing errors; any other throwable is
            // reported as unexpected. Both leave ok false.
            NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Parsing error: " + e1.getMessage() + "\nCause: " + e1.getCause(), NotifyDescriptor.ERROR_MESSAGE);
            DialogDisplayer.getDefault().notify(msg);
            return;
        }
        catch(Throwable t) {
            Exceptions.printStackTrace(t);
            NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Unexpected error: " + t.getMessage() + "\nCause: " + t.getCause(), NotifyDescriptor.ERROR_MESSAGE);
            DialogDisplayer.getDefault().notify(msg);
            return;
         }
        finally {
            // The reader is closed on every path, including the early returns from the catch
            // blocks.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
        // Reached only after parse returns normally, so ok means the file was fully read, and the
        // dialog closes itself.
        ok = true;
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
					dispose();
				}

			});
		}
		return jButtonCancel;
	}
	
	/**
	 * This method initializes mainPanel. Components are added to a three-row grid layout:
	 * the options, the import in the current project and the import in a new project.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getMainPanel() {
		if (mainPanel == null) {
			// Three rows: import options, import into the current project, and import into a new
			// project.
			mainPanel = new JPanel(new GridLayout(3, 0));
            
			JPanel optionPanel = new JPanel(new VerticalFlowLayout());

            JPanel toExistingPanel = new JPanel(new VerticalFlowLayout());
			setTitledBorder(toExistingPanel,"Import in current project");
						
			JPanel toCreatePanel = new JPanel(new VerticalFlowLayout());
			setTitledBorder(toCreatePanel,"Import new project");
			
			mainPanel.add(optionPanel);
			mainPanel.add(toExistingPanel);
			mainPanel.add(toCreatePanel);
			
			cbModifyVocabulary = new JCheckBox("Vocabulary completion allowed");
			// Selected before the listener is attached, so no change event fires while the
			// deduction boxes and Create button are still null.
			cbModifyVocabulary.setSelected(true);
			// The deduction options and the Create button follow "Vocabulary completion allowed".
			// Editing the top name also sets the Create button, from the name and this option.
			cbModifyVocabulary.addChangeListener(new ChangeListener(){

				@Override
				public void stateChanged(ChangeEvent e) {
					cbDeduceSignatures.setEnabled(cbModifyVocabulary.isSelected());
					cbDeduceBannedTypes.setEnabled(cbModifyVocabulary.isSelected());
					cbRemoveUsedRules.setEnabled(cbModifyVocabulary.isSelected());
					// Create needs vocabulary completion and a non-blank top name. The same rule
					// is applied in the top name's document listener so either edit keeps the
					// button in step.
					jButtonCreate.setEnabled(cbModifyVocabulary.isSelected()
							&& topNameTextField.getText().trim().length()>0);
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
			
			JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			JLabel topsLabel  = new JLabel("Select Max.concept type:");
			topsLabel.setEnabled(pEnv!=null);
			topPanel.add(topsLabel);
			topPanel.add(getTopComboBox());
			toExistingPanel.add(topPanel);
            
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			buttonPanel.add(getJButtonAdd());
			toExistingPanel.add(buttonPanel);
			
			JPanel topNamePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			JLabel maxLabel  = new JLabel("Max.concept type name:");
			maxLabel.setEnabled(pEnv!=null);
			topNamePanel.add(maxLabel);
			topNameTextField = new JTextField(20);
			// "Top" is set before the document listener is attached, because jButtonCreate does
			// not exist until getJButtonCreate runs below.
			topNameTextField.setText("Top");
			topNameTextField.getDocument().addDocumentListener(new DocumentListener(){

				@Override
				public void insertUpdate(DocumentEvent e) {
					actualise();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					actualise();
				}

				@Override
				public void changedUpdate(DocumentEvent arg0) {
					actualise();
				}

				private void actualise() {
					boolean okTopName = (topNameTextField.getText().trim().length()>0);
					jButtonCreate.setEnabled(okTopName && cbModifyVocabulary.isSelected());
				}
				
			});
			topNamePanel.add(topNameTextField);
			toCreatePanel.add(topNamePanel);
			JPanel createPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			createPanel.add(getJButtonCreate());
			toCreatePanel.add(createPanel);
		}
		return mainPanel;
	}
    
	/**
	 * This method initializes panelNorth: the combo of the file to import
	 * and its browse button.
	 * 
	 * @return javax.swing.JPanel
	 */
	@SuppressWarnings("unchecked")
	private JPanel getJPanelNorth() {
		if (panelNorth == null) {
			panelNorth = new JPanel();
			panelNorth.setLayout(new VerticalFlowLayout());
			
			JPanel filePanel = new JPanel();
			// The combo holds a snapshot of stackPath taken when this dialog is built; paths added
			// later appear only in later dialogs.
			comboFileName = new JComboBox( stackPath.toArray() );
			comboFileName.setEditable(true);
			comboFileName.setPreferredSize(new Dimension(300,20));
			
			filePanel.add(new JLabel("File to import"));
			filePanel.add(comboFileName);

			JButton browseButton = new JButton("...");
			browseButton.addActionListener(new ActionListener(){
				
				public void actionPerformed(ActionEvent e) {
					JFileChooser fc = new JFileChooser();
					
					Object selectedItem = comboFileName.getSelectedItem();
					if (selectedItem!=null) {
						// Browsing starts in the parent folder of the current path, or in the
						// project directory when nothing is selected.
						fc.setCurrentDirectory(new 
						File(selectedItem.toString()).getParentFile());
					} else {
						fc.setCurrentDirectory(getProjectDirectory());
					}
					int returnVal = fc.showOpenDialog(null);

					if (returnVal == JFileChooser.APPROVE_OPTION) {
						File iFile = fc.getSelectedFile();
						try {
							// Using the canonical path lets a file picked again match its stored
							// entry instead of adding a second spelling of the same file.
							String fileName = iFile.getCanonicalPath();
                            
							// The index is looked up in the combo's own model. An unknown path
							// is set as a new selected value.
							int index = ((DefaultComboBoxModel)comboFileName.getModel()).getIndexOf(fileName);
                            if (index>=0)
							    comboFileName.setSelectedIndex(index);
                            else comboFileName.setSelectedItem(fileName);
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
     * True only after importFile has parsed a file to its end.
     */
    public boolean isOk() {
        return ok;
    }

    public void setGraphNameField(String s) {
        graphNameTextField.setText(s);
    }
    
    /**
     * Combo of the labels of the root concept types
     * @return JComboBox
     */
	private JComboBox getTopComboBox(){
        // With a project and its vocabulary model, one label is built for each root of the concept
        // type hierarchy; otherwise the combo starts empty.
        if ( pEnv != null && pEnv.getVocModel() != null){
            String[] ctRoots  = pEnv.getVocModel().getCTHierarchy().getRoots();
            String[] ctLabels = new String[ctRoots.length];
            for (int i=0; i< ctRoots.length; i++)
                ctLabels[i]= CoguiUtilities.ctLabel(pEnv.getVocModel(), new String[] { ctRoots[i] }, "");
            
                comboTop = new JComboBox(ctLabels);
        }
        else comboTop = new JComboBox();
		
		// Not editable, so only listed root labels can be chosen.
		comboTop.setEditable(false);
		comboTop.setPreferredSize(new Dimension(160, 20));
        
		return comboTop;
	}
	
    private void setTitledBorder(JPanel panel,String title){
            Border border = new TitledBorder(title);
            panel.setBorder(border);
    }
    
    private File getProjectDirectory(){
        // Only the first open project is used; with none open this returns null.
        Project[] projs = OpenProjects.getDefault().getOpenProjects();
        if (projs.length == 0)
            return null;
        Project proj = projs[0];
        return FileUtil.toFile(proj.getProjectDirectory());
    }
}
