/*
 * Runs the solver's full redundancy search for a graph under a modal progress dialog and posts the
 * found redundancies to the Debug window as a warning. go() creates the progress handle and hands
 * this runnable to the dialog, so go must come before run. Solver progress moves the bar, and
 * cancel interrupts the worker thread. An optional listener gets an empty command after the
 * results are posted.
 */
package fr.prineno.graphik.cogui.prj.inspector;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.solver.internal.Solver5;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.debug.DebugGraphsDisplayer;
import fr.prineno.graphik.cogui.prj.debug.ErrorMessage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;

import org.netbeans.api.progress.BaseProgressUtils;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.util.Cancellable;
import org.openide.util.Exceptions;

public class RedundanciesFinder implements Runnable, Cancellable, Solver5.ProgressListener{

	ProgressHandle progr;
	ICoguiProject project;
	CGraph graph;
        Boolean redundant=null;
        ActionListener action;
	
	/**
	 * Last whole percentage shown; it only grows.
	 */
	int progressCounter;
	/**
	 * Set while run is active and cleared in finally, so cancel returns false before start and
	 * after finish.
	 */
	volatile Thread worker;

	RedundanciesFinder(ICoguiProject project,
			CGraph graph, ActionListener action){
		this.project = project; this.graph=graph;
		this.action=action;
	}
        
	@Override
	public void run() {
		progressCounter=0;
		worker = Thread.currentThread();
		progr.switchToDeterminate(100);
		progr.progress("Searching for all redundancies");

		Solver5 solver5  =new Solver5(this.project.getVocabulary(),this.graph);
		solver5.addProgressListener(this);

		// An interruption from cancel ends the search with no message; finally still finishes the
		// handle.
		try {
                    
                    // The set drops duplicate names from the solver's result.
                    Set<String> redundancies = new HashSet<String>();
                    
                    redundancies.addAll(solver5.computeRedundancies());
                    
                    DebugGraphsDisplayer.message(this.project,ErrorMessage.MSG_TYPE.WARNING,graph,redundancies,"all the redundancies",null);

                    
                    if (action!=null)
                        action.actionPerformed(new java.awt.event.ActionEvent(this,0,""));
                    progr.progress("Finished");
                        
		} catch (InterruptedException ex) {
                } catch (Exception ex) {
                    Exceptions.printStackTrace(ex);
		} finally {
			progr.finish();
			worker = null;
		}

	}

	@Override
	public boolean cancel() {
		Thread t = worker;
		if (t == null)
			return false;
		t.interrupt();
		return true;
	}





	@Override
	public void progress(Solver5 solver, double progression) {
		// Only whole-percent increases are sent: 37.8 after 37 sends nothing, 38.2 sends 38; 100
		// is never sent.
		if ((int)progression > progressCounter){
			progressCounter=(int)progression;
			if (progressCounter<100)
				progr.progress(progressCounter);
		}
		
	}
	public void go(){
		// The handle is cancellable through this object; true asks the dialog to show a detail
		// label.
		progr= ProgressHandleFactory.createHandle("Computing", this, (Action) null);			
		BaseProgressUtils.showProgressDialogAndRun(this,progr, true);
	}
}
