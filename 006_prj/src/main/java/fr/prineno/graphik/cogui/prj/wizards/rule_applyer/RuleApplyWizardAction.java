/*
 * Action that runs a two-step wizard to choose a fact graph and the rules to apply, then starts an
 * interactive rule application. actionPerformed builds the panels, shows the dialog and, on
 * Finish, copies the chosen options into fields; run reads those fields, parses the rule and fact
 * files, copies the fact graph and opens a RuleApplyerTopComponent on the event thread. run
 * therefore depends on actionPerformed having set fact and ruleList first.
 */
package fr.prineno.graphik.cogui.prj.wizards.rule_applyer;

import bsh.EvalError;
import bsh.Interpreter;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.solver.IRuleApplyer;
import fr.prineno.graphik.cogcore.core.solver.internal.Solver5;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.util.ScriptContext;
import fr.prineno.graphik.cogui.prj.edit.result.RuleApplyerTopComponent;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;

public final class RuleApplyWizardAction implements ActionListener, Runnable {

	private final CoguiProject pEnv;
	private boolean scripted = false;
	/**
	 * -1 stands for no level limit; it is also what is kept when the limit check box is off.
	 */
	private int limit_level = -1;

	FileObject fact = null;
	List<FileObject> ruleList = null;

	public RuleApplyWizardAction(CoguiProject prj) {

		pEnv = prj;
	}

	public void actionPerformed(ActionEvent e) {

		List<WizardDescriptor.Panel<WizardDescriptor>> panels = new ArrayList<WizardDescriptor.Panel<WizardDescriptor>>();
		panels.add(new RuleApplyWizardPanel1());
		panels.add(new RuleApplyWizardPanel2());
		// One name per step, shared by all step components so the wizard can list the steps.
		String[] steps_name = new String[panels.size()];
		for (int i = 0; i < panels.size(); i++) {
			Component c = panels.get(i).getComponent();
			// Default step name to component name of panel. Mainly useful
			// for getting the name of the target chooser to appear in the
			// list of steps.
			steps_name[i] = c.getName();
			// These client properties make the wizard show a numbered list of all steps, with
			// entry i highlighted while step i is displayed.
			if (c instanceof JComponent) { // assume Swing components
				JComponent jc = (JComponent) c;
				jc.putClientProperty(WizardDescriptor.PROP_CONTENT_SELECTED_INDEX, i);
				jc.putClientProperty(WizardDescriptor.PROP_CONTENT_DATA, steps_name);
				jc.putClientProperty(WizardDescriptor.PROP_AUTO_WIZARD_STYLE, true);
				jc.putClientProperty(WizardDescriptor.PROP_CONTENT_DISPLAYED, true);
				jc.putClientProperty(WizardDescriptor.PROP_CONTENT_NUMBERED, true);
			}
		}

		// ArrayIterator walks the panels in list order, so panel 1 comes before panel 2.
		WizardDescriptor wiz = new WizardDescriptor(new WizardDescriptor.ArrayIterator<WizardDescriptor>(panels));
		// {0} will be replaced by WizardDescriptor.Panel.getComponent().getName()
		wiz.setTitleFormat(new MessageFormat("{0}"));
		wiz.setTitle("Applying rules");

		wiz.putProperty(WizardDescriptor.PROP_IMAGE,
				ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/logo_cogui3.png", true));

		// Only Finish goes further; Cancel or closing the dialog leaves the fields unchanged and
		// nothing is applied.
		if (DialogDisplayer.getDefault().notify(wiz) == WizardDescriptor.FINISH_OPTION) {
			// retrieve creation results
			scripted = (Boolean) wiz.getProperty("AssociatedScripts");
			boolean limited = (Boolean) wiz.getProperty("LevelLimited");
			limit_level = limited ? (Integer) wiz.getProperty("LevelLimit") : -1;
			fact = (FileObject) wiz.getProperty("Fact");
			ruleList = (List<FileObject>) wiz.getProperty("Rules");

			//start rule application
			run();
		}
	}

	public void run() {
		final Interpreter interpreter;
		final ScriptContext scriptContext;
		// An interpreter exists only when scripts were requested, with the project bound to the
		// name PRJ; if binding fails the error is only printed and the context is still built.
		if (scripted) {
			interpreter = new Interpreter();
			try {
				interpreter.set("PRJ", pEnv);
			} catch (EvalError ex) {
				Exceptions.printStackTrace(ex);
			}
			scriptContext = new ScriptContext(pEnv, interpreter);
		} else {
			interpreter = null;
			scriptContext = null;
		}

		// parsing rules
		final ArrayList<Rule> rules = new ArrayList<Rule>();
		// A rule file that fails to read, or whose graph is not a Rule, is reported and skipped,
		// so application goes on with the remaining rules.
		for (FileObject rule : ruleList) {
			try {
				rules.add((Rule) CoguiUtilities.readGraph(rule));
			} catch (Exception ex) {
				Exceptions.printStackTrace(ex);
			}
		}

		// parsing fact
		try {
			// The applier works on a clone while the original graph goes to the top component; a
			// fact named F yields a copy named graphFromF. Any failure here skips opening the
			// result view.
			final CGraph fact_graph = CoguiUtilities.readGraph(fact);
			final CGraph graphToApplyRules = (CGraph) fact_graph.clone();
			graphToApplyRules.setName("graphFrom" + fact_graph.getName());

			// launching rule applyer dedicated TopComponent
			EventQueue.invokeLater(new Runnable() {

				public void run() {
					IRuleApplyer ruleApplyer = new Solver5(pEnv.getVocabulary(), graphToApplyRules).getRuleApplyer(rules, limit_level, interpreter);

					RuleApplyerTopComponent tc = new RuleApplyerTopComponent(pEnv, fact_graph, ruleApplyer, scriptContext);
					tc.open();
					tc.requestActive();
					tc.requestVisible();
				}
			});

		} catch (Exception ex) {
			Exceptions.printStackTrace(ex);
		}
	}
}
