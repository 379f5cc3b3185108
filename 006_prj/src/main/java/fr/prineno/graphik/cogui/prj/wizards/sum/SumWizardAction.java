/*
 * Runs a two-step wizard that collects fact files and output options, then reads those facts as
 * graphs, merges them, can drop concepts with no edges, and saves either the merged graph or its
 * split parts. actionPerformed shows the wizard and copies the panels' stored properties into
 * fields; run, started by the progress dialog, relies on those fields being set first. The
 * solver's progress callbacks and cancel share the progress handle and the worker thread field
 * with run.
 */
package fr.prineno.graphik.cogui.prj.wizards.sum;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.solver.internal.Solver5;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.debug.DebugGraphsDisplayer;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;

import org.netbeans.api.progress.BaseProgressUtils;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Cancellable;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;

/**
 * 
 * Wizard that sums the selected facts, optionally normalizes and splits the
 * result, and saves the resulting graph(s) on disk
 * 
 */
public final class SumWizardAction implements ActionListener, Runnable, Solver5.ProgressListener, Cancellable
{

	private final CoguiProject pEnv;
	private List<FileObject> factList = null;
	private Boolean normalized;
	private Boolean splitGraph;
	private String prefixGraphName;
	private String targetFolder;
	private Boolean removeIsolatedConcepts;

	private ProgressHandle progr = null;
	private int progressCounter;
	private volatile Thread worker = null;
	
	
	public SumWizardAction(CoguiProject prj)
	{
		pEnv = prj;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{	
		CoguiUtilities.saveEditions();
		
		DebugGraphsDisplayer.clear();
		// Reset because progress only reports increases, so a counter left from an earlier run
		// would hide updates.
		this.progressCounter = 0;
		
		List<WizardDescriptor.Panel<WizardDescriptor>> panels = new ArrayList<WizardDescriptor.Panel<WizardDescriptor>>();
		panels.add(new SumWizardPanel1());
		panels.add(new SumWizardPanel2());
		String[] steps = new String[panels.size()];
		for (int i = 0; i < panels.size(); i++) {
			Component c = panels.get(i).getComponent();
			// Default step name to component name of panel.
			steps[i] = c.getName();
			if (c instanceof JComponent) { // assume Swing components
				JComponent jc = (JComponent) c;
				// These client properties tell the wizard frame which step is current and the full
				// list of step names to show.
				jc.putClientProperty("WizardPanel_contentSelectedIndex", i);
				jc.putClientProperty("WizardPanel_contentData", steps);
				jc.putClientProperty("WizardPanel_autoWizardStyle", true);
				jc.putClientProperty("WizardPanel_contentDisplayed", true);
				jc.putClientProperty("WizardPanel_contentNumbered", true);
		    }
		 }
		 WizardDescriptor wiz = new WizardDescriptor(new WizardDescriptor.ArrayIterator<WizardDescriptor>(panels));
		 wiz.setTitleFormat(new MessageFormat("{0}"));
		 wiz.setTitle("Sum and Split Wizard");
		 wiz.putProperty("WizardPanel_image", ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/logo_cogui3.png", true));

		 if (DialogDisplayer.getDefault().notify(wiz) == WizardDescriptor.FINISH_OPTION)
		 {
			 // These keys must match the names the panels store with putProperty; SumWizardPanel2
			 // stores every key here except Facts.
			 this.factList = (List<FileObject>) wiz.getProperty("Facts");
			 this.normalized = (Boolean) wiz.getProperty("Normalized");
			 this.splitGraph = (Boolean) wiz.getProperty("SplitGraph");
			 this.prefixGraphName = (String) wiz.getProperty("GraphName");
			 this.targetFolder = (String) wiz.getProperty("TargetFolder");
			 this.removeIsolatedConcepts = (Boolean) wiz.getProperty("RemoveConceptsAlone");
			 this.progr = ProgressHandleFactory.createHandle("Sum and normalize graphs",this, (Action) null);
			 
			 // Runs run off the event thread behind a progress dialog; passing true asks for a
			 // detail label showing the progress messages.
			 BaseProgressUtils.showProgressDialogAndRun(this, progr, true);
		 }
	}

	@Override
	public boolean cancel()
	{
		// The thread running the sum is interrupted; its solver stops at its next check.
		Thread t = worker;
		if (t == null)
			return false;
		t.interrupt();
		return true;
	}

	@Override
	public void progress(Solver5 solver, double progress)
	{
		// Only whole-percent increases are reported, e.g. 42.3 after 41 sends 42, then 42.9 is
		// skipped; values of 100 or more are left to finish, since the handle has 100 units.
		if ((int)progress > this.progressCounter)
		{
			this.progressCounter = (int)progress;
			if (this.progressCounter < 100)
				this.progr.progress(this.progressCounter);
		}
	}

	@Override
	public void run()
	{
		// Kept so cancel can interrupt the thread actually doing the work.
		worker = Thread.currentThread();
		this.progr.switchToDeterminate(100);
		this.progr.progress("Sum and normalize graphs...");
		try
		{
			// Read from FO to CGraph
			ArrayList<CGraph> graphs = new ArrayList<>();
			for (FileObject fact: factList)
			{
				graphs.add(CoguiUtilities.readGraph(fact));
			}

			// Sum graphs
			CGraph sumGraph = null;
			if (graphs.size() == 1)
			{
				// The single graph is cloned so normalization changes a copy; this branch keeps
				// the fact's own name instead of the prefix.
				sumGraph = (CGraph)graphs.get(0).clone();
				Solver5 solver5 = new Solver5(this.pEnv.getVocabulary(), sumGraph);
				if (normalized)
				{
					this.progr.progress("normalize graph " + sumGraph.getName());
					solver5.normalize(sumGraph);
				}
			}
			else
			{
				for (CGraph g: graphs)
				{
					// The first graph seeds the sum and each later one is folded in with a new
					// Solver5, so facts A, B, C give sum(sum(A, B), C).
					if (sumGraph == null)
						sumGraph = g;
					else
					{
						this.progr.progress("adding graph " + g.getName());
						Solver5 solver5 = new Solver5(this.pEnv.getVocabulary(), sumGraph);
						sumGraph = solver5.sum(g, this.normalized);
					}
				}
				sumGraph.setName(this.prefixGraphName);
			}
			if (this.removeIsolatedConcepts)
			{
				// Ids are gathered first and removed in a second pass, so the concept collection
				// is not changed while it is iterated.
				HashSet<String> to_remove = new HashSet<>();
				for (Concept concept: sumGraph.getConcepts())
				{
					if (sumGraph.getEdges(concept.getId()).isEmpty())
					{
						to_remove.add(concept.getId());
					}
				}
				for (String id: to_remove)
				{
					sumGraph.removeVertex(id);
				}
			}
			// Thread.interrupted clears the flag; a cancel seen here skips saving and only
			// finishes the handle.
			if (Thread.interrupted())
				throw new InterruptedException();
			// Time to split into components if requested
			if (this.splitGraph)
			{
				if (sumGraph != null)
				{
					this.progr.progress("split graphs ");
					// Each part from split is saved separately; a failed save is printed and the
					// loop goes on with the remaining parts.
					CGraph[] partitions = sumGraph.split(this.prefixGraphName);
					this.progr.progress("saving graphs");
					for (CGraph g: partitions)
					{
						try
						{
							// The project directory is passed as a File together with the folder
							// text typed in the wizard.
							CoguiUtilities.saveGraph(FileUtil.toFile(this.pEnv.getProjectDirectory()), targetFolder, g);
						}
						catch (Exception e)
						{
							Exceptions.printStackTrace(e);
						}
					}
				}
			}
			else
			{
				try
				{
					this.progr.progress("saving graph");
					CoguiUtilities.saveGraph(FileUtil.toFile(this.pEnv.getProjectDirectory()), targetFolder, sumGraph);
				}
				catch (Exception e)
				{
					Exceptions.printStackTrace(e);
				}
			}
			this.progr.progress("Finished");
			this.progr.finish();
		}
		catch (InterruptedException interruptEx)
		{
			this.progr.finish();
		}
		catch (Exception ex)
		{
			Exceptions.printStackTrace(ex);		
		}
	}
}
