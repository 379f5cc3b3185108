/*
 * Runs the query wizard and then evaluates a query graph against the selected fact graphs, first
 * applying any selected rules. actionPerformed saves open edits and shows a four-page wizard. On
 * Finish it copies the chosen solver, query, facts, rules and options into fields, then runs this
 * object as a cancellable task behind a progress dialog. run dispatches on the solver name either
 * to the Solver5 path or to a path that turns graphs into DLGP text and queries a Graal knowledge
 * base. Solver callbacks update the shared progress handle, and results open in a projection
 * window on the event thread.
 */
package fr.prineno.graphik.cogui.prj.wizards.query;

import bsh.EvalError;
import bsh.Interpreter;

import fr.prineno.graphik.cogcore.core.io.DLGPWriter;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.DefaultProjection;
import fr.prineno.graphik.cogcore.core.model.Projection;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.solver.IRuleApplyer;
import fr.prineno.graphik.cogcore.core.solver.internal.Solver5;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.KB3;
import fr.prineno.graphik.cogui.prj.edit.jgraph.util.ScriptContext;
import fr.prineno.graphik.cogui.prj.edit.result.ProjectionTopComponent;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.graal.api.core.ConjunctiveQuery;
import fr.prineno.graphik.graal.api.core.Substitution;
import fr.prineno.graphik.graal.api.core.Term;
import fr.prineno.graphik.graal.api.kb.KnowledgeBase;
import fr.prineno.graphik.graal.io.dlp.DlgpParser;
import fr.prineno.graphik.graal.kb.KBBuilder;
import fr.prineno.graphik.util.stream.CloseableIterator;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;

import org.netbeans.api.progress.BaseProgressUtils;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.util.Cancellable;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;

/**
 * One instance serves a wizard run and its task: fields set in actionPerformed are read by run on
 * the task thread, and the instance is also the handle's Cancellable and the solvers' listener.
 */
public final class QueryWizardAction implements ActionListener,Runnable,Solver5.ProgressListener,Cancellable, Solver5.ProjectionListener {

    private final CoguiProject pEnv;
    private String solverName;
    private boolean scripted = false;
    private boolean separately = true;
    /**
     * Stays -1 when the user did not ask for a level limit; it is passed unchanged to the rule
     * applier.
     */
    private int limit_level = -1;
    FileObject query = null;
    List<FileObject> factList = null;
    List<FileObject> ruleList = null;
    /**
     * Created for each wizard run; all progress and finish calls from the task and the callbacks
     * go through it.
     */
    private ProgressHandle progr = null;
    /**
     * The last whole percent shown, so the bar only moves forward; reset to 0 at each run.
     */
    private int progressCounter;
    private int projectionCounter;
    /**
     * Written by run on the task thread and read by cancel from another thread, hence volatile;
     * null until the task starts.
     */
    private volatile Thread worker = null;
    
    public QueryWizardAction(CoguiProject prj) {
        this.pEnv = prj;
    }    
    @Override
    public void actionPerformed(ActionEvent e) {
        // Saving first means files that have been edited are read in their current state when the
        // task loads graphs from disk.
        CoguiUtilities.saveEditions();
        progressCounter = 0;
        projectionCounter = 0;
        List<WizardDescriptor.Panel<WizardDescriptor>> panels = new ArrayList<>();
        panels.add(new QueryWizardPanel1());
        panels.add(new QueryWizardPanel2());
        panels.add(new QueryWizardPanel3());
        panels.add(new QueryWizardPanel4());
        
        String[] steps = new String[panels.size()];
        
        // Each page's component name becomes its step label; every component gets the same steps
        // array plus its own index, from which the wizard draws the numbered step list with the
        // current step marked.
        for (int i = 0; i < panels.size(); i++) {
            Component c = panels.get(i).getComponent();
            steps[i] = c.getName();
            if (c instanceof JComponent) { // assume Swing components
                JComponent jc = (JComponent) c;
                jc.putClientProperty("WizardPanel_contentSelectedIndex", i);
                jc.putClientProperty("WizardPanel_contentData", steps);
                jc.putClientProperty("WizardPanel_autoWizardStyle", true);
                jc.putClientProperty("WizardPanel_contentDisplayed", true);
                jc.putClientProperty("WizardPanel_contentNumbered", true);
            }
        }
        WizardDescriptor wiz = new WizardDescriptor(new WizardDescriptor.ArrayIterator<WizardDescriptor>(panels));
        // {0} will be replaced by WizardDesriptor.Panel.getComponent().getName()
        wiz.setTitleFormat(new MessageFormat("{0}"));
        wiz.setTitle("Query wizard");        
        wiz.putProperty("WizardPanel_image", ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/logo_cogui3.png",true));
        // notify blocks until the dialog closes; anything but Finish leaves the fields as they
        // were and runs nothing.
        if (DialogDisplayer.getDefault().notify(wiz) == WizardDescriptor.FINISH_OPTION) {
            solverName = (String) wiz.getProperty("SolverName");
            // The pages must have stored each Boolean property, or unboxing it throws here.
            separately = (Boolean) wiz.getProperty("Separately");
            scripted = (Boolean) wiz.getProperty("AssociatedScripts");
            boolean limited = (Boolean) wiz.getProperty("LevelLimited");
            // For example, LevelLimited true with LevelLimit 3 gives 3, while LevelLimited false
            // gives -1 whatever the field holds.
            limit_level = limited ? (Integer) wiz.getProperty("LevelLimit") : -1;
            query = (FileObject) wiz.getProperty("Query");
            factList = (List<FileObject>) wiz.getProperty("Facts");
            ruleList = (List<FileObject>) wiz.getProperty("Rules");
            // The handle gets this object as its Cancellable, so cancelling the dialog calls
            // cancel(); showProgressDialogAndRun runs run() off the event thread while the dialog
            // is shown.
            progr = ProgressHandleFactory.createHandle("Querying", this,(Action)null);
            BaseProgressUtils.showProgressDialogAndRun(this,progr,true);
        }
    }

    @Override
    public boolean cancel() {
        // The thread running the query is interrupted; its solver stops at its next check.
        Thread t = worker;
        if (t == null)
            return false;
        t.interrupt();
        return true;
    }

    @Override
    public void progress(Solver5 solver,double progress) {
        // Only whole-percent increases reach the handle: 42.7 and then 42.9 leave it at 42, and
        // 43.1 moves it to 43.
        if((int)progress > progressCounter) {
            progressCounter = (int)progress;
            // Values of 100 or more still advance the counter but are not shown, leaving
            // completion to finish().
            if(progressCounter < 100)
                progr.progress(progressCounter);
        }
    }

    @Override
    public void run() {
        // Recorded before any solving so cancel can interrupt this thread.
        worker = Thread.currentThread();
        // The solver page stores "cogui" or one of the four Graal options "graal2" to "graal5". A
        // null name throws on the String switch.
        switch(solverName) {
            case "cogui" :
                runWithCogui();
                break;
            // All the Graal names take the same DLGP path; a name matching no case runs no solver.
            case "graal" :
            case "graal2" :
            case "graal3" :
            case "graal4" :
            case "graal5" :
                runWithGraal();
                break;
        }
   }
    
    public void runWithGraal() {
        // Determinate over 100 units, matching the whole percents sent by progress.
        progr.switchToDeterminate(100);
        progr.progress("Prepare query");
        ArrayList<Projection> all_results = new ArrayList<Projection>();
        ConjunctiveQuery conj_query;
        CGraph query_graph;
        KnowledgeBase kb;
        try {
            ArrayList<CGraph> graphs = new ArrayList<>();

            // All fact, rule and query files are read before any solving, so a read failure ends
            // the run before anything is searched.
            for(FileObject fact:factList) {
                graphs.add(CoguiUtilities.readGraph(fact));
            }
            ArrayList<Rule> rules = new ArrayList<>();
           
            for(FileObject rule:ruleList) {
                // Each selected rule file must read back as a Rule, or the cast throws and the run
                // ends in the generic catch.
                rules.add((Rule)CoguiUtilities.readGraph(rule));
            }

            query_graph = CoguiUtilities.readGraph(query);
            if(separately) {
                for(CGraph graph:graphs) {
                    // For each fact graph, a fresh knowledge base is built from DLGP text holding
                    // the vocabulary, that graph and every rule, so facts from one graph never
                    // meet those of another.
                    StringWriter sw = new StringWriter();
                    DLGPWriter dtgWriter = new DLGPWriter(sw , DLGPWriter.DatalogFormat.PRETTY, new KB3(pEnv), pEnv.getLanguage());
                    dtgWriter.writeVocabulary();
                    dtgWriter.writeFact(graph);
                    for(Rule rule:rules) {
                        dtgWriter.writeRule(rule);
                    }
                    progr.progress("searching query "+query.getName()+" in graph "+graph.getName()+" with "+rules.size()+" rule(s) (cogui solver)");
                    
                    KBBuilder kbb = new KBBuilder();
                    kbb.addAll(new DlgpParser(sw.toString()));
                    kb = kbb.build();

                    // The query goes to a new writer because it is parsed on its own with
                    // parseQuery rather than loaded into the knowledge base.
                    sw = new StringWriter();
                    dtgWriter = new DLGPWriter(sw , DLGPWriter.DatalogFormat.PRETTY, new KB3(pEnv), pEnv.getLanguage());
                    dtgWriter.writeQuery(query_graph);
                    
                    conj_query = DlgpParser.parseQuery(sw.toString());

                    // Answers come back as substitutions of the query's terms; the iterator is
                    // closed once each graph is done.
                    CloseableIterator<Substitution> resultIterator = kb.query(conj_query);
                    if(resultIterator.hasNext()) {
                        HashMap<String, CgObject> sourceIndex = new HashMap<>();

                        CGraph image_graph = (CGraph)query_graph.clone();
                        ArrayList<String> columns = new ArrayList<String>();

                        Substitution o;
                        do {
                            o = resultIterator.next();
                            // Column labels are taken once, from the terms of the first
                            // substitution.
                            if(columns.isEmpty()) {
                                for(Term key:o.getTerms()) {
                                    columns.add(key.getLabel());
                                    System.out.println("keyLabel="+key.getLabel());
                                    System.out.println("keyId="+key.getIdentifier());
                                    System.out.println("image label="+o.createImageOf(key).getLabel());
                                    System.out.println("image ident="+o.createImageOf(key).getIdentifier());
                                }
                            }
                            DefaultProjection projection = new DefaultProjection(query_graph, image_graph, sourceIndex);
                        } while(resultIterator.hasNext());
                    } else {
                        System.out.println("No answers.\n");
                    }
                    resultIterator.close();
                }
            } else {
                
                progr.progress("searching query "+query.getName()+" in sum graph with "+rules.size()+" rule(s) (cogui solver)");
                // Without separate querying, all fact graphs are merged into one graph first, and
                // a single knowledge base is built and queried.
                CGraph sumGraph = this.sumGraphs(graphs, "modified_graph");

                StringWriter sw = new StringWriter();
                DLGPWriter dtgWriter = new DLGPWriter(sw , DLGPWriter.DatalogFormat.PRETTY, new KB3(pEnv), pEnv.getLanguage());
                dtgWriter.writeVocabulary();
                dtgWriter.writeFact(sumGraph);
                for(Rule rule:rules) {
                    dtgWriter.writeRule(rule);
                }         
                
                KBBuilder kbb = new KBBuilder();
                kbb.addAll(new DlgpParser(sw.toString()));
                kb = kbb.build();
                    
                sw = new StringWriter();
                dtgWriter = new DLGPWriter(sw , DLGPWriter.DatalogFormat.PRETTY, new KB3(pEnv), pEnv.getLanguage());
                dtgWriter.writeQuery(query_graph);
                // This local shadows the query field: inside this block, query is the parsed
                // ConjunctiveQuery, not the query file.
                ConjunctiveQuery query = DlgpParser.parseQuery(sw.toString());

                CloseableIterator resultIterator = kb.query(query);
                if(resultIterator.hasNext()) {
                    Object o;
                    do {
                        o = resultIterator.next();
                        System.out.println(o.getClass());
                    } while(resultIterator.hasNext());
                } else {
                    System.out.println("No answers.\n");
                }
                resultIterator.close();
            }
            progr.progress("Finished");
            progr.finish();           
            final CGraph query_graph_f = query_graph;
            // The window is built through invokeLater because this method runs on the task thread,
            // not the event thread.
            EventQueue.invokeLater( new Runnable() {
                @Override
                public void run() {
                   // The last flag is true only when no rules were chosen and the facts were
                   // queried separately.
                   ProjectionTopComponent tc = new ProjectionTopComponent(pEnv,query_graph_f,all_results,ruleList.isEmpty() && separately);
                   tc.open();
                   tc.requestActive();
                   tc.requestVisible();
               }
            });
        } catch(InterruptedException interruptEx) {
            progr.finish();
        } catch(Exception ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    public void runWithCogui() {
        progr.switchToDeterminate(100);
        progr.progress("Prepare query");
        Interpreter interpreter = null;
        
        // With scripts enabled, a BeanShell interpreter is created with the project bound to PRJ
        // and handed to the rule applier; otherwise it stays null.
        if(scripted) {
            ScriptContext scriptContext;
            
            scriptContext = null;
            interpreter=new Interpreter();
            try {
                interpreter.set("PRJ",pEnv);
            } catch (EvalError ex) {
                Exceptions.printStackTrace(ex);
            }
            scriptContext = new ScriptContext(pEnv, interpreter);
        }
        ArrayList<Projection> all_results = new ArrayList<Projection>();
        try {
            ArrayList<CGraph> graphs = new ArrayList<>();

            for(FileObject fact:factList) {
                graphs.add(CoguiUtilities.readGraph(fact));
            }
            ArrayList<Rule> rules = new ArrayList<>();
           
            for(FileObject rule:ruleList) {
                rules.add((Rule)CoguiUtilities.readGraph(rule));
            }

            CGraph query_graph = CoguiUtilities.readGraph(query);
            if(separately) {
                for(CGraph graph:graphs) {
                    progr.progress("searching query "+query.getName()+" in graph "+graph.getName()+" with "+rules.size()+" rule(s) (cogui solver)");
                    // Rules run on a renamed clone, so the graph read from the file is not
                    // changed; a fact graph named g1 is processed as graphFromg1.
                    CGraph graphToApplyRules = (CGraph)graph.clone();
                    graphToApplyRules.setName("graphFrom"+graph.getName());
                    Solver5 solver5 = new Solver5(pEnv.getVocabulary(),graphToApplyRules);
                    solver5.addProgressListener(this);
                    solver5.addProjectionListener(this);
                    // limit_level is -1 when no limit was chosen.
                    IRuleApplyer ruleApplyer = solver5.getRuleApplyer(rules, limit_level, interpreter);
                    while(ruleApplyer.apply());
                    ArrayList<Projection> results = solver5.getProjections(query_graph);
                    if(!results.isEmpty()) {
                        // Answers from every fact graph are collected in one list for the single
                        // result window.
                        all_results.addAll(results);
                    }
                }
            } else {
                progr.progress("searching query "+query.getName()+" in sum graph with "+rules.size()+" rule(s) (cogui solver)");
                CGraph sumGraph = this.sumGraphs(graphs,"modified_graph");
                // Only the progress listener is registered here, so projectionFound does not count
                // projections on this path.
                Solver5 solver5 = new Solver5(pEnv.getVocabulary(),sumGraph);
                solver5.addProgressListener(this);
                IRuleApplyer ruleApplyer = solver5.getRuleApplyer(rules, limit_level, scripted ? interpreter : null);
                while(ruleApplyer.apply());
                ArrayList<Projection> results = solver5.getProjections(query_graph);
                if(!results.isEmpty())
                    all_results.addAll(results);
            }
            progr.progress("Terminé");
            progr.finish();
            final CGraph query_graph_f = query_graph;
            EventQueue.invokeLater( new Runnable() {
                @Override
                public void run() {
                   // Same result window as the Graal path, filled with the projections gathered
                   // above.
                   ProjectionTopComponent tc = new ProjectionTopComponent(pEnv,query_graph_f,all_results,ruleList.isEmpty() && separately);
                   tc.open();
                   tc.requestActive();
                   tc.requestVisible();
               }
            });
        } catch(InterruptedException interruptEx) {
            progr.finish();
        } catch(Exception ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    /**
     * Merges the graphs into one. A single graph is cloned and normalized, so the graph that was
     * read stays untouched. With several graphs, the first graph itself starts the sum, and each
     * following one is added through a Solver5 built on the running sum: A, B and C give
     * sum(sum(A, B), C). An empty list returns null.
     */
    protected CGraph sumGraphs(ArrayList<CGraph> graphs , String graphName) {
        CGraph sumGraph = null;
         if(graphs.size() == 1) {
             sumGraph = (CGraph)graphs.get(0).clone();
             Solver5 solver5 = new Solver5(pEnv.getVocabulary(),sumGraph);
             solver5.normalize(sumGraph);
         } else {
             for(CGraph g:graphs) {
                 if(sumGraph == null) {
                     sumGraph = g;
                 } else {
                     Solver5 solver5 = new Solver5(pEnv.getVocabulary(),sumGraph);
                     sumGraph = solver5.sum(g, true);
                 }
             }
         }
         return sumGraph;
    }
    @Override
    public void projectionFound(Solver5 solver, Projection proj) {
        // Counts projections for the progress text; the count is reset at each wizard run in
        // actionPerformed.
        projectionCounter++;
        progr.progress(""+projectionCounter+" projections found");
    }
    
}
