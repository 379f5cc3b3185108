/*
 * Modal dialog that imports an RDF file into the project's knowledge base, either into a fresh
 * project or into the current one. Its panels gather the file path, syntax, base URI, graph name
 * and conversion options, and the Create and Add buttons both end in importFile. importFile parses
 * the file with Jena, copies its namespace prefixes, then feeds every statement to a raw or
 * natural converter chosen by the mode string. Statements the converter cannot yet handle are
 * retried after the first pass, problems go to the project message list, and the resulting graph
 * is added and may be split into connected components. Paths that passed the checks are kept in a
 * static stack shared by all instances and offered in the file combo.
 */
package fr.prineno.graphik.cogui.edit.dialog;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideTitledBorder;
import com.jidesoft.swing.PartialGradientLineBorder;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CoguiConstants;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.edit.action.project.NewAction;
import fr.prineno.graphik.cogui.edit.action.project.SaveProjectAction;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;
import fr.prineno.graphik.cogui.rdf.Environment;
import fr.prineno.graphik.cogui.rdf.ImportNaturalRDF;
import fr.prineno.graphik.cogui.rdf.ImportRDF;
import fr.prineno.graphik.cogui.rdf.ImportRawRDF;
import fr.prineno.graphik.cogui.rdf.UntreatedException;
import fr.prineno.graphik.cogui.rdf.WarningException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class ImportRDFDialog extends JDialog {

    private JPanel jContentPane = null;

    private JPanel mainPanel = null;

    private JPanel panelNorth = null;

    private JPanel panelSouth = null;

    private JButton jButtonCreate = null;

    private JButton jButtonAdd = null;

    private JButton jButtonCancel = null;

    private JRadioButton rbAutomaticFormat;

    private JRadioButton rbXMLFormat;

    private JRadioButton rbN3Format;

    private JRadioButton rbTurtleFormat;

    private JCheckBox cbSplitGraph;

    private JTextField xmlBaseTextField = null;

    private JRadioButton rbModifySignature, rbSpecializingRule;

    private JCheckBox cbSupportCompletion, cbOwl;

    private JCheckBox cbDisjointWith, cbAllValuesFrom, cbSymmetry,
            cbTransitivity, cbInverseOf;

    private JCheckBox cbKeepAnonymousClasses, cbRemoveTypeAsIndividual,
            cbRemoveConceptsAlone;

    private JCheckBox cbGenerateRules, cbAddRDFaxioms, cbAddRDFSaxioms;

    private JTextField graphNameTextField = null;

    private JComboBox comboFileName = null;
    /**
     * Set to true only at the end of a completed importFile; every early return and Cancel leave
     * it false, which is what isOk reports to the caller.
     */
    private boolean ok = false;

    /**
     * Project environment supplying the owner frame, the knowledge base, the language and the
     * message list used during import.
     */
    protected ICoguiProject pEnv;
    /**
     * Decides both which option widgets getMainPanel builds and which converter importFile
     * constructs, compared case-insensitively in both places, so it must not change after the
     * constructor has run.
     */
    protected String mode = "natural";

    /**
     * Static, so the history survives between dialogs; importFile pushes new paths at index 0,
     * making the newest first when the combo is filled from toArray.
     */
    protected static Stack<String> stackPath = new Stack<String>();

    /**
     * @param pEnv
     * @param mode conversion mode ("natural" or "raw"), "natural" if null
     */
    public ImportRDFDialog(ICoguiProject pEnv, String mode) {
        // Modal and owned by the project frame, so the caller blocks until dispose and can then
        // query isOk.
        super(pEnv.getFrame(), true);
        this.pEnv = pEnv;
        if (mode != null)
            this.mode = mode;

        this.setTitle("Import RDF/RDFS files");
        // Builds every widget, so setGraphNameField and importFile can rely on non-null fields
        // once the constructor returns.
        initialize();
    }

    private void initialize() {
        // pack sizes the dialog after the whole component tree exists; calling it earlier would
        // size an empty pane.
        this.setContentPane(this.getJContentPane());
        this.pack();
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        // Lazily built once: main options in the centre, the file row on top and the three action
        // buttons at the bottom.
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
            panelSouth.add(getJButtonCreate(), null);
            panelSouth.add(getJButtonAdd(), null);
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
        // Replaces the current project with a new one before importing, asking first whether to
        // save an open project.
        if (jButtonCreate == null) {
            jButtonCreate = new JButton();
            jButtonCreate.setText("Create new project");
            jButtonCreate.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    // Cloture du projet courant ?
                    if (!pEnv.isClosed()) {
                        switch (JOptionPane.showConfirmDialog(
                            pEnv.getFrame(),
                            "Current project is not saved.\n"
                                + "Save it before importing a new one ?",
                            "Save current project",
                            JOptionPane.YES_NO_CANCEL_OPTION)) {
                        case JOptionPane.YES_OPTION:
                            // Save current project
                            SaveProjectAction saveAction = new SaveProjectAction(
                                ImportRDFDialog.this.pEnv, false);
                            // Saving is run synchronously through the action with a null event,
                            // and the project is closed only after it returns.
                            saveAction.actionPerformed(null);
                            pEnv.closeProject(true);
                            break;
                        case JOptionPane.NO_OPTION:
                            pEnv.closeProject(true);
                            break;

                        case JOptionPane.CANCEL_OPTION:
                        default:
                            return;
                        }
                    }
                    // Create new project
                    NewAction newAction = new NewAction(pEnv);
                    // NewAction is invoked directly with a null event; the knowledge base is
                    // fetched only afterwards so that it is the new project's one.
                    newAction.actionPerformed(null);

                    final KnowledgeBase kb = ImportRDFDialog.this.pEnv
                        .getKnowledgeBase();

                    // Nettoyage du vocabulaire
                    Vocabulary voc = kb.getVocabulary();
                    // Both type hierarchies have their roots removed so the fresh project starts
                    // without the default types before importFile fills the vocabulary from the
                    // RDF data.
                    voc.removeConceptType(voc.getConceptTypeHierarchy()
                        .getRoot(false));
                    voc.removeRelationType(voc.getRelationTypeHierarchy()
                        .getRoot(false));

                    importFile(kb);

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
        // Merges the imported data into whatever knowledge base the project currently holds,
        // leaving its existing vocabulary and graphs in place.
        if (jButtonAdd == null) {
            jButtonAdd = new JButton();
            jButtonAdd.setText("Add to current project");
            jButtonAdd.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    final KnowledgeBase kb = ImportRDFDialog.this.pEnv
                        .getKnowledgeBase();
                    importFile(kb);
                }
            });
        }
        // Evaluated when the getter runs, which happens once while the south panel is built, so
        // the button reflects whether a project was open when the dialog opened.
        jButtonAdd.setEnabled(!pEnv.isClosed());
        return jButtonAdd;
    }

    /**
     * Runs the whole import into kb and closes the dialog on success. Every validation or parse
     * failure shows a message and returns early with the dialog still open, letting the user
     * correct the input.
     */
    protected void importFile(KnowledgeBase kb) {

        // Verification du nom de graphe en sortie
        String graph_name = graphNameTextField.getText().trim();
        // A blank or whitespace-only name is refused; for example "  " trims to length 0 and stops
        // here.
        if (graph_name.trim().length() == 0) {
            JOptionPane.showMessageDialog(pEnv.getFrame(),
                "need a graph name for output", "unable to import",
                JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Verification du nom de fichier
        if (comboFileName.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(pEnv.getFrame(),
                "select a file to import", "unable to import",
                JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The combo is editable, so the selected item may be typed text rather than a chosen path;
        // a relative entry such as "data/onto.rdf" is resolved against the preferences' current
        // directory.
        File iFile = new File(comboFileName.getModel().getSelectedItem()
            .toString());
        if (!iFile.isAbsolute()) {
            iFile = new File(Preferences.getCurrentDirectory(), comboFileName
                .getModel().getSelectedItem().toString());
        }
        if (!iFile.exists()) {
            JOptionPane.showMessageDialog(
                pEnv.getFrame(),
                "selected file doesn't exist. Select an existing rdf(s) file to import",
                "unable to import", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // search returns -1 when the path is absent, so each path is stored once; it is recorded
        // before parsing, so a file that then fails to parse is still remembered.
        if (stackPath.search(iFile.getPath()) < 0)
            stackPath.insertElementAt(iFile.getPath(), 0);

        // With automatic detection, for example "data.NT" is lowercased and read as N3. The Turtle
        // button reads Turtle; any other case, including the XML button, stays RDF/XML.
        String rdfLang = "RDF/XML";

        if (rbN3Format.isSelected()
            || (rbAutomaticFormat.isSelected() && (iFile.getName()
                .toLowerCase().endsWith(".n3") || iFile.getName()
                .toLowerCase().endsWith(".nt")))) {
            rdfLang = "N3";
        }
        // Checked after the N3 test so that choosing Turtle overrides any earlier N3 decision.
        if (rbTurtleFormat.isSelected()) {
            rdfLang = "TURTLE";
        }

        // Used both as the naming prefix given to the Environment and as the prefix for the graphs
        // produced by a split.
        String prefixGraphName = graphNameTextField.getText();

        // Chargement du modele RDF
        Model model = ModelFactory.createDefaultModel();

        // try-with-resources closes the stream whether or not parsing succeeds; any failure, I/O
        // or syntax, aborts before the knowledge base is modified.
        try (InputStream in = new FileInputStream(iFile)) {
            // The text field supplies the base URI for resolving relative references in the file,
            // such as rdf:about values that are not absolute.
            model.read(in, xmlBaseTextField.getText(), rdfLang);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(
                pEnv.getFrame(),
                "Please check the file selected, it does not seem written in the correct format",
                "unable to import", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Chargement du prefixe
        Map<String, String> prefixMap = model.getNsPrefixMap();
        // Prefixes are copied into kb before the converter is chosen, so they are already
        // registered even when the mode turns out to be unknown.
        for (String prefix : prefixMap.keySet()) {
            kb.setNameSpace(prefix, model.getNsPrefixURI(prefix));
        }

        Environment env = new Environment(kb, pEnv.getLanguage(),
            prefixGraphName, model);

        ImportRDF conv;

        // Each branch reads only the checkboxes that getMainPanel created for the same mode; the
        // boolean arguments are positional and must stay in the converter constructors' parameter
        // order.
        if (mode.equalsIgnoreCase("raw")) {

            conv = new ImportRawRDF(env, cbGenerateRules.isSelected(),
                cbAddRDFaxioms.isSelected(), cbAddRDFSaxioms.isSelected());
        } else if (mode.equalsIgnoreCase("natural")) {

            conv = new ImportNaturalRDF(env,
                rbModifySignature.isSelected(),
                cbSupportCompletion.isSelected(), true, cbOwl.isSelected(),
                cbDisjointWith.isSelected(), cbAllValuesFrom.isSelected(),
                cbSymmetry.isSelected(), cbTransitivity.isSelected(),
                cbInverseOf.isSelected(), cbKeepAnonymousClasses.isSelected(),
                cbRemoveConceptsAlone.isSelected(),
                cbRemoveTypeAsIndividual.isSelected());
        } else {

            System.out.println("conversion mode " + mode + " is unknown");
            return;
        }

        // Cleared before conversion so the messages shown afterwards belong to this import only.
        pEnv.clearMessages();

        // Preparation
        conv.prepare();

        // Holds statements postponed by UntreatedException during the first pass, in their
        // original order, for a second attempt once the rest of the model is loaded.
        ArrayList<Statement> untreatedStatements = new ArrayList<Statement>();

        // Parcours des statements
        StmtIterator iterator = model.listStatements();
        // Counts only error-level failures across both passes; warnings are reported but not
        // counted.
        int errors = 0;

        while (iterator.hasNext()) {

            Statement statement = iterator.next();
            // On ignore les sujets dont l'uri est vide
            String subject = statement.getSubject().getURI();
            // Jena returns a null URI for blank-node subjects, so those pass through; only an
            // explicit empty or whitespace URI is skipped.
            if (subject != null && subject.trim().length() == 0) {
                System.err.println("Statement ignored, no uri for subject: "
                    + statement.getSubject().getURI());
                continue;
            }

            try {
                conv.parseStatement(statement);
            } catch (UntreatedException ue) {
                // modele ou statement pas prêt: on differe le traitement
                untreatedStatements.add(statement);
            } catch (WarningException we) {
                // A warning means the statement was still handled; it is logged as a warning with
                // its three parts shown through the environment's prefixed names.
                pEnv.addMessage(CoguiConstants.COGUI_WARNING,
                    "Problem with statement: "
                        + env.nsName(statement.getSubject()) + " , "
                        + env.nsName(statement.getPredicate()) + " , "
                        + env.nsName(statement.getObject()) + "\nCaused by: "
                        + we.getMessage(), null);
            } catch (Exception ex) {
                // Any other failure is logged as a pass 1 error and the loop continues with the
                // next statement, so one bad triple does not stop the import.
                pEnv.addMessage(CoguiConstants.COGUI_ERROR,
                    "Pass 1 error with statement: "
                        + env.nsName(statement.getSubject()) + " , "
                        + env.nsName(statement.getPredicate()) + " , "
                        + env.nsName(statement.getObject()) + "\nCaused by: "
                        + ex.getMessage(), null);
                errors++;
            }
        }

        // Traitement des statements differes
        for (Statement statement : untreatedStatements) {
            try {
                conv.parseStatement(statement);
            } catch (WarningException we) {
                pEnv.addMessage(CoguiConstants.COGUI_WARNING,
                    "Problem with statement: "
                        + env.nsName(statement.getSubject()) + " , "
                        + env.nsName(statement.getPredicate()) + " , "
                        + env.nsName(statement.getObject()) + "\nCaused by: "
                        + we.getMessage(), null);

            } catch (Exception ex) {
                pEnv.addMessage(CoguiConstants.COGUI_ERROR,
                    "Pass 2 error with statement: "
                        + env.nsName(statement.getSubject()) + " , "
                        + env.nsName(statement.getPredicate()) + " , "
                        + env.nsName(statement.getObject()) + "\nCaused by: "
                        + ex.getMessage(), null);
                errors++;
            }
        }

        // Summary line built from the counter; for example 3 first-pass errors and 1 second-pass
        // error give "4 errors occured during conversion".
        if (errors > 0)
            pEnv.addMessage(CoguiConstants.COGUI_INFO, errors
                + " errors occured during conversion", null);
        else
            pEnv.addMessage(CoguiConstants.COGUI_INFO,
                "No error occured during conversion", null);

        // Post-traitements
        conv.terminate();

        // the imported graph joins the knowledge base; a split below replaces it by its parts
        kb.addGraph(env.getGraph());

        // The split needs the graph to be in kb already so that the delete below has something to
        // remove.
        if (cbSplitGraph.isSelected()) {
            // on separe le graphe si besoin
            CGraph graph = env.getGraph();
            if (graph != null) {
                // Separation des composantes connexes
                CGraph[] graphs = graph.split(prefixGraphName);
                // A graph with a single connected component is kept as it is; only when there are
                // two or more parts is the original deleted and each part added in its place.
                if (graphs.length > 1) {

                    // delete the original graph
                    kb.delete(graph);

                    // and create one per cc
                    for (CGraph g : graphs) {
                        kb.addGraph(g);
                    }

                }
            }

        }

        // Mise à jour des modèles de projet
        pEnv.reloadProjectModel();
        pEnv.updateLanguageDisplay(pEnv.getLanguage());

        ok = true;
        // Reached only on success, after ok is set, so a caller waiting on the modal dialog sees
        // the final state.
        dispose();
    }

    /**
     * This method initializes jButtonCancel
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonCancel() {
        // Closes the dialog without importing, leaving ok false.
        if (jButtonCancel == null) {
            jButtonCancel = new JButton();
            jButtonCancel.setText("Cancel");
            jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    dispose();
                }
            });
        }
        return jButtonCancel;
    }

    /**
     * Gives a panel a titled border whose top line is a 2-pixel gradient from navy to the
     * look-and-feel control colour, plus 2 pixels of empty padding inside it.
     */
    private void setTitledBorder(JPanel panel, String title) {
        Border border = new JideTitledBorder(new PartialGradientLineBorder(
            new Color[] { new Color(0, 0, 128),
                    UIDefaultsLookup.getColor("control") }, 2,
            PartialGradientLineBorder.NORTH), title, JideTitledBorder.LEADING, JideTitledBorder.TOP);
        panel.setBorder(BorderFactory.createCompoundBorder(border,
            BorderFactory.createEmptyBorder(2, 0, 0, 0)));
    }

    /**
     * Builds the options area as two columns: input format and mode options on the left, graph
     * post-processing options on the right.
     */
    private JPanel getMainPanel() {
        if (mainPanel == null) {

            JPanel p;

            mainPanel = new JPanel(new GridLayout(0, 2));

            JPanel leftPanel = new JPanel(new VerticalFlowLayout());
            JPanel rightPanel = new JPanel(new VerticalFlowLayout());

            mainPanel.add(leftPanel);
            mainPanel.add(rightPanel);

            // Options du format d'import
            p = new JPanel(new VerticalFlowLayout(0, 5, 1,
                true, false));

            // The four format buttons share one group, so exactly one is selected; automatic
            // detection is the default.
            setTitledBorder(p, "Input format");

            rbAutomaticFormat = new JRadioButton(
                "Automatically (with file extension)");

            rbXMLFormat = new JRadioButton("RDF/XML");
            rbN3Format = new JRadioButton("Notation3 (N3)");
            rbTurtleFormat = new JRadioButton("Turtle");

            final ButtonGroup group3 = new ButtonGroup();
            group3.add(rbAutomaticFormat);
            group3.add(rbXMLFormat);
            group3.add(rbN3Format);
            group3.add(rbTurtleFormat);

            rbAutomaticFormat.setSelected(true);

            p.add(rbAutomaticFormat);
            p.add(rbXMLFormat);
            p.add(rbN3Format);
            p.add(rbTurtleFormat);

            final JPanel xmlBasePanel = new JPanel(new VerticalFlowLayout(
                0, 5, 0, true, false));
            xmlBasePanel.add(new JLabel("<html><i>Default xml:base</i><html>"));
            // Default base URI passed to Jena's read call; the user may overwrite it before
            // importing.
            xmlBaseTextField = new JTextField("http://kb.example/base#", 30);
            xmlBasePanel.add(xmlBaseTextField);

            p.add(xmlBasePanel);

            leftPanel.add(p);

            // Options de la transformation
            p = new JPanel(new VerticalFlowLayout());

            // Only the widgets of the matching mode are created, so the other mode's checkbox
            // fields stay null.
            if (mode.equalsIgnoreCase("natural")) {
                setTitledBorder(p, "Natural mode options");

                cbSupportCompletion = new JCheckBox(
                    "Support completion allowed");
                // The selection is set before the listener is attached, so no event fires here
                // while rbModifySignature and cbOwl do not exist yet.
                cbSupportCompletion.setSelected(true);
                p.add(cbSupportCompletion);
                cbSupportCompletion.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        // Unchecking support completion disables the two signature choices and the
                        // OWL switch; their selected values still reach the converter.
                        rbModifySignature.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
                        rbSpecializingRule.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
                        cbOwl.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
                    }
                });

                rbModifySignature = new JRadioButton("Modify relation type signatures");
                rbSpecializingRule = new JRadioButton("Generate specializing rules");

                final ButtonGroup group2 = new ButtonGroup();
                group2.add(rbModifySignature);
                group2.add(rbSpecializingRule);

                // The two choices are exclusive; importFile passes only rbModifySignature's state,
                // so choosing specializing rules is sent as false.
                rbModifySignature.setSelected(true);
                p.add(rbModifySignature);
                p.add(rbSpecializingRule);
                
                cbOwl = new JCheckBox("Consider OWL semantics");
                cbOwl.setSelected(false);
                cbOwl.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        // The six OWL checkboxes are enabled only while cbOwl is checked; they
                        // start disabled because cbOwl starts unchecked and no event has fired
                        // yet.
                        cbDisjointWith.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
                        cbAllValuesFrom.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
                        cbSymmetry.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
                        cbTransitivity.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
                        cbInverseOf.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
                        cbKeepAnonymousClasses.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
                    }
                });
                p.add(cbOwl);

                JPanel owl_p = new JPanel(new VerticalFlowLayout(
                    0, 5, 1, true, false));
                setTitledBorder(owl_p, "OWL options");

                cbDisjointWith = new JCheckBox(
                    "generate banned types from 'disjointWith'");
                cbDisjointWith.setSelected(true);
                cbDisjointWith.setEnabled(false);
                owl_p.add(cbDisjointWith);

                cbAllValuesFrom = new JCheckBox(
                    "generate rules from 'allValuesFrom'");
                cbAllValuesFrom.setSelected(true);
                cbAllValuesFrom.setEnabled(false);
                owl_p.add(cbAllValuesFrom);

                cbSymmetry = new JCheckBox("generate symmetry rules");
                cbSymmetry.setSelected(true);
                cbSymmetry.setEnabled(false);
                owl_p.add(cbSymmetry);

                cbTransitivity = new JCheckBox("generate transitivity rules");
                cbTransitivity.setSelected(true);
                cbTransitivity.setEnabled(false);
                owl_p.add(cbTransitivity);

                cbInverseOf = new JCheckBox("generate inverseOf rules");
                cbInverseOf.setSelected(true);
                cbInverseOf.setEnabled(false);
                owl_p.add(cbInverseOf);

                cbKeepAnonymousClasses = new JCheckBox(
                    "keep anonymous classes");
                cbKeepAnonymousClasses.setSelected(false);
                cbKeepAnonymousClasses.setEnabled(false);
                owl_p.add(cbKeepAnonymousClasses);

                p.add(owl_p);

            } else if (mode.equalsIgnoreCase("raw")) {
                setTitledBorder(p, "Raw mode options");

                // Raw mode options default to on and are read directly by the ImportRawRDF
                // constructor call in importFile.
                cbGenerateRules = new JCheckBox("Generate transformation rules");
                cbGenerateRules.setSelected(true);

                cbAddRDFaxioms = new JCheckBox("Add RDF axioms");
                cbAddRDFaxioms.setSelected(true);
                cbAddRDFSaxioms = new JCheckBox("Add RDFS axioms");
                cbAddRDFSaxioms.setSelected(true);

                p.add(cbGenerateRules);
                p.add(cbAddRDFaxioms);
                p.add(cbAddRDFSaxioms);
            }

            leftPanel.add(p);

            // Options sur le post traitement: separation des composantes
            // connexes
            p = new JPanel(new VerticalFlowLayout(0, 5, 1,
                true, false));

            setTitledBorder(p, "Graph options");

            cbSplitGraph = new JCheckBox(
                "Split graph (several connected component)");
            // Read in importFile after conversion: when checked, a graph with several connected
            // components is replaced by one graph per component.
            cbSplitGraph.setSelected(true);

            p.add(cbSplitGraph);
            // Initial name or prefix for output graphs; importFile refuses to run if it is left
            // blank.
            graphNameTextField = new JTextField("_graph");

            p.add(new JLabel("<html><i>Graph name (or prefix)</i><html>"));
            p.add(graphNameTextField);

            // These two options sit in the graph panel but are passed only to the natural-mode
            // converter.
            cbRemoveConceptsAlone = new JCheckBox("Remove isolated concepts");
            cbRemoveConceptsAlone.setSelected(false);
            p.add(cbRemoveConceptsAlone);

            cbRemoveTypeAsIndividual = new JCheckBox(
                "Remove concept referring types");
            cbRemoveTypeAsIndividual.setSelected(true);
            p.add(cbRemoveTypeAsIndividual);

            rightPanel.add(p);
        }
        return mainPanel;
    }

    /**
     * This method initializes panelNorth
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelNorth() {
        // Builds the file row: an editable combo of previously used paths and a browse button that
        // fills it.
        if (panelNorth == null) {
            panelNorth = new JPanel();
            panelNorth.setLayout(new VerticalFlowLayout());

            JPanel p = new JPanel();
            final JLabel L1;
            final JButton ButtonFilename;

            // Filled from a snapshot of the static history, so paths added by later imports appear
            // only in dialogs created afterwards.
            comboFileName = new JComboBox(stackPath.toArray());
            comboFileName.setEditable(true);
            comboFileName.setPreferredSize(new Dimension(300, 20));

            L1 = new JLabel("File to import");
            p.add(L1);
            p.add(comboFileName);

            ButtonFilename = new JButton("...");
            ButtonFilename.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    final JFileChooser fc = new JFileChooser();
                    Object selectedItem = comboFileName.getSelectedItem();
                    if (selectedItem != null) {
                        // The chooser opens in the folder of the current entry; for a bare file
                        // name getParentFile is null and JFileChooser falls back to its default
                        // directory.
                        fc.setCurrentDirectory(new File(selectedItem
                            .toString()).getParentFile());
                    } else
                        fc.setCurrentDirectory(new File(Preferences
                            .getCurrentDirectory()));

                    final int returnVal = fc
                        .showOpenDialog(ImportRDFDialog.this.pEnv.getFrame());
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        File iFile = fc.getSelectedFile();
                        String fileName = null;
                        try {

                            // The canonical path gives the same entry the same string each time,
                            // so the history lookup below can match an existing item.
                            fileName = iFile.getCanonicalPath();

                            // Looked up in the combo's own items, which later insertions into
                            // stackPath do not shift.
                            int index = ((DefaultComboBoxModel) comboFileName.getModel()).getIndexOf(fileName);
                            if (index >= 0)
                                comboFileName.setSelectedIndex(index);
                            else
                                comboFileName.setSelectedItem(fileName);
                        } catch (Exception ex) {
                            // getCanonicalPath can throw an IOException; it is only printed and
                            // the combo keeps its previous selection.
                            ex.printStackTrace();
                        }

                    }

                }
            });
            p.add(ButtonFilename);

            panelNorth.add(p);

        }
        return panelNorth;
    }

    /**
     * @return the ok
     */
    public boolean isOk() {
        // True only when importFile ran to completion, letting the caller tell a finished import
        // from a cancelled or failed one.
        return ok;
    }

    public void setGraphNameField(String s) {
        // Safe only after construction, since the text field is created while the constructor
        // builds the main panel; the value becomes the graph name or prefix used by importFile.
        graphNameTextField.setText(s);
    }

}
