/*
 * Runs a three-step wizard that collects fact graphs, negative constraints and positive
 * constraints, then checks each constraint against each fact graph while a progress dialog is
 * shown, reporting every match as an error message. actionPerformed stores the chosen file lists
 * in fields and hands this object to the progress runner, which calls run. run reads all graphs,
 * queries a fresh Solver5 for each graph and constraint pair, and posts the target vertex ids of
 * each projection to DebugGraphsDisplayer. The solver reports through progress, and cancel
 * interrupts the thread recorded by run.
 */
package fr.prineno.graphik.cogui.prj.wizards.consistency;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.DefaultProjection;
import fr.prineno.graphik.cogcore.core.model.Projection;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.solver.internal.Solver5;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.debug.DebugGraphsDisplayer;
import fr.prineno.graphik.cogui.prj.debug.ErrorMessage;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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

public final class ConsistencyWizardAction implements ActionListener, Runnable, Solver5.ProgressListener, Cancellable {

  /** associated CoguiProject instance. */
  private final CoguiProject pEnv;
  /**
   * File lists chosen in the wizard. They are set only when the wizard finishes and are read by
   * run, so run depends on actionPerformed having filled them first.
   */
  List<FileObject> factList = null;
  List<FileObject> nConstList = null;
  List<FileObject> pConstList = null;
  /**
   * Handle created for each finished wizard. Both progress and run use it, so neither may be
   * called before actionPerformed has created it.
   */
  private ProgressHandle progr = null;
  /**
   * Highest whole percentage shown so far. It is reset at each wizard start so that every new
   * check reports upward from 0.
   */
  private int progressCounter;
  /**
   * Thread executing run. It is volatile because cancel reads it from the dialog's thread, and it
   * stays null until run starts.
   */
  private volatile Thread worker = null;

  public ConsistencyWizardAction(CoguiProject prj) {
    pEnv = prj;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    CoguiUtilities.saveEditions();

    // Messages from an earlier check are cleared before a new one is configured.
    DebugGraphsDisplayer.clear();
    progressCounter = 0;

    List<WizardDescriptor.Panel<WizardDescriptor>> panels = new ArrayList();
    panels.add(new ConsistencyWizardPanel1());
    panels.add(new ConsistencyWizardPanel2());
    panels.add(new ConsistencyWizardPanel3());
    // One steps array is shared by all panels, so each panel lists every step name and highlights
    // its own index i.
    String[] steps = new String[panels.size()];
    for (int i = 0; i < panels.size(); i++) {
      Component c = panels.get(i).getComponent();
      // Default step name to component name of panel.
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
    // {0} will be replaced by WizardDescriptor.Panel.getComponent().getName()
    wiz.setTitleFormat(new MessageFormat("{0}"));
    wiz.setTitle("Consistency wizard");
    wiz.putProperty("WizardPanel_image", ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/logo_cogui3.png", true));
    // Only a Finish press reads the selections and starts the check. The panels are expected to
    // have stored Facts, NegativeConst and PositiveConst as lists of FileObject.
    if (DialogDisplayer.getDefault().notify(wiz) == WizardDescriptor.FINISH_OPTION) {
      factList = (List<FileObject>) wiz.getProperty("Facts");
      nConstList = (List<FileObject>) wiz.getProperty("NegativeConst");
      pConstList = (List<FileObject>) wiz.getProperty("PositiveConst");
      // The handle gets this object as its Cancellable, so cancelling in the dialog calls cancel;
      // showProgressDialogAndRun then runs run while the dialog is shown.
      progr = ProgressHandleFactory.createHandle("Checking", this, (Action) null);
      BaseProgressUtils.showProgressDialogAndRun(this, progr, true);
    }
  }

  @Override
  public boolean cancel() {
    // The thread running the checks is interrupted; its solver stops at its next check.
    Thread t = worker;
    // Without a worker, run has not started yet, so nothing is interrupted and false reports that
    // cancelling failed.
    if (t == null)
      return false;
    t.interrupt();
    return true;
  }

  /**
   * Only increases of the truncated percentage are forwarded. For example, 12.7 and then 12.9 both
   * truncate to 12, so only the first updates the bar. Values of 100 or more are stored but not
   * shown, because finish in run closes the bar.
   */
  public void progress(Solver5 solver, double progress) {
    if ((int) progress > progressCounter) {
      progressCounter = (int) progress;
      if (progressCounter < 100) {
        progr.progress(progressCounter);
      }
    }
  }

  @Override
  public void run() {
    worker = Thread.currentThread();
    // A scale of 100 units lets the solver's percentages be passed to the handle unchanged.
    progr.switchToDeterminate(100);
    progr.progress("Checking consistency...");

    try {
      // read the facts and constraints, and check their logical consistency

      ArrayList<CGraph> graphs = new ArrayList<CGraph>();
      // All files are parsed before any check runs, so a read failure ends the run before any
      // constraint is tested.
      for (FileObject fact : factList) {
        graphs.add(CoguiUtilities.readGraph(fact));
      }
      ArrayList<CGraph> nconstraints = new ArrayList<CGraph>();
      for (FileObject nconst : nConstList) {
        nconstraints.add(CoguiUtilities.readGraph(nconst));
      }

      ArrayList<CGraph> pconstraints = new ArrayList<CGraph>();
      for (FileObject rule : pConstList) {
        // Each positive-constraint file must hold a Rule. Otherwise the cast throws
        // ClassCastException, which ends the run in the generic catch.
        pconstraints.add((Rule) CoguiUtilities.readGraph(rule));
      }

      // Every projection of a negative constraint into a fact graph counts as a violation. Each
      // one is reported with its position among the matches, for example 2/3 for the second of
      // three.
      for (CGraph constraint : nconstraints) {
        progr.progress("checking negative constraint " + constraint.getName());

        for (CGraph graph : graphs) {
          ArrayList<Projection> results = new Solver5(pEnv.getVocabulary(), graph).getProjections(constraint);
          for (int j = 0; j < results.size(); j++) {
            DefaultProjection proj = (DefaultProjection) results.get(j);
            ArrayList<Action> actions = new ArrayList<Action>();
            // Ordered set of target vertex ids with duplicates removed, used to highlight the
            // matched part of the graph.
            Set<String> concerned = new LinkedHashSet<String>();
            for (CgObject cog : proj.getTargetVertices()) {
              concerned.add(cog.getId());
            }
            DebugGraphsDisplayer.message(
                    pEnv,
                    ErrorMessage.MSG_TYPE.ERROR,
                    graph,
                    concerned,
                    "negative constraint " + constraint.getName() + " "
                    + (j + 1) + "/" + results.size() + " into "
                    + graph.getName() + ".", actions);
          }
        }

      }
      // For a positive constraint, the projections listed under "applicable" for the rule's
      // hypothesis are reported as violations. Those messages are attached to the fact graph's
      // root graph rather than to the graph itself.
      for (CGraph pc : pconstraints) {
        Rule constraint = (Rule) pc;
        progr.progress("checking positive constraint " + constraint.getName());

        for (CGraph graph : graphs) {
          Solver5 solver5 = new Solver5(pEnv.getVocabulary(), graph);
          ArrayList<Projection> results = solver5.getHypothesisProjections(constraint).get("applicable");

          for (int j = 0; j < results.size(); j++) {
            DefaultProjection proj = (DefaultProjection) results.get(j);
            ArrayList<Action> actions = new ArrayList<Action>();
            Set<String> concerned = new LinkedHashSet<String>();
            for (CgObject cog : proj.getTargetVertices()) {
              concerned.add(cog.getId());
            }
            DebugGraphsDisplayer.message(
                    pEnv,
                    ErrorMessage.MSG_TYPE.ERROR,
                    graph.getRootGraph(),
                    concerned,
                    "positive constraint " + constraint.getName() + " "
                    + (j + 1) + "/" + results.size() + " into "
                    + graph.getName() + ".", actions);
          }
        }
      }

      progr.progress("Finished");

      progr.finish();
    } catch (InterruptedException interruptEx) {
      progr.finish();
    } catch (Exception ex) {
      // Any other failure, such as a read error or a non-Rule positive constraint, is printed
      // through the platform exception handler.
      Exceptions.printStackTrace(ex);
    }
  }
}
