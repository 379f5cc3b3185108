/*
 * Writes the whole knowledge base of the open project to a Datalog+/- file through DLGPWriter.
 * After a save dialog whose accessory holds the format radio buttons, it writes sections in a
 * fixed order: vocabulary, rules, negative constraints followed by banned types, queries, then
 * facts. Section headers go straight to the underlying Writer, and the entries come from
 * DLGPWriter writing to that same Writer, so the order of calls is the order in the file. The
 * accessory panel is built once and reused, so the chosen format stays selected between exports.
 */
package fr.prineno.graphik.cogui.edit.action.project;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideTitledBorder;
import com.jidesoft.swing.PartialGradientLineBorder;

import fr.prineno.graphik.cogcore.core.io.DLGPWriter;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class ExportDatalogAction extends ProjectAction {

    /**
     * The icon of this action
     */
    protected static final ImageIcon datalogIcon = IconFactory.getImageIcon("datalog_plus.png");

    private static final String ACTION_COMMAND_KEY_EXPORT_DLGP = "export-datalog-command";

    private static final String NAME_EXPORT_DLGP = "Export to Datalog+/-...";

    private static final String SHORT_DESCRIPTION_EXPORT_DLGP = "Export to Datalog+/- format";

    private static final String LONG_DESCRIPTION_EXPORT_DLGP = "This tools describes current project in a Datalog+/- file";

    private static final int MNEMONIC_KEY_EXPORT_DLGP = 'x';

    /**
     * Both buttons are created in getMainPanel, which actionPerformed calls before it reads
     * minimalFormat; they stay null until the first export dialog.
     */
    private JRadioButton prettyFormat;

    private JRadioButton minimalFormat;

    // GUI related
    private JPanel mainPanel = null;

    public ExportDatalogAction(ICoguiProject pEnv) {
        super(pEnv);
        putValue(NAME, NAME_EXPORT_DLGP);
        putValue(SMALL_ICON, datalogIcon);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_EXPORT_DLGP);
        putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_EXPORT_DLGP);
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_EXPORT_DLGP));
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_EXPORT_DLGP);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            // Pending edits are saved first so the file reflects the current editors; any
            // exception here is dropped and the export goes on.
            this.pm.saveEditions();
        } catch (Exception e) {
        }
        JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(new File(Preferences.getCurrentDirectory()));
        // The accessory panel is cached, so the radio buttons keep the format chosen in the
        // previous export.
        fc.setAccessory(this.getMainPanel());
        fc.setApproveButtonText("Export");
        fc.setApproveButtonMnemonic('x');
        fc.setApproveButtonToolTipText(SHORT_DESCRIPTION_EXPORT_DLGP);
        fc.setDialogTitle(NAME_EXPORT_DLGP);
        int returnVal = fc.showSaveDialog(this.pm.getFrame());

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File iFile = fc.getSelectedFile();
            // testing if file already exists
            if (iFile.exists()) {
                int overwrite = JOptionPane.showConfirmDialog(this.pm.getFrame(),
                        "File " + iFile.getPath() + " already exists.\n\nReplace it?",
                        NAME_EXPORT_DLGP, JOptionPane.OK_CANCEL_OPTION);
                // Any answer other than OK leaves the existing file untouched.
                if (overwrite != JOptionPane.OK_OPTION)
                    return;
            }
            // setting current directory for the chooser
            Preferences.setCurrentDirectory(iFile.getParent());
            // lets export!

            Writer dWriter = null;
            try {
                // ouverture du fichier pour l'ecriture
                dWriter = new FileWriter(iFile);
                // Selecting "Minimal" picks the MINIMAL format; any other state, including the
                // default "Pretty" choice, picks PRETTY.
                DLGPWriter dtgWriter = new DLGPWriter(dWriter,
                        minimalFormat.isSelected() ? DLGPWriter.DatalogFormat.MINIMAL : DLGPWriter.DatalogFormat.PRETTY, this.pm.getKnowledgeBase(),
                        this.pm.getLanguage());

                // EXPORTING VOCABULARY (namespaces+concept and role landscapes)
                dtgWriter.writeVocabulary();
                // EXPORTING RULES

                Iterator<CGraph> itRule = this.pm.getKnowledgeBase().getRuleSet().iteratorGraphs();
                if (itRule.hasNext()) {
                    // A header is written only when at least one rule exists, so an empty rule set
                    // leaves no "@Rules" section; the same check guards constraints, queries and
                    // facts.
                    dWriter.append("\n% Named Rules %\n" + "@Rules\n");
                }
                while (itRule.hasNext()) {
                    dtgWriter.writeRule((Rule) itRule.next());
                }

                // EXPORTING NEGATIVE CONSTRAINTS

                Iterator<CGraph> itNegConstraint = this.pm.getKnowledgeBase()
                        .getNConstraintGraphSet().iteratorGraphs();
                if (itNegConstraint.hasNext()) {
                    // Banned types are written after the negative constraints without a header of
                    // their own, so they fall under "@Constraints" when that header was written.
                    dWriter.append("\n% Negative constraints %\n" + "@Constraints\n");
                }
                while (itNegConstraint.hasNext()) {
                    dtgWriter.writeNegConstraint(itNegConstraint.next());
                }
                // and the banned types

                Iterator<TreeSet<String>> itBannedTypes = this.pm.getKnowledgeBase().getVocabulary()
                        .getBannedTypes().getBannedTypesIterator();
                // Each banned-type set gets a name built from a counter starting at 0: three sets
                // are written as bannedType0, bannedType1 and bannedType2.
                int i = 0;
                while (itBannedTypes.hasNext()) {
                    String name = "bannedType" + i;
                    i++;
                    dtgWriter.writeBannedTypes(itBannedTypes.next(), name);
                }

                // EXPORTING QUERIES
                Iterator<CGraph> itQuery = this.pm.getKnowledgeBase().getQueryGraphSet()
                        .iteratorGraphs();
                if (itQuery.hasNext()) {
                    dWriter.append("\n% Queries %\n" + "@Queries\n");
                }
                while (itQuery.hasNext()) {
                    dtgWriter.writeQuery(itQuery.next());
                }

                // EXPORTING FACTS
                Iterator<CGraph> itFacts = this.pm.getKnowledgeBase().getFactGraphSet()
                        .iteratorGraphs();
                if (itFacts.hasNext()) {
                    dWriter.append("\n% Facts %\n" + "@Facts\n");
                }
                while (itFacts.hasNext()) {
                    dtgWriter.writeFact(itFacts.next());
                }
                // Closing before the success dialog makes sure the content is flushed when the
                // user is told the file exists; the close in finally then has no effect on the
                // already-closed FileWriter.
                dWriter.close();
                JOptionPane.showMessageDialog(this.pm.getFrame(), " File "
                        + iFile.getPath() + " has been created in Datalog+/- Format.",
                        "Export to Datalog+/-...", JOptionPane.INFORMATION_MESSAGE);
            } catch (Exception e) {
                e.printStackTrace();
                // The exception object itself is the dialog message, so the user sees its string
                // form.
                JOptionPane.showMessageDialog(this.pm.getFrame(), e,
                        "unable to export file in Datalog+/- format",
                        JOptionPane.ERROR_MESSAGE);
            } finally {
                // Closes the writer on the failure path too; an error while closing is ignored so
                // it does not replace the original error.
                if (dWriter != null) {
                    try {
                        dWriter.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    @Override
    public void updateState() {
        // Enabled whenever a project is open, whether or not it has a vocabulary.
        this.setEnabled(!this.pm.isClosed());
    }

    // -------------------------------------------------------------------------
    // Tool Methods
    private void setTitledBorder(JPanel panel, String title) {
        // Same border as the other export actions: a two-pixel top line shaded from navy to the
        // look-and-feel "control" colour, with the title at the leading edge.
        Border border = new JideTitledBorder(new PartialGradientLineBorder(new Color[] {
                new Color(0, 0, 128), UIDefaultsLookup.getColor("control") }, 2,
                SwingConstants.NORTH), title, TitledBorder.LEADING,
                TitledBorder.TOP);
        panel.setBorder(BorderFactory.createCompoundBorder(border, BorderFactory
                .createEmptyBorder(2, 0, 0, 0)));
    }

    private JPanel getMainPanel() {
        // Lazily built on first use; later calls return the same panel and buttons.
        if (this.mainPanel == null) {
            this.mainPanel = new JPanel();

            JPanel exportFormatPanel = new JPanel(new VerticalFlowLayout());
            this.setTitledBorder(exportFormatPanel, "Output format");

            this.minimalFormat = new JRadioButton("Minimal");
            this.prettyFormat = new JRadioButton("Pretty (with some newlines)");
            ButtonGroup group3 = new ButtonGroup();
            group3.add(this.prettyFormat);
            group3.add(this.minimalFormat);
            // "Pretty" is the default; the shared ButtonGroup keeps exactly one of the two buttons
            // selected.
            this.prettyFormat.setSelected(true);
            exportFormatPanel.add(this.prettyFormat);
            exportFormatPanel.add(this.minimalFormat);

            this.mainPanel.add(exportFormatPanel);
        }
        return this.mainPanel;
    }

}
