/*
 * Exports a user-chosen subset of the project into one cogxml XML file. actionPerformed first
 * saves pending edits, then shows a save dialog whose accessory is a check box tree over the
 * project model, built by getMainPanel. Each checked path is passed to exportObject, which chooses
 * by node kind: the vocabulary root writes namespaces and the support, rules and "pconstraint"
 * graphs write rule and nested graph elements, other graphs write graph elements, scripts are only
 * collected, and any other node recurses into its children. The collected scripts are written
 * last, and the DOM is then serialized to the chosen file. The _tree and scripts fields carry
 * state between these methods within one export.
 */
package fr.prineno.graphik.cogui.edit.action.project;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.JideTitledBorder;
import com.jidesoft.swing.PartialGradientLineBorder;

import fr.prineno.graphik.cogcore.core.io.CogxmlWriter;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.DefaultRule;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Script;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.project.ProjectModel;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExportCogxmlAction extends ProjectAction {

    protected static final ImageIcon aboutSmallIcon = IconFactory.getImageIcon("logo_cogui2.png");

    private static final String ACTION_COMMAND_KEY_EXPORT_COGXML = "export-rdf-natural-command";

    private static final String NAME_EXPORT_COGXML = "Export Cogui project ...";

    private static final String SHORT_DESCRIPTION_EXPORT_COGXML = "Export COGXML resources";

    private static final String LONG_DESCRIPTION_EXPORT_COGXML = "Export parts of the Cogui project files into a file";

    private static final int MNEMONIC_KEY_EXPORT_COGXML = 'x';

    // variables pour choisir les objets a exporter
    private CheckBoxTree _tree;

    // on conserve une liste de tous les scripts rencontres
    private ArrayList<Script> scripts = new ArrayList<Script>();

    public ExportCogxmlAction(ICoguiProject pEnv) {
        super(pEnv);
        putValue(SMALL_ICON, aboutSmallIcon);
        putValue(NAME, NAME_EXPORT_COGXML);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_EXPORT_COGXML);
        putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_EXPORT_COGXML);
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_EXPORT_COGXML));
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_EXPORT_COGXML);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            // Pending edits are saved so the exported objects match what is on screen; if saving
            // throws, the exception is dropped and the export dialog still opens.
            this.pm.saveEditions();
        } catch (Exception e) {
        }
        JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(new File(Preferences.getCurrentDirectory()));
        // A new check box tree is built on every invocation, so _tree always refers to the tree
        // shown in this dialog, and no choices from an earlier export are kept.
        fc.setAccessory(this.getMainPanel());
        fc.setApproveButtonText("Export");
        fc.setApproveButtonMnemonic('x');
        fc.setApproveButtonToolTipText(SHORT_DESCRIPTION_EXPORT_COGXML);
        fc.setDialogTitle(NAME_EXPORT_COGXML);
        int returnVal = fc.showSaveDialog(this.pm.getFrame());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File iFile = fc.getSelectedFile();
            // testing if file already exists
            if (iFile.exists()) {
                int overwrite = JOptionPane.showConfirmDialog(this.pm.getFrame(),
                        "File " + iFile.getPath() + " already exists.\n\nReplace it?",
                        NAME_EXPORT_COGXML, JOptionPane.OK_CANCEL_OPTION);
                // Any answer other than OK, including closing the confirmation, stops the export
                // before anything is written.
                if (overwrite != JOptionPane.OK_OPTION)
                    return;
            }
            // setting current directory for the chooser
            Preferences.setCurrentDirectory(iFile.getParent());

            // A null selection means no box is checked; the method then returns without creating
            // or changing the file.
            TreePath[] paths = this._tree.getCheckBoxTreeSelectionModel().getSelectionPaths();
            if (paths == null) {
                return;
            } else
                try {
                    Document newdoc = CogxmlWriter.createDomDocument();
                    Element root = newdoc.createElement("cogxml");
                    newdoc.appendChild(root);

                    // The scripts list is a field that outlives one call, so it is emptied here;
                    // otherwise scripts from an earlier export would be written again.
                    this.scripts.clear();

                    // on parcourt les noeuds selectionnes
                    for (TreePath selPath : paths) {
                        DefaultMutableTreeNode node1 = (DefaultMutableTreeNode) selPath
                                .getLastPathComponent();
                        // All checked paths add to the same cogxml root in selection order. A
                        // checked container node reaches exportObject as a single path, and the
                        // last branch there descends into its children.
                        this.exportObject(newdoc, root, node1);
                    }

                    // Scripts go after every other element, inside one "scripts" element. For
                    // example, checking two script nodes gives one "scripts" element holding two
                    // "script" children, each with its id, name and text.
                    if (this.scripts.size() > 0) {
                        Element scriptRoot = CogxmlWriter.addElement(root, "scripts");
                        for (Script script : this.scripts) {
                            Element scriptElem = CogxmlWriter.addElement(scriptRoot, "script");
                            scriptElem.setAttribute("id", script.getId());
                            scriptElem.setAttribute("name", script.getName());
                            // The "set" attribute is written only when the script has a set, so it
                            // is absent rather than empty.
                            if (script.getSet() != null)
                                scriptElem.setAttribute("set", script.getSet());
                            scriptElem.setTextContent(script.getText());
                        }
                    }
                    CogxmlWriter.writeDocument(newdoc, new FileOutputStream(iFile.getPath()));
                } catch (Exception e) {
                    // The stack trace is printed and a dialog shows the target path and the
                    // exception message; the error is not propagated further.
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(this.pm.getFrame(), "Export to "
                            + iFile.getPath() + " failed:\n" + e.getMessage(),
                            NAME_EXPORT_COGXML, JOptionPane.ERROR_MESSAGE);
                }

        }
    }

    /**
     * Writes one "namespace" element per prefix in the knowledge base, holding the prefix and its
     * namespace name, followed by the support element built from the vocabulary, the project
     * language and the prefix mapping.
     */
    protected void exportVocabulary(Document newdoc, Element root) throws Exception {
        KnowledgeBase kb = this.pm.getKnowledgeBase();
        Iterator<String> itNS = kb.iteratorNSPrefix();
        while (itNS.hasNext()) {
            String prefix = itNS.next();
            Element nsElement = CogxmlWriter.addElement(root, "namespace");
            nsElement.setAttribute("prefix", prefix);
            nsElement.setAttribute("name", kb.getNS(prefix));
        }
        Element voc = CogxmlWriter.createSupportElement(newdoc, kb.getVocabulary(),
                this.pm.getLanguage(), kb.getPrefixMapping());
        root.appendChild(voc);
    }

    protected void exportObject(Document newdoc, Element root, DefaultMutableTreeNode node)
            throws Exception {
        if (node != null) {
            // Identity comparison: only the model's own vocabulary root node triggers the
            // vocabulary export.
            if (node == this.pm.getProjectModel().getVocabularyRoot()) {
                this.exportVocabulary(newdoc, root);
            } else if (node.getUserObject() instanceof Rule
                    || (node.getUserObject() instanceof CGraph && ((CGraph) node.getUserObject())
                            .getNature().equalsIgnoreCase("pconstraint"))) {
                // A graph whose nature is "pconstraint" takes this branch as well and is handled
                // through the Rule interface, like any rule.
                Rule r = (Rule) node.getUserObject();
                Iterator<CGraph> itg = r.iteratorDeepFirstGraphs();
                while (itg.hasNext()) {
                    CGraph graph = itg.next();
                    // The deep-first iterator also yields the rule itself; that entry becomes the
                    // rule element, and every other graph it yields becomes a separate graph
                    // element linked to this rule.
                    if (graph == r) {
                        Element rule_elem;
                        // A nature of exactly "default_rule" selects the default-rule writer,
                        // which needs the DefaultRule type.
                        if ("default_rule".equals(r.getNature())) {
                            rule_elem = CogxmlWriter.createDefaultRuleElement(newdoc,
                                    (DefaultRule) r);
                        } else {
                            rule_elem = CogxmlWriter.createRuleElement(newdoc, r);
                        }
                        root.appendChild(rule_elem);
                    } else {
                        Element graph_elem = CogxmlWriter.createGraphElement(newdoc, graph,
                                r, false, true);
                        root.appendChild(graph_elem);
                    }
                }

            } else if (node.getUserObject() instanceof CGraph) {
                CGraph g = (CGraph) node.getUserObject();
                // Ordinary graphs are written through createGraphElements, which adds its elements
                // to root directly instead of returning one element.
                CogxmlWriter.createGraphElements(newdoc, root, g, false, true);
            } else if (node.getUserObject() instanceof Script) {
                Script script = (Script) node.getUserObject();

                // Scripts are not written here; they are gathered so that actionPerformed can put
                // them all into one "scripts" block at the end.
                this.scripts.add(script);
            } else {
                // Any other node is treated as a container: each child is exported through the
                // same dispatch, to any depth.
                for (int i = 0; i < node.getChildCount(); ++i) {
                    this.exportObject(newdoc, root, (DefaultMutableTreeNode) node.getChildAt(i));
                }
            }
        }
    }

    /**
     * Creates a main panel containing a check box tree in a scroll pane.<br>
     * The user may select any combination of project objects which will be taken in
     * account by this action.
     *
     * @return the JPanel containing the check box tree
     */
    private JPanel getMainPanel() {
        JPanel mainPanel = new JPanel(new BorderLayout());
        this.setTitledBorder(mainPanel, "Select objects to export");
        // The check box tree uses the project model directly as its tree model, so it shows the
        // same nodes as the project view.
        this._tree = new CheckBoxTree(this.pm.getProjectModel()) {
            @Override
            public Dimension getPreferredScrollableViewportSize() {
                // Fixed 200 by 300 viewport keeps the accessory from resizing the file chooser to
                // the size of the whole project tree.
                return new Dimension(200, 300);
            }

            /**
             * Returns true for {@link ProjectModel.ProjectNode} except
             * for those that are children of the Vocabulary node.<br>
             * This is made to prevent users to select vocabulary related objects.
             */
            @Override
            public boolean isCheckBoxVisible(TreePath path) {
                if ((path.getLastPathComponent() instanceof ProjectModel.ProjectNode &&
                // verifying that current project node parent is not the root of vocabulary
                ((ProjectModel.ProjectNode) path.getLastPathComponent()).getParent() != ExportCogxmlAction.this.pm
                .getProjectModel().getVocabularyRoot())) {

                    return true;
                }
                return false;
            }
        };
        // The model root is hidden, and root handles stay on so its top-level children can still
        // be opened and closed.
        this._tree.setRootVisible(false);
        this._tree.setShowsRootHandles(true);
        mainPanel.add(new JScrollPane(this._tree), BorderLayout.CENTER);

        return mainPanel;
    }

    @Override
    public void updateState() {
        // Enabled only while a vocabulary exists.
        this.setEnabled(this.pm.getVocabulary() != null);
    }

    // -------------------------------------------------------------------------
    // Tool Methods
    private void setTitledBorder(JPanel panel, String title) {
        // Two-pixel line along the top edge, shaded from navy to the look-and-feel "control"
        // colour, with the title at the leading edge.
        Border border = new JideTitledBorder(new PartialGradientLineBorder(new Color[] {
                new Color(0, 0, 128), UIDefaultsLookup.getColor("control") }, 2,
                SwingConstants.NORTH), title, TitledBorder.LEADING,
                TitledBorder.TOP);
        // The inner empty border adds two pixels between the title line and the panel content.
        panel.setBorder(BorderFactory.createCompoundBorder(border, BorderFactory
                .createEmptyBorder(2, 0, 0, 0)));
    }
}
