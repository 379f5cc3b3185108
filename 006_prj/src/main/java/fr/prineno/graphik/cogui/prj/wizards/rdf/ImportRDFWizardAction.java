/*
 * Runs the RDF(S) import for a project. actionPerformed opens a three-step wizard and, on Finish,
 * closes the hierarchy views of the project's vocabulary and then runs importFile inside a modal
 * progress dialog. importFile parses the chosen file into a Jena model and feeds its statements to
 * a natural-mode converter configured from the wizard's properties. It then saves the resulting
 * graph, split into pieces or whole, under the project's import-rdfs folder. The progress handle
 * is the state the two methods share: actionPerformed creates it before importFile runs, and
 * importFile reports to it and finishes it.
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
import fr.prineno.graphik.cogui.rdf.ImportNaturalRDF;
import fr.prineno.graphik.cogui.rdf.ImportRDF;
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

public final class ImportRDFWizardAction implements ActionListener {

    private final CoguiProject pEnv;
    /**
     * Created in actionPerformed just before importFile runs. importFile reports to it throughout,
     * so it must be non-null by then.
     */
    private ProgressHandle progr = null;
    
    public ImportRDFWizardAction(CoguiProject prj) {
        pEnv = prj;
    }
        
    @Override
    public void actionPerformed(ActionEvent e) {
        List<WizardDescriptor.Panel<WizardDescriptor>> panels = new ArrayList<WizardDescriptor.Panel<WizardDescriptor>>();
        panels.add(new ImportRDFWizardPanel1());        
        panels.add(new ImportRDFWizardPanel2());        
        panels.add(new ImportRDFWizardPanel3());        
        // One step name per panel. The same array is handed to every panel, so each one can show
        // the full list of steps.
        String[] steps = new String[panels.size()];
        for (int i = 0; i < panels.size(); i++) {
            Component c = panels.get(i).getComponent();
            // Default step name to component name of panel.
            steps[i] = c.getName();
            if (c instanceof JComponent) { // assume Swing components
                JComponent jc = (JComponent) c;
                // Sets step number of a component
                jc.putClientProperty("WizardPanel_contentSelectedIndex", Integer.valueOf(i));
                // Sets steps names for a panel
                jc.putClientProperty("WizardPanel_contentData", steps);
                // Turn on subtitle creation on each step
                jc.putClientProperty("WizardPanel_autoWizardStyle", Boolean.TRUE);
                // Show steps on the left side with the image on the background
                jc.putClientProperty("WizardPanel_contentDisplayed", Boolean.TRUE);
                // Turn on numbering of all steps
                jc.putClientProperty("WizardPanel_contentNumbered", Boolean.TRUE);
            }
        }
        // The panels are shown in list order. The title format below substitutes the current
        // component's name, so each step's title is its panel's getName.
        WizardDescriptor wiz = new WizardDescriptor(new WizardDescriptor.ArrayIterator<WizardDescriptor>(panels));
        // {0} will be replaced by WizardDesriptor.Panel.getComponent().getName()
        wiz.setTitleFormat(new MessageFormat("{0}"));
        wiz.setTitle("Import RDF(S)");
        wiz.putProperty("WizardPanel_image", ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/logo_cogui3.png", true));

        // Everything below runs only when the user leaves the wizard with Finish; cancelling
        // imports nothing.
        if (DialogDisplayer.getDefault().notify(wiz) == WizardDescriptor.FINISH_OPTION) {
            // vocabulary was modified, close open hierarchy views of this vocabulary
            for (TopComponent tc : TopComponent.getRegistry().getOpened()){
                // Closes a view only when both conditions hold: it shows this project's vocabulary
                // model (compared by identity), and it holds a concept-type or relation-type
                // hierarchy scene. The import changes that vocabulary.
                if((pEnv.getVocModel() == tc.getLookup().lookup(VocModel.class))
                   && ((tc.getLookup().lookup(CTHierarchyScene.class) != null)
                       || (tc.getLookup().lookup(RTHierarchyScene.class) != null))) {
                    tc.close();
                }
            }
            
            // Assigned to the field rather than a local variable so that importFile, running
            // inside the progress dialog, can report on each pass.
            progr = ProgressHandleFactory.createHandle("Importing", null, (Action) null);
            BaseProgressUtils.showProgressDialogAndRun(new Runnable() {
                public void run() {
                    importFile(wiz, pEnv);
                }
            }, progr, true);
        }
    }
        
    protected void importFile(WizardDescriptor wiz, CoguiProject pEnv){
        // creation du modele jena et lecture du fichier
        String fileName = (String)wiz.getProperty("fileName");
        File iFile = new File(fileName);

		String prefixGraphName = (String)wiz.getProperty("GraphName");
		
        Model model = ModelFactory.createDefaultModel();
        try (InputStream in = new FileInputStream(iFile)) {
            // The base URI resolves relative references in the file, and the format string
            // (RDF/XML, N3 or TURTLE) selects the parser. Any failure, including a missing file,
            // ends the import with an error dialog.
            model.read(in, (String)wiz.getProperty("XmlBaseName"), (String)wiz.getProperty("fileFormat"));
        } catch (Exception e) {
            NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Please check the file selected, it does not seem written in the correct format\nException: "+e.getMessage(), NotifyDescriptor.ERROR_MESSAGE);
            DialogDisplayer.getDefault().notify(msg);
            return;
        }
        //conversion
        ImportRDFEnvironment env = new ImportRDFEnvironment(pEnv, prefixGraphName, model);
        
        ImportRDF conv = new ImportNaturalRDF(env,
                                              (Boolean)wiz.getProperty("ModifySignature"),
                                              (Boolean)wiz.getProperty("SupportCompletion"),
                                              true,
                                              (Boolean)wiz.getProperty("Owl"),
                                              (Boolean)wiz.getProperty("DisjointWith"),
                                              (Boolean)wiz.getProperty("AllValuesFrom"),
                                              (Boolean)wiz.getProperty("Symmetry"),
                                              (Boolean)wiz.getProperty("Transitivity"),
                                              (Boolean)wiz.getProperty("InverseOf"),
											  (Boolean)wiz.getProperty("KeepAnonymousClasses"),
											  (Boolean)wiz.getProperty("RemoveConceptsAlone"),
											  (Boolean)wiz.getProperty("RemoveTypeAsIndividual")
											  );
        
        //initialisation du gestionnnaire de fennetre pour le debug
        DebugImportDisplayer.clear();
        DebugImportDisplayer controller = new DebugImportDisplayer();
        
        // To import the differents RDF(S) arcs, we have to do 2 iterations :
        // due to the use of types (concepts and relations) in arcs (for example 
        // rdf.Type is an arc and a concept), the 2nd iteration is used to be
        // sure to have all the concepts when we add the arcs.
        //pass 0 : prepare data if necessary
        this.progr.progress("Prepare import");
        conv.prepare();
        
        //pass 1
        // concepts and relation types are treated
        // redundant arcs are not kept (if any)
        ArrayList<Statement> untreatedStatements = new ArrayList<Statement>(); //arcs a traiter en passe 2
        StmtIterator iterator = model.listStatements();
        int errors = 0, counter = 0;
        while (iterator.hasNext()){
            counter++;
            this.progr.progress("Pass 1: "+counter+" statements");
            Statement statement = iterator.nextStatement();
            String subject = statement.getSubject().getURI();
            // Skips only subjects whose URI is blank text. A subject with no URI at all (getURI
            // returns null, as for a blank node) still goes to the converter.
            if ((subject != null) && (subject.trim().length() == 0)) {
                System.err.println("Statement ignored, no uri for subject: " + statement.getSubject().getURI());
                continue;
            }
            // A statement that cannot be handled yet is deferred to pass 2. A warning is reported
            // but not counted. Any other failure is reported and counted as an error.
            try {
                conv.parseStatement(statement);
            }catch(UntreatedException ue){
                untreatedStatements.add(statement);
            }catch(WarningException we){
                controller.message(pEnv, ErrorMessage.MSG_TYPE.WARNING, "Problem with statement: "+env.nsName(statement.getSubject())+" , "+env.nsName(statement.getPredicate())+" , "+env.nsName(statement.getObject())+"\nCaused by: "+we.getMessage(), null);
            } catch(Exception ex){
                controller.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, "Pass 1 error with statement: "+env.nsName(statement.getSubject())+" , "+env.nsName(statement.getPredicate())+" , "+env.nsName(statement.getObject())+"\nCaused by: "+ex.getMessage(), null);
                errors++;
            }
        }
        // pass 2
        // arcs that could not be treated during pass 1 are treated now
        this.progr.switchToDeterminate(100);
        this.progr.progress("Pass 2: 0/"+untreatedStatements.size()+" statements", 0);
        int smtCount = 0;
        for (Statement statement : untreatedStatements) {
            try {
                conv.parseStatement(statement);
                smtCount++;
                // Integer percentage of deferred statements handled without an exception: 3 of 8
                // gives 100*3/8 = 37. A failed statement does not advance the bar. The division is
                // reached only inside the loop, so the list is never empty there.
                this.progr.progress("Pass 2: "+smtCount+"/"+untreatedStatements.size()+" statements", 100*smtCount/untreatedStatements.size());
            } catch(WarningException we){
                controller.message(pEnv, ErrorMessage.MSG_TYPE.WARNING, "Problem with statement: "+env.nsName(statement.getSubject())+" , "+env.nsName(statement.getPredicate())+" , "+env.nsName(statement.getObject())+"\nCaused by: "+we.getMessage(), null);
            } catch(Exception ex){
                controller.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, "Pass 2 error with statement: "+env.nsName(statement.getSubject())+" , "+env.nsName(statement.getPredicate())+" , "+env.nsName(statement.getObject())+"\nCaused by: "+ex.getMessage(), null);
                errors++;
            }
        }
        // The count covers exceptions from both passes; warnings are not included.
        if (errors > 0) controller.message(pEnv, ErrorMessage.MSG_TYPE.INFO, ""+errors+" errors occured during conversion", null);
        else controller.message(pEnv, ErrorMessage.MSG_TYPE.INFO, "No error occured during conversion", null);
        
        //Terminaison du traitement
        conv.terminate();
        
        // on ecrit le graphe obtenu dans un fichier
        File projectDir = FileUtil.toFile(pEnv.getProjectDirectory());
        CGraph graph = env.getGraph();
        // Created if missing. The saves below use the path import-rdfs/facts under the project
        // directory.
        File folder = new File(projectDir, "import-rdfs");
        if(!folder.exists()){
            folder.mkdir();
        }
        // In split mode, the graph is divided using the prefix from the wizard and every resulting
        // graph is saved. Without split mode, the whole graph is saved once.
        if (wiz.getProperty("SplitGraph")==Boolean.TRUE) {
            if (graph != null) {
				CGraph[] graphs = graph.split(prefixGraphName);
				// Each connected graph is written, a single one too; an empty graph gives none.
				if (graphs.length > 0) {
					// A failed save is logged and the loop moves on, so one bad graph does not
					// stop the others.
					for (CGraph g : graphs) {
						try {
							CoguiUtilities.saveGraph(projectDir, "import-rdfs/facts", g);
						} 
						catch (Exception e) {
							Exceptions.printStackTrace(e);
						}
					}
				}
			}
        }
		else{
            try
            {
				CoguiUtilities.saveGraph(projectDir, "import-rdfs/facts", graph);
			} 
			catch (Exception e) {
				Exceptions.printStackTrace(e);
			}
		}
        // Finishes the progress handle once the graphs are written.
        this.progr.finish();
    }
    
}
