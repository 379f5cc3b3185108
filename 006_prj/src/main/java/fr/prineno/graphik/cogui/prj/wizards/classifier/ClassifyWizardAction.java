/*
 * Classifies fact graphs chosen in a one-step wizard into a hierarchy built from which graphs
 * project onto which. actionPerformed shows the wizard and, on Finish, stores the chosen files in
 * factList and runs run() under a modal progress dialog. run records its thread so cancel can
 * interrupt it, reads every graph into hGraphs and inserts each into the hierarchy through
 * searchSucc and searchPred, which test pairs with hasProjection. Solvers report back through
 * progress, which drives the shared progress handle, and the finished hierarchy goes to a
 * ClassificationEdition shown in a new ClassifyTopComponent.
 */
package fr.prineno.graphik.cogui.prj.wizards.classifier;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.solver.internal.Solver5;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.debug.DebugGraphsDisplayer;
import fr.prineno.graphik.cogui.prj.edit.jgraph.ClassificationEdition;
import fr.prineno.graphik.cogui.prj.edit.result.ClassifyTopComponent;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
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

public final class ClassifyWizardAction implements ActionListener, Runnable,
Solver5.ProgressListener, Cancellable {

    private final CoguiProject pEnv;
    /**
     * Files chosen in the wizard; set in actionPerformed before run iterates them.
     */
    List<FileObject> factList = null;
    private ProgressHandle progr = null;
    /**
     * Highest whole percentage already sent to the progress handle.
     */
    private int progressCounter;
    /**
     * Written by the thread running run and read by cancel from another thread, hence volatile;
     * null until run starts.
     */
    private volatile Thread worker = null;
    /**
     * Graphs keyed by id; hasProjection looks both its arguments up here, so this must be filled
     * before any projection test.
     */
    final HashMap<String,CGraph> hGraphs = new HashMap<>();
    /**
     * Projection results keyed by the two ids joined with "$-$", in argument order; hasProjection
     * checks it before building a solver.
     */
    final HashMap<String,Boolean> resultProjs = new HashMap<>();
    protected ClassificationEdition edition;

    public ClassifyWizardAction(CoguiProject prj) {
        this.pEnv = prj;
    }

    public void actionPerformed(ActionEvent e) {
        //Save edition
        CoguiUtilities.saveEditions();
        //clear previous debug graphs
        DebugGraphsDisplayer.clear();
        // Reset so a high value left by an earlier run does not hold back updates in progress.
        progressCounter = 0;

        List<WizardDescriptor.Panel<WizardDescriptor>> panels = new ArrayList<>();
        //create panel
        panels.add(new ClassifyWizardPanel());

        //CONFIG PANEL
        String[] steps = new String[panels.size()];
        // Every panel shares the one steps array, so each lists all step names.
        for (int i = 0; i < panels.size(); i++) {
            Component c = panels.get(i).getComponent();
            // Default step name to component name of panel.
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

        WizardDescriptor wiz = new WizardDescriptor(new WizardDescriptor.ArrayIterator<>(panels));
        // {0} will be replaced by WizardDesriptor.Panel.getComponent().getName()
        wiz.setTitleFormat(new MessageFormat("{0}"));
        wiz.setTitle("Classify facts");
        wiz.putProperty("WizardPanel_image", ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/logo_cogui3.png", true));
        // notify blocks until the wizard closes; any outcome other than Finish leaves the action
        // without effect.
        if (DialogDisplayer.getDefault().notify(wiz) == WizardDescriptor.FINISH_OPTION) {
            // Unchecked cast of the list stored under "Facts"; run iterates it.
            factList = (List<FileObject>) wiz.getProperty("Facts");
            //Launch projection searching
            progr = ProgressHandleFactory.createHandle("Comparing facts", this, (Action) null);
            // Runs run on a background thread behind a modal dialog; since this was given to the
            // handle as its Cancellable, the dialog's cancel reaches cancel.
            BaseProgressUtils.showProgressDialogAndRun(this, progr, true);
        }
    }
    
    @Override
    public boolean cancel() {
        // The thread running the classification is interrupted; its solver stops at its next check.
        Thread t = worker;
        // Before run records its thread there is nothing to interrupt.
        if (t == null)
            return false;
        t.interrupt();
        return true;
    }
    
    /**
     * Progress value computation for progress bar
     *
     * @param solver solver that progress
     * @param progress progress computed by the solver
     */
    @Override
    public void progress(final Solver5 solver, final double progress) {
        // Only a rise in the integer part is forwarded: with the counter at 42, a report of 42.9
        // is dropped and 43.1 moves the bar to 43; values of 100 and above are never sent, leaving
        // completion to finish in run.
        if (((int) progress) > progressCounter) {
            progressCounter = (int) progress;
            if (progressCounter < 100) {
                progr.progress(progressCounter);
            }
        }
    }
  
    /**
     * Descends from maxT along outgoing edges until a vertex passes hasProjection(vertex, newT),
     * then adds it and stops on that branch; a vertex reached by several paths can be added more
     * than once.
     */
    private void searchSucc(ArrayList<String> edgesToAdd,
                            Hierarchy h,
                            String newT,
                            String maxT)
                            throws Exception {
        if(hasProjection(maxT,newT)) {
            edgesToAdd.add(maxT);
        } else {
            for(IEdge edge : h.outgoingEdgeSet(maxT))
                searchSucc(edgesToAdd,h,newT,edge.getTarget());
        }
    }

    /**
     * Mirror of searchSucc: climbs from minT along incoming edges until hasProjection(newT,
     * vertex) holds.
     */
    private void searchPred(ArrayList<String> edgesToAdd,
                            Hierarchy h,
                            String newT,
                            String minT)
                            throws Exception {
        if(hasProjection(newT,minT)) {
            edgesToAdd.add(minT);
        } else {
            for(IEdge edge : h.incomingEdgeSet(minT))
                searchPred(edgesToAdd,h,newT,edge.getSource());
        }
    }

    /**
     * Builds a solver on the second graph with the project vocabulary and asks whether the first
     * has a projection; this object listens so each test moves the bar, and solver exceptions
     * propagate to run.
     */
    protected boolean hasProjection(String idg1,String idg2) throws Exception {
        Boolean resultProj = resultProjs.get(idg1+"$-$"+idg2);
        if(resultProj==null) {
            //compute projection
            CGraph g1 = hGraphs.get(idg1);
            CGraph g2 = hGraphs.get(idg2);
            Solver5 solver5 = new Solver5(pEnv.getVocabulary(), g2);
            solver5.addProgressListener(this);
            resultProj = solver5.hasProjection(g1);
        }
        return resultProj;
    }

    public void run() {
        // Recorded first so cancel can interrupt this thread.
        worker = Thread.currentThread();
        progr.switchToDeterminate(100);
        progr.progress("Classify facts...");
        try {
            ArrayList<CGraph> graphs = new ArrayList<>();
            //Load Factlist
            for (FileObject fact : factList) {
                CGraph g = CoguiUtilities.readGraph(fact);
                graphs.add(g);
                // A repeated id replaces the earlier graph in hGraphs while both stay in graphs.
                hGraphs.put(g.getId(),g);
            }
            //edition of hierarchy
            edition = new ClassificationEdition(pEnv, new Hierarchy("__"), new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    System.out.println(".actionPerformed()");
                }
            });
            // CREATE CLASSIFICATION HIERARCHY
            HashMap<String, HashSet<String>> equiGraphs = new HashMap<>();
            Hierarchy hierarchy = new Hierarchy("classification");
            // Graphs are inserted one at a time in file order; the first finds no leaves or roots,
            // so both lists stay empty and it becomes a plain vertex.
            for(CGraph g : graphs) {
                progr.progress("classify "+g.getName());
                //Find succs
                ArrayList<String> succ = new ArrayList<>();
                for(String leaf : hierarchy.getLeaves()) {
                    searchSucc(succ,hierarchy,g.getId(),leaf);
                }
                //Find preds
                ArrayList<String> pred = new ArrayList<>();
                for(String root : hierarchy.getRoots()) {
                    searchPred(pred,hierarchy,g.getId(),root);
                }
                //Find equivalence
                String equiv = null;
                // An id in both lists projects both ways with the new graph and is taken as its
                // equivalent. Example: with A already present and A, B projecting onto each other,
                // succ and pred are both [A], so equiv is A and B is filed under A instead of
                // becoming a vertex.
                for(String s : succ) {
                    if( pred.contains(s) ) {
                        equiv = s;
                        break;
                    }
                }
                // Without an equivalent the graph becomes its own vertex and the edges below
                // attach to it; otherwise they attach to the equivalent vertex.
                if(equiv==null) {
                    hierarchy.addVertex(g.getId());
                    equiv = g.getId();
                } else {
                    HashSet<String> set = equiGraphs.get(equiv);
                    if(set==null) {
                        set = new HashSet<>();
                        equiGraphs.put(equiv,set);
                    }
                    set.add(g.getId());
                }
                //Update classification
                for(String s : succ) {
                    if( !s.equals(equiv) )
                        hierarchy.addEdge(equiv,s);
                }
                for(String p : pred) {
                    if( !p.equals(equiv) )
                        hierarchy.addEdge(p,equiv);
                }
                // Applied after every insertion, so the next graph's walks start from the reduced
                // hierarchy.
                hierarchy.removeTransitiveEdges();
            }
            //Update equigraphs
            for(String idg : equiGraphs.keySet()) {
                Set<String> set = equiGraphs.get(idg);
                for(String eqg : set) {
                    hierarchy.addVertex(eqg);
                    if( !idg.equals(eqg) ) {
                        hierarchy.addEdge(idg,eqg);
                        hierarchy.addEdge(eqg,idg);
                    }
                }
            }
            //edition
            edition.clear();
            edition.setGraphHierarchy(hierarchy);
            progr.progress("Finished");
            progr.finish();
            // The view is built on the Swing event thread because run executes off it.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    ClassifyTopComponent tc = new ClassifyTopComponent(pEnv, graphs, edition);
                    tc.open();
                    tc.requestActive();
                    tc.requestVisible();
                }
            });
        } catch (InterruptedException interruptEx) {
            progr.finish();
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
    }
}
