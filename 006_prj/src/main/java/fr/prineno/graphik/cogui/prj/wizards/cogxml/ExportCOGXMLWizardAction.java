/*
 * Runs the export wizard and, once the user finishes it, writes the selected project objects to a
 * COGXML file. actionPerformed builds a two-step wizard (object selection, then output file),
 * decorates each step's component with the wizard client properties and shows it modally. Only on
 * Finish does it start the export inside a progress dialog. The export reads the selection and the
 * path that the panels stored as wizard properties and builds a KnowledgeBase from the project's
 * vocabulary and namespace prefixes. It adds each selected file as a script, rule or graph, then
 * writes the base with the project language.
 */
package fr.prineno.graphik.cogui.prj.wizards.cogxml;

import fr.prineno.graphik.cogcore.core.io.CogxmlWriter;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Script;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;

import org.netbeans.api.progress.BaseProgressUtils;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;

public final class ExportCOGXMLWizardAction implements ActionListener {

    /**
     * The project supplies the vocabulary model for the second step, and the vocabulary,
     * namespaces and language for the export.
     */
    private final CoguiProject pEnv;
    /**
     * Set again each time the wizard is finished, just before the export runs.
     */
    private ProgressHandle progr = null;

    public ExportCOGXMLWizardAction(CoguiProject prj) {
        this.pEnv = prj;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        List<WizardDescriptor.Panel<WizardDescriptor>> panels =
                new ArrayList<WizardDescriptor.Panel<WizardDescriptor>>();
        panels.add(new ExportCOGXMLWizardPanel1());
        panels.add(new ExportCOGXMLWizardPanel2(pEnv.getVocModel()));
        // One array is shared by every panel, so each step shows the full list of step names.
        String[] steps = new String[panels.size()];
        for (int i = 0; i < panels.size(); i++) {
            // getComponent creates the visual panel, so step names come from the panels' getName
            // overrides; for the file step that is ExportCOGXMLVisualPanel2.getName.
            Component c = panels.get(i).getComponent();
            // Default step name to component name of panel.
            steps[i] = c.getName();
            if (c instanceof JComponent) { // assume Swing components
                JComponent jc = (JComponent) c;
                // Tells the wizard which entry of the step list to highlight while this panel is
                // shown.
                jc.putClientProperty("WizardPanel_contentSelectedIndex", i); //NOI18N
                jc.putClientProperty("WizardPanel_contentData", steps); //NOI18N
                jc.putClientProperty("WizardPanel_autoWizardStyle", true); //NOI18N
                jc.putClientProperty("WizardPanel_contentDisplayed", true); //NOI18N
                jc.putClientProperty("WizardPanel_contentNumbered", true); //NOI18N
            }
        }
        final WizardDescriptor wiz = new WizardDescriptor(new WizardDescriptor.ArrayIterator<WizardDescriptor>(panels));
        // {0} will be replaced by WizardDesriptor.Panel.getComponent().getName()
        wiz.setTitleFormat(new MessageFormat("{0}"));
        wiz.setTitle("Export project to COGXML");

        Image img = ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/logo_cogui3.png", true);
        // Set on the descriptor rather than per panel.
        wiz.putProperty("WizardPanel_image", img);

        // notify blocks until the dialog closes; any option other than Finish, such as Cancel or
        // closing the window, skips the export entirely.
        if (DialogDisplayer.getDefault().notify(wiz) == WizardDescriptor.FINISH_OPTION) {
            progr = ProgressHandleFactory.createHandle("Exporting", null, (Action) null);
            // The export runs as a Runnable while a progress dialog tied to progr is shown.
            BaseProgressUtils.showProgressDialogAndRun(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The keys must match what the panels store; "fileName" is the key
                        // ExportCOGXMLWizardPanel2.storeSettings puts.
                        List<FileObject> fList = (List<FileObject>) wiz.getProperty("Objects");
                        String outputPath = (String) wiz.getProperty("fileName");
                        // Every namespace prefix of the vocabulary model is copied into the base,
                        // so the written file keeps the project's prefix-to-URI mappings.
                        KnowledgeBase kb = new KnowledgeBase(pEnv.getVocabulary());
                        VocModel vmodel = pEnv.getVocModel();
                        Iterator<String> prefixIt = vmodel.iteratorNSPrefix();
                        while (prefixIt.hasNext()) {
                            String prefix = prefixIt.next();
                            kb.setNameSpace(prefix, vmodel.getNS(prefix));
                        }
                        for (FileObject fo : fList) {
                            // Scripts are recognised by MIME type alone; their set is the parent
                            // folder's relative path, and an empty path becomes "default_set".
                            if (fo.getMIMEType().equals("text/x-beanshell")) {
                                String set = CoguiUtilities.getRelativePath(fo.getParent());
                                if (set.isEmpty())
                                    set = "default_set";
                                Script script = new Script(CoguiUtilities.getRelativePath(fo), fo.getName(), fo.asText(), set);
                                kb.addScript(script);
                            } else {
                                // Every other selected file is parsed as a graph; a graph with no
                                // set also goes to "default_set".
                                CGraph graph = CoguiUtilities.readGraph(fo);
                                if (graph.getSet().isEmpty())
                                    graph.setSet("default_set");
                                // A nature of "rule" in any letter case is added as a Rule, so
                                // readGraph has to return a Rule instance for such files or the
                                // cast fails.
                                if (graph.getNature().equalsIgnoreCase("rule"))
                                    kb.addRule((Rule) graph);
                                else
                                    kb.addGraph(graph);
                            }
                        }
                        CogxmlWriter.write(new File(outputPath), kb, pEnv.getLanguage());
                    } catch (Exception ex) {
                        Exceptions.printStackTrace(ex);
                    }

                }
            }, progr, true);
        }
    }

}
