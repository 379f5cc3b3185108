/*
 * Exports the current project to a Datalog+/- text file. actionPerformed saves editions and asks
 * for a target through a save dialog, whose accessory, built once by getMainPanel, chooses pretty
 * or minimal output; it also confirms replacing an existing file. It then writes the base line and
 * one prefix line per namespace itself, builds a KB3 from the project, and has a DLGPWriter on the
 * same Writer write the vocabulary, rules, negative constraints, banned types, queries and facts
 * in that order. Errors are printed and shown in a dialog, and the Writer is closed in the finally
 * block.
 */
package fr.prineno.graphik.cogui.prj.actions;

import fr.prineno.graphik.cogcore.core.io.DLGPWriter;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.KB3;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public final class ExportDatalogAction implements ActionListener {
    private static final String NAME_EXPORT_DLGP = "Export to Datalog+/-...";
    private static final String SHORT_DESCRIPTION_EXPORT_DLGP = "Export to Datalog+/- format";
    private static final String LONG_DESCRIPTION_EXPORT_DLGP = "This tools describes current project in a "
            + "Datalog+/- file";
    private final CoguiProject pm;
    private JRadioButton prettyFormat;
    private JRadioButton minimalFormat;
    /**
     * Built lazily by getMainPanel and kept with the radio buttons, so the format last chosen
     * stays selected the next time the dialog opens.
     */
    private JPanel mainPanel = null;

    public ExportDatalogAction(CoguiProject context) {
        this.pm = context;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        CoguiUtilities.saveEditions();

        // --- get file ---------------------------------------------------------
        final JFileChooser fc = new JFileChooser();
        // The chooser opens in the directory stored in Preferences; the parent of the chosen file
        // is stored back after the overwrite check.
        fc.setCurrentDirectory(new File(Preferences.getCurrentDirectory()));
        // Calling getMainPanel here also guarantees the radio buttons exist before minimalFormat
        // is read further down.
        fc.setAccessory(getMainPanel());
        fc.setApproveButtonText("Export");
        fc.setApproveButtonMnemonic('x');
        fc.setApproveButtonToolTipText(SHORT_DESCRIPTION_EXPORT_DLGP);
        fc.setDialogTitle(NAME_EXPORT_DLGP);
        final int returnVal = fc.showSaveDialog(pm.getFrame());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            final File iFile = fc.getSelectedFile();
            if (iFile.exists()) {
                    final int overwrite = JOptionPane.showConfirmDialog(pm.getFrame(),
                            "File " + iFile.getPath() + " already exists.\n\nReplace it?",
                            NAME_EXPORT_DLGP, JOptionPane.OK_CANCEL_OPTION);
                // Only JOptionPane.OK_OPTION continues and overwrites the file; any other answer
                // stops the export.
                if (overwrite != JOptionPane.OK_OPTION) {
                    return;
                }
            }
            // Reached only once a file is chosen and any overwrite is confirmed; cancelling or
            // refusing leaves the remembered directory unchanged.
            Preferences.setCurrentDirectory(iFile.getParent());

            // --- create file for Datalog+/- ------------------------------------------------
            Writer dWriter = null;
            // FileWriter truncates an existing file and uses the platform default charset.
            try {
                // initialize writer
                dWriter = new FileWriter(iFile);
                // Prefixes come from the vocabulary model; each one yields a single @prefix line
                // pairing the prefix with its namespace in angle brackets.
                Iterator<String> itPrefix = pm.getVocModel().iteratorNSPrefix();

                // Creating the base
                dWriter.append("@base <http://www.kblab.example/cogui#>\n");

                // Creating namespaces
                while (itPrefix.hasNext()) {
                    String prefix = itPrefix.next();
                    String ns = pm.getVocModel().getNS(prefix);
                    dWriter.append("@prefix " + prefix + ": <" + ns + ">\n");
                }

                // create kb3 from current graphs
                KB3 kb3 = new KB3(pm);

                // Output is written in the chosen format using the project language.
                DLGPWriter dtgWriter = new DLGPWriter(dWriter, minimalFormat.isSelected() ? DLGPWriter.DatalogFormat.MINIMAL : DLGPWriter.DatalogFormat.PRETTY, kb3, pm.getLanguage());
                // Creating vocabulary
                dtgWriter.writeVocabulary();


                // Creating rules
                Iterator<CGraph> itRule = kb3.IteratorRules();
                // Section headers are written straight to the shared Writer, and only when the
                // section has at least one item, so empty sections are left out entirely; the
                // DLGPWriter appends to the same Writer, so order is kept.
                if (itRule.hasNext()) {
                    dWriter.append("\n% Named Rules %\n@rules\n");
                }
                while (itRule.hasNext()) {
                    // Each graph from IteratorRules is cast to Rule before writing.
                    dtgWriter.writeRule((Rule) itRule.next());
                }

                Iterator<CGraph> itNegConstraint = kb3.IteratorNConstraints();
                if (itNegConstraint.hasNext()) {
                    dWriter.append("\n% Negative constraints %\n@constraints\n");
                }
                while (itNegConstraint.hasNext()) {
                    dtgWriter.writeNegConstraint(itNegConstraint.next());
                }

                Iterator<TreeSet<String>> itBannedTypes = pm.getVocabulary().getBannedTypes().getBannedTypesIterator();
                // Banned type sets get no header of their own and are named by position: three
                // sets become bannedType0, bannedType1 and bannedType2.
                int i = 0;
                while (itBannedTypes.hasNext()) {
                    String name = "bannedType" + i;
                    i++;
                    dtgWriter.writeBannedTypes(itBannedTypes.next(), name);
                }

                // Creating Queries
                Iterator<CGraph> itQuery = kb3.iteratorQueries();
                if (itQuery.hasNext()) {
                    dWriter.append("\n% Queries %\n@queries\n");
                }
                while (itQuery.hasNext()) {
                    dtgWriter.writeQuery(itQuery.next());
                }

                // Creating Facts
                Iterator<CGraph> itFacts = kb3.iteratorFacts();
                if (itFacts.hasNext()) {
                    dWriter.append("\n% Facts %\n@facts\n");
                }
                while (itFacts.hasNext()) {
                    dtgWriter.writeFact(itFacts.next());
                }

                // Closed before the success dialog so the file is complete when reported; the
                // second close in finally has no further effect on an already closed Writer.
                dWriter.close();
                JOptionPane.showMessageDialog(pm.getFrame(), " File " + iFile.getPath()
                        + " has been created in Datalog+/- Format.",
                        NAME_EXPORT_DLGP, JOptionPane.INFORMATION_MESSAGE);
            } catch (Exception e) {
                // Any exception from the writing above is printed and shown in a dialog, and the
                // file may be left partly written.
                e.printStackTrace();
                JOptionPane.showMessageDialog(pm.getFrame(), e, "unable to export file in Datalog+/- format",
                        JOptionPane.ERROR_MESSAGE);
            } finally {
                if (dWriter != null) {
                    try {
                        dWriter.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Wraps a titled border around a 2-pixel empty top inset.
     */
    private void setTitledBorder(JPanel panel, String title) {
        Border border = new TitledBorder(title);
        panel.setBorder(BorderFactory.createCompoundBorder(border,
                BorderFactory.createEmptyBorder(2, 0, 0, 0)));
    }

    /**
     * Builds the accessory once: two radio buttons in a ButtonGroup so only one can be selected,
     * with Pretty preselected.
     */
    private JPanel getMainPanel() {
        if (mainPanel == null) {
            mainPanel = new JPanel();
            JPanel exportFormatPanel = new JPanel(new VerticalFlowLayout());
            setTitledBorder(exportFormatPanel, "Output format");
            minimalFormat = new JRadioButton("Minimal");
            prettyFormat = new JRadioButton("Pretty (with some newlines)");
            ButtonGroup group3 = new ButtonGroup();
            group3.add(prettyFormat);
            group3.add(minimalFormat);
            prettyFormat.setSelected(true);
            exportFormatPanel.add(prettyFormat);
            exportFormatPanel.add(minimalFormat);
            mainPanel.add(exportFormatPanel);
        }
        return mainPanel;
    }
}
