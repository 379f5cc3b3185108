/*
 * Wizard-driven action that imports an RDF or RDFS file into a Cogui project as fact graphs.
 * actionPerformed runs a three-step wizard and, on Finish, closes windows showing hierarchy scenes
 * of this project's vocabulary. It then runs importFile under a progress dialog, sharing the
 * progress handle through a field. importFile loads the file into a Jena model and feeds its
 * statements to an ImportRawRDF converter in two passes. It reports warnings and errors through
 * DebugImportDisplayer and saves the resulting graph, whole or split, under the project's
 * importRdfsRaw folder.
 */
package fr.prineno.graphik.cogui.prj.wizards.rdf;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.debug.DebugImportDisplayer;
import fr.prineno.graphik.cogui.prj.debug.ErrorMessage;
import fr.prineno.graphik.cogui.prj.edit.voc.ct.visual.CTHierarchyScene;
import fr.prineno.graphik.cogui.prj.edit.voc.rt.visual.RTHierarchyScene;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.voc.VocModel;
import fr.prineno.graphik.cogui.rdf.ImportRDF;
import fr.prineno.graphik.cogui.rdf.ImportRawRDF;
import fr.prineno.graphik.cogui.rdf.UntreatedException;
import fr.prineno.graphik.cogui.rdf.WarningException;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;

import org.netbeans.api.progress.BaseProgressUtils;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.windows.TopComponent;

public final class ImportRDFRawWizardAction implements ActionListener {
    private final CoguiProject pEnv;

    /**
     * Created in actionPerformed just before importFile runs; importFile reports both passes
     * through it and finishes it, so the handle must exist before importFile is called.
     */
    private ProgressHandle progr = null;

    public ImportRDFRawWizardAction(CoguiProject prj) {
        this.pEnv = prj;
    }

    public void actionPerformed(ActionEvent e) {
        List<WizardDescriptor.Panel<WizardDescriptor>> panels = new ArrayList<>();
        panels.add(new ImportRDFWizardPanel1());
        panels.add(new ImportRDFWizardPanel2Raw());
        panels.add(new ImportRDFWizardPanel3());
        // One array is shared by all panels and filled as the loop goes, so by the time the wizard
        // shows, every panel lists all three step names.
        String[] steps = new String[panels.size()];
        for (int i = 0; i < panels.size(); i++) {
            Component c = panels.get(i).getComponent();
            // Default step name to component name of panel. Mainly useful
            // for getting the name of the target chooser to appear in the
            // list of steps.
            steps[i] = c.getName();
            if (c instanceof JComponent) { // assume Swing components
                JComponent jc = (JComponent) c;
                // Sets step number of a component
                jc.putClientProperty("WizardPanel_contentSelectedIndex", i);
                // Sets steps names for a panel
                jc.putClientProperty("WizardPanel_contentData", steps);
                // Turn on subtitle creation on each step
                jc.putClientProperty("WizardPanel_autoWizardStyle", true);
                // Show steps on the left side with the image on the background
                jc.putClientProperty("WizardPanel_contentDisplayed", true);
                // Turn on numbering of all steps
                jc.putClientProperty("WizardPanel_contentNumbered", true);
            }
        }
        // Panels are shown in the order they were added to the list.
        final WizardDescriptor wiz = new WizardDescriptor(new WizardDescriptor.ArrayIterator<WizardDescriptor>(panels));
        wiz.setTitleFormat(new MessageFormat("{0}"));
        wiz.setTitle("Import RDF(S)");
        wiz.putProperty("WizardPanel_image", ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/logo_cogui3.png", true));
        if (DialogDisplayer.getDefault().notify(wiz) == WizardDescriptor.FINISH_OPTION) {
            // close all diagram windows
            for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
                // Identity comparison: only windows whose lookup holds this very VocModel instance
                // are considered. Among them, only those showing a CTHierarchyScene or
                // RTHierarchyScene are closed; other editors stay open.
                if (pEnv.getVocModel() == tc.getLookup().lookup(VocModel.class)) {
                    if (tc.getLookup().lookup(CTHierarchyScene.class) != null
                            || tc.getLookup().lookup(RTHierarchyScene.class) != null) {
                        tc.close();
                    }
                }
            }
            // Assigned to the field so that importFile, running inside the Runnable, can report
            // progress. The handle starts indeterminate because the number of statements in pass 1
            // is not known up front.
            progr = ProgressHandleFactory.createHandle("Importing", null, (Action) null);
            BaseProgressUtils.showProgressDialogAndRun(new Runnable() {

                @Override
                public void run() {
                    importFile(wiz, pEnv);
                }
            }, progr, true);
        }
    }

    protected void importFile(WizardDescriptor wiz, CoguiProject pEnv) {
        // The wizard panels must have stored fileName, GraphName, XmlBaseName, fileFormat and the
        // Boolean options. XmlBaseName and fileFormat are passed to Jena as the base URI and the
        // syntax name.
        String fileName = (String) wiz.getProperty("fileName");
        File iFile = new File(fileName);
        String prefixGraphName = (String) wiz.getProperty("GraphName");
        // Load RDF file
        Model model = ModelFactory.createDefaultModel();
        try (InputStream in = new FileInputStream(iFile)) {
            model.read(in, (String) wiz.getProperty("XmlBaseName"), (String) wiz.getProperty("fileFormat"));
        } catch (Exception e) {
            NotifyDescriptor.Message msg
                    = new NotifyDescriptor.Message("Please check the file selected, it does not seem written in the correct format\n"
                            + "Exception: " + e.getMessage(), NotifyDescriptor.Message.ERROR_MESSAGE);
            DialogDisplayer.getDefault().notify(msg);
            return;
        }
        ImportRDFEnvironment env = new ImportRDFEnvironment(pEnv, prefixGraphName, model);
        ImportRDF conv = new ImportRawRDF(env
                , (Boolean) wiz.getProperty("GenerateRules")
                , (Boolean) wiz.getProperty("AddRDFaxioms")
                , (Boolean) wiz.getProperty("AddRDFSaxioms"));
        DebugImportDisplayer.clear();
        DebugImportDisplayer controller = new DebugImportDisplayer();
        progr.progress("Prepare import");
        // prepare runs once before any statement is parsed, and terminate runs once after both
        // passes.
        conv.prepare();
        ArrayList<Statement> untreatedStatements = new ArrayList<Statement>();

        StmtIterator iterator = model.listStatements();
        int errors = 0;
        int counter = 0;
        Statement statement;
        // 1st pass
        while (iterator.hasNext()) {
            counter++;
            progr.progress("Pass 1: " + counter + " statements");

            statement = iterator.next();
            //parse Statement
            String subject = statement.getSubject().getURI();
            // Jena gives a null URI for blank nodes, so those are still parsed; only subjects
            // whose URI is empty or whitespace are skipped.
            if (subject != null && subject.trim().length() == 0) {
                System.err.println("Statement ignored, no uri for subject: " + statement.getSubject().getURI());

            } else {
                try {
                    conv.parseStatement(statement);
                } catch (UntreatedException ue) {
                    untreatedStatements.add(statement);
                } catch (WarningException we) {
                    controller.message(pEnv, ErrorMessage.MSG_TYPE.WARNING, "Problem with statement: "
                            + env.nsName(statement.getSubject()) + " , " + env.nsName(statement.getPredicate()) + " , " + env.nsName(statement.getObject())
                            + "\nCaused by: " + we.getMessage(), null);
                } catch (Exception ex) {
                    // any other exception
                    controller.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, "Pass 1 error with statement: "
                            + env.nsName(statement.getSubject()) + " , " + env.nsName(statement.getPredicate()) + " , " + env.nsName(statement.getObject())
                            + "\nCaused by: " + ex.getMessage(), null);
                    errors++;
                }
            }
        }
        // The size of pass 2 is known, so progress becomes a 0 to 100 percentage.
        progr.switchToDeterminate(100);
        progr.progress("Pass 2: 0/" + untreatedStatements.size() + " statements", 0);
        // 2nd pass if necessary
        int smtCount = 0;
        for (Statement smt : untreatedStatements) {
            try {
                conv.parseStatement(smt);
                smtCount++;
                // Only successful parses advance the bar; e.g. 3 of 4 queued statements done gives
                // (100*3)/4 = 75. With an empty queue the loop never runs, so this division is
                // never reached with a zero size.
                progr.progress("Pass 2: " + smtCount + "/" + untreatedStatements.size() + " statements", (100 * smtCount) / untreatedStatements.size());
            } catch (WarningException we) {
                controller.message(pEnv, ErrorMessage.MSG_TYPE.WARNING, "Problem with statement: "
                        + env.nsName(smt.getSubject()) + " , " + env.nsName(smt.getPredicate()) + " , " + env.nsName(smt.getObject())
                        + "\nCaused by: " + we.getMessage(), null);
            } catch (Exception ex) {
                // any other exception
                controller.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, "Pass 2 error with statement: "
                        + env.nsName(smt.getSubject()) + " , " + env.nsName(smt.getPredicate()) + " , " + env.nsName(smt.getObject())
                        + "\nCaused by: " + ex.getMessage(), null);
                errors++;
            }
        }
        // The summary is posted even when nothing failed, and it carries the combined error count
        // of both passes.
        if (errors > 0) {
            controller.message(pEnv, ErrorMessage.MSG_TYPE.INFO, "" + errors + " errors occured during conversion", null);
        } else {
            controller.message(pEnv, ErrorMessage.MSG_TYPE.INFO, "No error occured during conversion", null);
        }
        conv.terminate();

        // add new graph
        File projectDir = FileUtil.toFile(pEnv.getProjectDirectory());
        CGraph graph = env.getGraph();
        System.out.println("graph vertices=" + graph.getVertexCount() + " relations=" + graph.getRelations().size());
        // mkdir creates only this last folder, so the project directory is expected to exist
        // already.
        File folder = new File(projectDir, "importRdfsRaw");
        if (!folder.exists()) {
            folder.mkdir();
        }
        // Compared by reference with Boolean.TRUE, which matches an autoboxed true stored by a
        // panel; a null or false property saves a single graph.
        if (wiz.getProperty("SplitGraph") == Boolean.TRUE) {
            if (graph != null) {
                // split receives the graph name prefix. Each resulting graph is saved separately,
                // and a failure on one is printed without stopping the others.
                CGraph[] graphs = graph.split(prefixGraphName);
                for (CGraph g : graphs) {
                    try {
                        CoguiUtilities.saveGraph(projectDir, "importRdfsRaw/facts", g);
                    } catch (Exception e) {
                        Exceptions.printStackTrace(e);
                    }
                }
            }
        } else {
            try {
                CoguiUtilities.saveGraph(projectDir, "importRdfsRaw/facts", graph);
            } catch (Exception e) {
                Exceptions.printStackTrace(e);
            }
        }
        progr.finish();
    }
}
