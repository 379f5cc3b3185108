/*
 * Runs the solver's irredundancy test for a graph under a modal progress dialog and reports the
 * verdict to a listener, which must not be null here. go() creates the handle that run uses, so it
 * must come first. Progress reporting and cancelling work through the same whole-percent counter
 * and worker interrupt as the full search.
 */
package fr.prineno.graphik.cogui.prj.inspector;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.solver.internal.Solver5;
import fr.prineno.graphik.cogui.prj.ICoguiProject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

import org.netbeans.api.progress.BaseProgressUtils;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.util.Cancellable;
import org.openide.util.Exceptions;

public class RedundancyFinder implements Runnable, Cancellable, Solver5.ProgressListener{

	ProgressHandle progr;
	ICoguiProject project;
	CGraph graph;
        /**
         * Null until the test completes, then true when the graph is redundant.
         */
        Boolean redundant=null;
        ActionListener action;
	
	int progressCounter;

	private volatile Thread worker;

	RedundancyFinder(ICoguiProject project,
			CGraph graph, ActionListener action){
		this.project = project; this.graph=graph;
		this.action=action;
	}
        
	@Override
	public void run() {
		// Recorded first, so cancel can interrupt the solver once run has begun; before that,
		// cancel returns false.
		worker=Thread.currentThread();
		progressCounter=0;
		progr.switchToDeterminate(100);
		progr.progress("Searching for a redundancy");

		Solver5 solver5  =new Solver5(this.project.getVocabulary(),this.graph);
		solver5.addProgressListener(this);

		try {
                    
                    // isIrredundant is negated, so true means redundant.
                    redundant=!solver5.isIrredundant();
                    
                    // The listener is called on the thread running run, before Finished is shown;
                    // InspectorPanel compares the command text with redundant.
                    action.actionPerformed(new java.awt.event.ActionEvent(this,0,redundant ? "redundant": "irredundant"));
                    progr.progress("Finished");
        
		} catch (InterruptedException ex) {
                } catch (Exception ex) {
                    Exceptions.printStackTrace(ex);
		} finally {
			progr.finish();
		}

	}

	@Override
	public boolean cancel() {
		Thread w = worker;
		if (w == null)
			return false;
		w.interrupt();
		return true;
	}





	@Override
	public void progress(Solver5 solver, double progression) {
		// A progression of 99.6 sends 99, while 100 or more updates the counter but sends nothing.
		if ((int)progression > progressCounter){
			progressCounter=(int)progression;
			if (progressCounter<100)
				progr.progress(progressCounter);
		}
		
	}
	public void go(){
		progr= ProgressHandleFactory.createHandle("Computing", this, (Action) null);			
		BaseProgressUtils.showProgressDialogAndRun(this,progr, true);
	}
}
