/*
 * A modal Swing dialog that reads an RDF file with Jena and converts its statements into a
 * conceptual graph that is saved in a project directory. The constructor builds every panel at
 * once through lazily initialising getters. The mode string given at construction decides which
 * option checkboxes exist, and importFile later reads those same boxes to build either a raw or a
 * natural converter. The Add button runs importFile: it checks the graph name and file, parses the
 * file into a Jena model, and feeds each statement to the converter in two passes. It then reports
 * warnings and errors, saves the resulting graph whole or split into connected parts, and sets the
 * flag returned by isOk. Imported paths are kept in a static list shared by every instance and
 * offered in the file combo of later dialogs, while the Create button writes a new empty knowledge
 * base file without using the RDF options.
 */
package fr.prineno.graphik.cogui.prj.dialogs;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import fr.prineno.graphik.cogcore.core.io.CogxmlReader;
import fr.prineno.graphik.cogcore.core.io.CogxmlWriter;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.KB3;
import fr.prineno.graphik.cogui.prj.KBModel;
import fr.prineno.graphik.cogui.prj.debug.DebugImportDisplayer;
import fr.prineno.graphik.cogui.prj.debug.ErrorMessage;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;
import fr.prineno.graphik.cogui.prj.voc.Languages;
import fr.prineno.graphik.cogui.rdf.Environment;
import fr.prineno.graphik.cogui.rdf.ImportNaturalRDF;
import fr.prineno.graphik.cogui.rdf.ImportRDF;
import fr.prineno.graphik.cogui.rdf.ImportRawRDF;
import fr.prineno.graphik.cogui.rdf.UntreatedException;
import fr.prineno.graphik.cogui.rdf.WarningException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.Utilities;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Being modal, showing it blocks the caller until dispose runs, after which isOk tells whether the
 * graph was saved.
 */
public class ImportRDFDialog extends JDialog {

    private JPanel jContentPane = null;
    private JPanel mainPanel = null;
    private JPanel panelNorth = null;
    private JPanel panelSouth = null;
    private JButton jButtonCreate = null;
    private JButton jButtonAdd = null;
    private JButton jButtonCancel = null;
    private JRadioButton rbAutomaticFormat, rbXMLFormat, rbN3Format, rbTurtleFormat;
    private JCheckBox cbSplitGraph;
    private JTextField xmlBaseTextField = null;
    private JRadioButton rbModifySignature, rbSpecializingRule;
    private JCheckBox cbSupportCompletion, cbOwl, cbDisjointWith, cbAllValuesFrom, cbSymmetry, cbTransitivity, cbInverseOf, cbKeepAnonymousClasses, cbRemoveTypeAsIndividual, cbRemoveConceptsAlone;
    private JCheckBox cbGenerateRules, cbAddRDFaxioms, cbAddRDFSaxioms;
    private JTextField graphNameTextField = null;
    private JComboBox comboFileName = null;
    /**
     * Set only at the end of a finished import; it stays false after Cancel, a validation error, a
     * parse failure, an unknown mode or a failed save.
     */
    private boolean ok = false;
    /**
     * Project that receives imported graphs; when it is null the Add button is disabled and gets
     * no listener, so importFile, which reads this project's language and directory, is reached
     * from that button only with a project.
     */
    protected CoguiProject pEnv;
    /**
     * Compared ignoring case against "raw" and "natural"; it picks the option panel in
     * getMainPanel and the converter in importFile, and any other value gives no option panel and
     * makes importFile stop after parsing.
     */
    protected String mode = "natural";
    /**
     * Static, so imported paths outlive each dialog and are shared by all of them; new paths are
     * inserted at index 0 so they come first in the combo, and a path already present is not added
     * again.
     */
    protected static Stack<String> stackPath = new Stack<String>();

    /**
     * Creates a modal import dialog for the given project and conversion mode
     */
    public ImportRDFDialog(CoguiProject pEnv, Frame parent, String mode) {
        super(parent, true);
        this.pEnv = pEnv;
        // A null mode keeps the default "natural".
        if (mode != null) {
            this.mode = mode;
        }
        setTitle("Import RDF/RDFS files");
        // The mode must be set before this call, because getMainPanel reads it to decide which
        // option components to create.
        initialize();
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        // Building the content pane creates every component, so all fields read by importFile
        // exist before the dialog can be shown; pack then sizes the window to them.
        this.setContentPane(getJContentPane());
        this.pack();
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
            // The panel keeps its default flow layout, so the buttons appear left to right in the
            // order they are added.
            panelSouth.add(getJButtonCreate(), null);
            panelSouth.add(getJButtonAdd(), null);
            panelSouth.add(getJButtonCancel(), null);

        }
        return panelSouth;
    }

    /**
     * This method initializes buttonCreate
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonCreate() {
        if (jButtonCreate == null) {
            jButtonCreate = new JButton();
            jButtonCreate.setText("Create new project");
            jButtonCreate.addActionListener(new java.awt.event.ActionListener() {

                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    try {
                        // The language comes from the knowledge base model selected in the global
                        // context, falling back to the preferred language when no such model is
                        // selected.
                        Lookup selectedContext = Utilities.actionsGlobalContext();
                        KBModel kmodel = selectedContext.lookup(KBModel.class);
                        String lang = (kmodel == null) ? Languages.getPreferredLanguage() : kmodel.getVocModel().getLanguage();
                        // A new empty document is written to bytes and parsed back, so the
                        // knowledge base below is built by the same reader calls as a file on
                        // disk.
                        byte[] bytes = CogxmlWriter.writeNew(lang, true);
                        InputStream in = new ByteArrayInputStream(bytes);
                        Document doc = CogxmlReader.read(new InputSource(in));
                        NodeList supportList = doc.getElementsByTagName("support");
                        Element support_elem = (Element) supportList.item(0);
                        HashMap<String, String> prefixMapping = new HashMap<String, String>();
                        Element rootElement = CogxmlReader.getRootElement(doc);
                        // Each namespace element under the root maps its prefix attribute to its
                        // name attribute; a repeated prefix keeps the last name read.
                        NodeList nsList = rootElement.getElementsByTagName("namespace");
                        for (int i = 0; i < nsList.getLength(); i++) {
                            String prefix = ((Element) nsList.item(i)).getAttribute("prefix");
                            String ns = ((Element) nsList.item(i)).getAttribute("name");
                            prefixMapping.put(prefix, ns);
                        }
                        // Only the first support element is used to build the vocabulary.
                        Vocabulary vocabulary = CogxmlReader.buildVocabulary(support_elem, true, lang, prefixMapping);
                        KnowledgeBase kb = CogxmlReader.buildKB(rootElement, vocabulary, lang, true);
                        // remove the root concept and relation types
                        Vocabulary voc = kb.getVocabulary();
                        voc.removeConceptType(voc.getConceptTypeHierarchy().getRoot(false));
                        voc.removeRelationType(voc.getRelationTypeHierarchy().getRoot(false));
                        JFileChooser fileChooser = new JFileChooser();
                        fileChooser.setDialogTitle("Save new project");
                        // The file is written only when the user approves the save dialog;
                        // cancelling leaves nothing on disk, and this dialog stays open either
                        // way.
                        int userSelection = fileChooser.showSaveDialog(jContentPane);
                        if (userSelection == JFileChooser.APPROVE_OPTION) {
                            File fileToSave = fileChooser.getSelectedFile();
                            CogxmlWriter.write(fileToSave, kb, lang);
                        }
                    } catch (Exception ex) {
                        // Any failure while building or writing is only printed, not shown to the
                        // user as a message.
                        Exceptions.printStackTrace(ex);
                    }
                }
            });
        }
        return jButtonCreate;

    }

    /**
     * This method initializes buttonAdd
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonAdd() {
        if (jButtonAdd == null) {
            jButtonAdd = new JButton();
            // With no project the button cannot start an import: it is disabled and no listener is
            // attached.
            if (pEnv == null) {
                jButtonAdd.setText("Add to project ?");
                jButtonAdd.setEnabled(false);
            } else {
                ProjectInformation pInfo = pEnv.getLookup().lookup(ProjectInformation.class);
                jButtonAdd.setText("Add to project: \"" + pInfo.getDisplayName() + "\"");
                jButtonAdd.setEnabled(true);

                jButtonAdd.addActionListener(new java.awt.event.ActionListener() {

                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        KnowledgeBase kb = new KB3(pEnv);
                        importFile(kb);
                    }
                });
            }
        }
        return jButtonAdd;
    }

    /**
     * Runs the whole import for the Add button: validation, parsing, two-pass conversion,
     * reporting and saving, in that order. A missing name, a missing or nonexistent file, or
     * unreadable RDF shows a message and returns without disposing, so the user can correct the
     * input; only a run that reaches the save step closes the dialog.
     */
    protected void importFile(KnowledgeBase kb) {
        String graph_name = graphNameTextField.getText().trim();
        // A name made only of spaces, such as "  ", counts as empty here; a non-blank name is
        // later used as typed, untrimmed, as the graph prefix.
        if (graph_name.trim().length() == 0) {
            NotifyDescriptor.Message msg = new NotifyDescriptor.Message("unable to import: need a graph name for output",
                    NotifyDescriptor.ERROR_MESSAGE);
            DialogDisplayer.getDefault().notify(msg);
        } else if (comboFileName.getSelectedItem() == null) {
            NotifyDescriptor.Message msg = new NotifyDescriptor.Message("select a file to import: unable to import",
                    NotifyDescriptor.ERROR_MESSAGE);
            DialogDisplayer.getDefault().notify(msg);
        } else {
            File iFile = new File(comboFileName.getModel().getSelectedItem().toString());
            // A relative path is resolved against the directory of the first open project, or the
            // working directory when none is open.
            if (!iFile.isAbsolute()) {
                iFile = new File(this.getProjectDirectory(), comboFileName.getModel().getSelectedItem().toString());
            }
            if (!iFile.exists()) {
                NotifyDescriptor.Message msg = new NotifyDescriptor.Message("selected file doesn't exist. "
                        + "Select an existing rdf(s) file to import: unable to import",
                        NotifyDescriptor.ERROR_MESSAGE);
                DialogDisplayer.getDefault().notify(msg);
            } else {
                // Stack.search returns -1 for an absent path, so only new paths are added; the
                // path is recorded before parsing, so a file that then fails to parse is still
                // offered next time.
                if (stackPath.search(iFile.getPath())<0){
                 stackPath.insertElementAt(iFile.getPath(), 0);
                }
                
                // RDF/XML unless changed: N3 when N3 is chosen or, under automatic choice, when
                // the name ends in .n3 or .nt in any case; Turtle whenever Turtle is chosen. For
                // example data.NT under automatic gives N3, while data.ttl under automatic is read
                // as RDF/XML.
                String rdfLang = "RDF/XML";
                if (rbN3Format.isSelected() || (rbAutomaticFormat.isSelected()
                        && (iFile.getName().toLowerCase().endsWith(".n3") || iFile.getName().toLowerCase().endsWith(".nt")))) {
                    rdfLang = "N3";
                }
                if (rbTurtleFormat.isSelected()) {
                    rdfLang = "TURTLE";
                }
                // Read again without trimming: a name like " g " passes the blank check above and
                // keeps its spaces here.
                String prefixGraphName = graphNameTextField.getText();
                Model model = ModelFactory.createDefaultModel();
                // Try-with-resources closes the stream whether or not parsing succeeds; the text
                // field supplies the base URI Jena uses to resolve relative URIs in the file.
                try (InputStream in = new FileInputStream(iFile)) {
                    model.read(in, xmlBaseTextField.getText(), rdfLang);
                } catch (Exception e) {
                    NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Please check the file selected, it does not seem written in the correct format" , NotifyDescriptor.ERROR_MESSAGE);
                    DialogDisplayer.getDefault().notify(msg);
                    return;
                }

                // Prefixes declared in the file are copied into the knowledge base before any
                // statement is converted.
                Map<String, String> prefixMap = model.getNsPrefixMap();
                for (String prefix : prefixMap.keySet()) {
                    kb.setNameSpace(prefix, model.getNsPrefixURI(prefix));
                }
                String lang = pEnv.getLanguage();
                // The environment bundles the target base, language, graph name prefix and model;
                // the converter works on it, and the resulting graph is read from it after
                // terminate.
                Environment env = new Environment(kb, lang, prefixGraphName, model);
                ImportRDF io;
                if (mode.equalsIgnoreCase("raw")) {
                    // Raw mode passes only the three raw-mode checkboxes; the natural-mode fields
                    // are null in this mode and are not read here.
                    io = new ImportRawRDF(env,
                            cbGenerateRules.isSelected(),
                            cbAddRDFaxioms.isSelected(),
                            cbAddRDFSaxioms.isSelected());
                } else if (mode.equalsIgnoreCase("natural")) {
                    // The third argument is always true, and the last two values come from the
                    // graph options panel, which exists in every mode; the OWL boxes pass their
                    // selected state whatever their enabled state.
                    io = new ImportNaturalRDF(env,
                            rbModifySignature.isSelected(),
                            cbSupportCompletion.isSelected(),
                            true,
                            cbOwl.isSelected(),
                            cbDisjointWith.isSelected(),
                            cbAllValuesFrom.isSelected(),
                            cbSymmetry.isSelected(),
                            cbTransitivity.isSelected(),
                            cbInverseOf.isSelected(),
                            cbKeepAnonymousClasses.isSelected(),
                            cbRemoveConceptsAlone.isSelected(),
                            cbRemoveTypeAsIndividual.isSelected());
                } else {
                    // An unknown mode stops after parsing, leaving the dialog open and ok false;
                    // by then only the namespaces have been copied into the knowledge base.
                    System.out.println("conversion mode " + mode + " is unknown");
                    return;
                }
                // Cleared before any message of this run is sent.
                DebugImportDisplayer.clear();
                DebugImportDisplayer controller = new DebugImportDisplayer();
                // first pass
                io.prepare();
                // Statements the converter signals with UntreatedException are kept here and
                // retried after every other statement has been through the first pass.
                ArrayList<Statement> untreatedStatements = new ArrayList<Statement>();
                StmtIterator iterator = model.listStatements();
                int errors = 0;
                while (iterator.hasNext()) {
                    Statement statement = iterator.next();
                    // skip statements whose subject has an empty URI
                    String subject = statement.getSubject().getURI();
                    // Jena gives a null URI for a blank-node subject, and such statements are
                    // still converted; only a subject whose URI is empty or spaces is skipped, and
                    // skipped statements are not counted as errors.
                    if (subject != null && subject.trim().length() == 0) {
                        System.err.println("Statement ignored, no uri for subject: " + statement.getSubject().getURI());
                        continue;
                    }
                    try {
                        io.parseStatement(statement);
                    } catch (UntreatedException ue) {
                        untreatedStatements.add(statement);
                    } catch (WarningException we) {
                        // Warnings are reported but not added to errors, so a run with only
                        // warnings still reports no error.
                        controller.message(pEnv, ErrorMessage.MSG_TYPE.WARNING,
                                "Problem with statement: " + env.nsName(statement.getSubject())
                                + " , " + env.nsName(statement.getPredicate())
                                + " , " + env.nsName(statement.getObject())
                                + "\nCaused by: " + we.getMessage(), null);
                    } catch (Exception ex) {
                        controller.message(pEnv, ErrorMessage.MSG_TYPE.ERROR,
                                "Pass 1 error with statement: " + env.nsName(statement.getSubject())
                                + " , " + env.nsName(statement.getPredicate())
                                + " , " + env.nsName(statement.getObject())
                                + "\nCaused by: " + ex.getMessage(), null);
                        // One counter covers failures from both passes.
                        errors++;
                    }
                }
                // second pass
                for (Statement statement : untreatedStatements) {
                    // A statement that fails again here gets no third pass, and this loop has no
                    // separate catch for UntreatedException.
                    try {
                        io.parseStatement(statement);
                    } catch (WarningException we) {
                        controller.message(pEnv, ErrorMessage.MSG_TYPE.WARNING,
                                "Problem with statement: " + env.nsName(statement.getSubject())
                                + " , " + env.nsName(statement.getPredicate())
                                + " , " + env.nsName(statement.getObject())
                                + "\nCaused by: " + we.getMessage(), null);
                    } catch (Exception ex) {
                        controller.message(pEnv, ErrorMessage.MSG_TYPE.ERROR,
                                "Pass 2 error with statement: " + env.nsName(statement.getSubject())
                                + " , " + env.nsName(statement.getPredicate())
                                + " , " + env.nsName(statement.getObject())
                                + "\nCaused by: " + ex.getMessage(), null);
                        errors++;
                    }
                }

                // For example one pass-1 error and two pass-2 errors give the message "3 errors
                // occured during conversion".
                if (errors > 0) {
                    controller.message(pEnv, ErrorMessage.MSG_TYPE.INFO, "" + errors + " errors occured during conversion", null);

                } else {
                    controller.message(pEnv, ErrorMessage.MSG_TYPE.INFO, "No error occured during conversion", null);
                }
                // Runs once, after both passes and before the graph is read from the environment.
                io.terminate();

                // Graphs go to the directory of pEnv, while relative input paths were resolved
                // against the first open project, which can be a different one.
                File projectDir = FileUtil.toFile(pEnv.getProjectDirectory());
                CGraph graph = env.getGraph();
                boolean saveFailed = false;
                // With split on and a null graph nothing is written and saveFailed stays false.
                if (cbSplitGraph.isSelected()) {
                    if (graph != null) {
                        CGraph[] graphs = graph.split(prefixGraphName);
                        // Each connected graph is saved, a single one too, as the import wizards do.
                        for (CGraph g : graphs) {
                            // A failed save is printed and flagged, but the loop continues, so the
                            // remaining parts are still saved.
                            try {
                                CoguiUtilities.saveGraph(projectDir, "import-rdf", g);
                            } catch (Exception e) {
                                Exceptions.printStackTrace(e);
                                saveFailed = true;
                            }
                        }
                    }
                } else {
                    try {
                        CoguiUtilities.saveGraph(projectDir, "import-rdf", graph);
                    } catch (Exception e) {
                        Exceptions.printStackTrace(e);
                        saveFailed = true;
                    }
                }
                // ok is true only when no save threw; the dialog closes either way once conversion
                // has run.
                ok = !saveFailed;
                this.dispose();
            }
        }
    }

    /**
     * This method initializes buttonCancel
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonCancel() {
        if (jButtonCancel == null) {
            jButtonCancel = new JButton();
            jButtonCancel.setText("Cancel");
            jButtonCancel.addActionListener(new java.awt.event.ActionListener() {

                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Cancel only disposes: ok stays false and stackPath is unchanged.
                    ImportRDFDialog.this.dispose();
                }
            });
        }
        return jButtonCancel;
    }

    private JPanel getMainPanel() {
        if (mainPanel == null) {
            // Two equal columns: input format and mode options on the left, graph options on the
            // right.
            mainPanel = new JPanel(new GridLayout(0, 2));
            // left panel
            JPanel leftPanel = new JPanel(new VerticalFlowLayout());
            JPanel rightPanel = new JPanel(new VerticalFlowLayout());
            mainPanel.add(leftPanel);
            mainPanel.add(rightPanel);
            // input format options
            JPanel importFormatPanel = new JPanel(new VerticalFlowLayout(0,5, 1, true,false));
            setTitledBorder(importFormatPanel,"Input format");
            rbAutomaticFormat = new JRadioButton("Automatically (with file extension)");
            rbXMLFormat = new JRadioButton("RDF/XML");
            rbN3Format = new JRadioButton("Notation3 (N3)");
            rbTurtleFormat = new JRadioButton("Turtle");
            ButtonGroup group3 = new ButtonGroup();
            group3.add(rbAutomaticFormat);
            group3.add(rbXMLFormat);
            group3.add(rbN3Format);
            group3.add(rbTurtleFormat);
            // Automatic is the default, so the file extension decides between RDF/XML and N3
            // unless another button is picked.
            rbAutomaticFormat.setSelected(true);
            importFormatPanel.add(rbAutomaticFormat);
            importFormatPanel.add(rbXMLFormat);
            importFormatPanel.add(rbN3Format);
            importFormatPanel.add(rbTurtleFormat);
            JPanel xmlBasePanel = new JPanel(new VerticalFlowLayout(0,5,0,true,false));
            xmlBasePanel.add(new JLabel("<html><i>Default xml:base</i><html>"));
            // Passed to Jena as the base URI when the file is read.
            xmlBaseTextField = new JTextField("http://www.import.example/ns#",30);
            xmlBasePanel.add(xmlBaseTextField);
            importFormatPanel.add(xmlBasePanel);
            leftPanel.add(importFormatPanel);

            JPanel transfoOptionPanel = new JPanel(new VerticalFlowLayout());
            // Only the components of the current mode are created; the other mode's fields stay
            // null.
            if (mode.equalsIgnoreCase("natural")) {
                setTitledBorder(transfoOptionPanel, "Natural mode options");
                cbSupportCompletion = new JCheckBox("Vocabulary completion allowed");
                cbSupportCompletion.setSelected(true);
                transfoOptionPanel.add(cbSupportCompletion);
                // This listener and the OWL one below refer to fields assigned after them; that
                // works because they run only on user clicks, after getMainPanel has finished.
                cbSupportCompletion.addItemListener(new java.awt.event.ItemListener() {

                    @Override
                    public void itemStateChanged(java.awt.event.ItemEvent e) {
                        // Unchecking completion disables the signature choice and the OWL box but
                        // leaves their selection and the OWL sub-options' enabled state unchanged.
                        rbModifySignature.setEnabled((e.getStateChange() == ItemEvent.SELECTED));
                        rbSpecializingRule.setEnabled((e.getStateChange() == ItemEvent.SELECTED));
                        cbOwl.setEnabled((e.getStateChange() == ItemEvent.SELECTED));
                    }
                });
                rbModifySignature = new JRadioButton("Modify relation type signatures");
                rbSpecializingRule = new JRadioButton("Generate specializing rules");
                ButtonGroup group2 = new ButtonGroup();
                group2.add(rbModifySignature);
                group2.add(rbSpecializingRule);
                // Modify signature is the default; importFile passes only this button's selected
                // state, so choosing specializing rules reaches the converter as false.
                rbModifySignature.setSelected(true);
                transfoOptionPanel.add(rbModifySignature);
                transfoOptionPanel.add(rbSpecializingRule);
                // OWL starts unchecked, which is why each OWL sub-option below starts disabled
                // even though most of them are pre-selected.
                cbOwl = new JCheckBox("Consider OWL semantics");
                cbOwl.setSelected(false);
                cbOwl.addItemListener(new java.awt.event.ItemListener() {

                    @Override
                    public void itemStateChanged(java.awt.event.ItemEvent e) {
                        cbDisjointWith.setEnabled((e.getStateChange() == ItemEvent.SELECTED));
                        cbAllValuesFrom.setEnabled((e.getStateChange() == ItemEvent.SELECTED));
                        cbSymmetry.setEnabled((e.getStateChange() == ItemEvent.SELECTED));
                        cbTransitivity.setEnabled((e.getStateChange() == ItemEvent.SELECTED));
                        cbInverseOf.setEnabled((e.getStateChange() == ItemEvent.SELECTED));
                        cbKeepAnonymousClasses.setEnabled((e.getStateChange() == ItemEvent.SELECTED));
                    }
                });
                transfoOptionPanel.add(cbOwl);
                JPanel owlPanel = new JPanel(new VerticalFlowLayout(0,5, 1, true,false));
                setTitledBorder(owlPanel, "OWL options");
                cbDisjointWith = new JCheckBox("generate banned types from 'disjointWith'");
                cbDisjointWith.setSelected(true);
                cbDisjointWith.setEnabled(false);
                owlPanel.add(cbDisjointWith);
                cbAllValuesFrom = new JCheckBox("generate rules from 'allValuesFrom'");
                cbAllValuesFrom.setSelected(true);
                cbAllValuesFrom.setEnabled(false);
                owlPanel.add(cbAllValuesFrom);
                cbSymmetry = new JCheckBox("generate symmetry rules");
                cbSymmetry.setSelected(true);
                cbSymmetry.setEnabled(false);
                owlPanel.add(cbSymmetry);
                cbTransitivity = new JCheckBox("generate transitivity rules");
                cbTransitivity.setSelected(true);
                cbTransitivity.setEnabled(false);
                owlPanel.add(cbTransitivity);
                cbInverseOf = new JCheckBox("generate inverseOf rules");
                cbInverseOf.setSelected(true);
                cbInverseOf.setEnabled(false);
                owlPanel.add(cbInverseOf);
                // Unlike the other OWL options, keeping anonymous classes is off by default.
                cbKeepAnonymousClasses = new JCheckBox("keep anonymous classes");
                cbKeepAnonymousClasses.setSelected(false);
                cbKeepAnonymousClasses.setEnabled(false);
                owlPanel.add(cbKeepAnonymousClasses);
                transfoOptionPanel.add(owlPanel);
            } else if (mode.equalsIgnoreCase("raw")) {
                setTitledBorder(transfoOptionPanel, "Raw mode options");
                cbGenerateRules = new JCheckBox("Generate transformation rules");
                cbGenerateRules.setSelected(true);
                cbAddRDFaxioms = new JCheckBox("Add RDF axioms");
                cbAddRDFaxioms.setSelected(true);
                cbAddRDFSaxioms = new JCheckBox("Add RDFS axioms");
                cbAddRDFSaxioms.setSelected(true);
                transfoOptionPanel.add(cbGenerateRules);
                transfoOptionPanel.add(cbAddRDFaxioms);
                transfoOptionPanel.add(cbAddRDFSaxioms);
            }
            leftPanel.add(transfoOptionPanel);

            // right panel
            JPanel afterPanel = new JPanel(new VerticalFlowLayout(0,5, 1, true,false));
            setTitledBorder(afterPanel, "Graph options");
            // On by default, so importFile saves one file per connected part unless this is
            // unchecked.
            cbSplitGraph = new JCheckBox("Split graph (several connected component)");
            cbSplitGraph.setSelected(true);
            afterPanel.add(cbSplitGraph);
            // Default name prefix; setGraphNameField can replace it once the dialog is built.
            graphNameTextField = new JTextField("_graph");
            afterPanel.add(new JLabel("<html><i>Graph name (or prefix)</i><html>"));
            afterPanel.add(graphNameTextField);
            // This box and the next exist in every mode, but importFile passes them only to the
            // natural converter.
            cbRemoveConceptsAlone = new JCheckBox("Remove isolated concepts");
            cbRemoveConceptsAlone.setSelected(false);
            afterPanel.add(cbRemoveConceptsAlone);
            cbRemoveTypeAsIndividual = new JCheckBox("Remove concept referring types");
            cbRemoveTypeAsIndividual.setSelected(true);
            afterPanel.add(cbRemoveTypeAsIndividual);
            rightPanel.add(afterPanel);
        }
        return mainPanel;
    }

    private JPanel getJPanelNorth() {
        if (panelNorth == null) {
            panelNorth = new JPanel();
            panelNorth.setLayout(new VerticalFlowLayout());
            JPanel filePanel = new JPanel();
            // Built from the shared path list when the dialog opens. The combo is editable so a path
            // can be typed.
            comboFileName = new JComboBox(stackPath.toArray());
            comboFileName.setEditable(true);
            comboFileName.setPreferredSize(new Dimension(300, 20));
            filePanel.add(new JLabel("File to import"));
            filePanel.add(comboFileName);

            JButton browseButton = new JButton("...");
            browseButton.addActionListener(new java.awt.event.ActionListener() {

                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    JFileChooser fc = new JFileChooser();
                    Object selectedItem = comboFileName.getSelectedItem();
                    // The chooser opens in the parent directory of the current entry; a bare file
                    // name has no parent and yields null, which JFileChooser treats as the user's
                    // default directory.
                    if (selectedItem != null) {
                        fc.setCurrentDirectory(new File(selectedItem.toString()).getParentFile());
                    }else {
                        // With no entry selected, the chooser starts in the first open project, if
                        // one is open.
                        fc.setCurrentDirectory(getProjectDirectory());
                    }
                    // With a null parent the chooser is not tied to this dialog's window.
                    int returnVal = fc.showOpenDialog(null);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {

                        File iFile = fc.getSelectedFile();
                        try {
                            // The canonical form drops . and .. segments; getCanonicalPath can
                            // throw an IOException, which is only printed.
                            String fileName = iFile.getCanonicalPath();
                            // A known path is selected by its index in the combo's own items. A new
                            // one is only shown as the editable text and is not added to the list.
                            int index = ((DefaultComboBoxModel) comboFileName.getModel()).getIndexOf(fileName);
                            if (index >=0) {
                                comboFileName.setSelectedIndex(index);
                            } else {
                                comboFileName.setSelectedItem(fileName);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
                    );
            filePanel.add(browseButton);
            panelNorth.add(filePanel);

        }
        return panelNorth;
    }

    /**
     * Meant to be read after the modal dialog closes; true only after an import in which every
     * save succeeded.
     */
    public boolean isOk() {
        return ok;
    }

    /**
     * Works only after construction, since the text field is created while the dialog is built.
     */
    public void setGraphNameField(String s) {
        graphNameTextField.setText(s);
    }

    private void setTitledBorder(JPanel panel,String title){
 
  Border border = new TitledBorder(title);
        panel.setBorder(border);
    }
    
    
    /**
     * Used to resolve relative paths. It is null when no project is open.
     */
    private File getProjectDirectory(){
        // Only the first project returned by OpenProjects is used, whichever project pEnv is.
        Project[] projs = OpenProjects.getDefault().getOpenProjects();
        if (projs.length == 0)
            return null;
        return FileUtil.toFile(projs[0].getProjectDirectory());
    }
}
