/*
 * Lets the user pick one fact and one or more rules, then builds a rule applier and hands it to a
 * RuleApplicationViewer so the application can be followed step by step. createSelectPanel builds
 * the selectors and option boxes that doTheWork later reads, so the panel must exist before the
 * work runs. doTheWork validates the selection, saves open editions, controls the fact, and then
 * chooses a backend. One path goes through SolverCogitant on the fact itself; the other uses
 * Solver5 on a renamed clone, with optional BeanShell scripting. back clears the viewer, and tree
 * listeners keep both selectors in step with the project model.
 */
package fr.prineno.graphik.cogui.edit.assistant;

import bsh.Interpreter;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.solver.IRuleApplyer;
import fr.prineno.graphik.cogcore.core.solver.SolverCogitant;
import fr.prineno.graphik.cogcore.core.solver.internal.Solver5;
import fr.prineno.graphik.cogui.edit.dialog.GraphSelectorPanel;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.RuleApplicationViewer;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.NumericTextField;
import fr.prineno.graphik.cogui.edit.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.ScriptContext;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;
import fr.prineno.graphik.cogui.edit.util.Worker;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

public class ApplyRuleAssistant implements IAssistant2 {

	/**
	 * Loaded once, when the class is initialised, and shared by every instance.
	 */
	public static final ImageIcon ASSISTANT_ICON = IconFactory
			.getImageIcon("brick_add.png");
	
	public static final String ASSISTANT_NAME = "Apply rules...";
	
	public static final String ASSISTANT_SHORT_DESCRIPTION = "Apply rules on a graph";
	
	public static final String ASSISTANT_LONG_DESCRIPTION = "See rules application step by step";
	
	/** The project environment */
	protected ICoguiProject pEnv;
	/** The selection panel */
	private JPanel panel_select = null;
	/** The selection panel for the fact */
	private GraphSelectorPanel graphSelector = null;
	/** The selection panel for the rule to apply */
	private GraphSelectorPanel ruleSelector = null;
	/** The edition component */
	private RuleApplicationViewer edition = null;
	
	/** Check box used to decide whether or not to limit the level of rule application */
	private JCheckBox limitCheckBox;
	
	/** Check box used to decide whether to execute scripts associated to rules or not */
	private JCheckBox scriptCheckBox;
	
	/** Text field used to ask a limit level for rule application */
	private NumericTextField limitTextField;
	
	/** script execution parameter */
	private boolean scripted = false;
	
	/**
	 * Set when doTheWork reaches the application step and reset to null by terminateTheWork.
	 */
	private Worker.Task currentTask = null;
	
	/**
	 * Constructor
	 * @param pEnv the project environment
	 */
	public ApplyRuleAssistant(ICoguiProject pEnv){
		this.pEnv = pEnv;
		// The viewer is created up front, so getEdition returns the same object before and after
		// any work has run.
		this.edition = new RuleApplicationViewer(pEnv);
	}

	@Override
	public String getName() {
		return ASSISTANT_NAME;
	}
	
	@Override
	public ImageIcon getIcon() {
		return ASSISTANT_ICON;
	}
	
	@Override
	public String getShortDescription() {
		return ASSISTANT_SHORT_DESCRIPTION;
	}
	
	@Override
	public String getLongDescription() {
		return ASSISTANT_LONG_DESCRIPTION;
	}
	
	@Override
	public JPanel createSelectPanel() {
		// The panel is built once and cached, so repeated calls do not register the tree listeners
		// a second time.
		if (panel_select != null) {
			return panel_select;
		}
		FlowLayout flowlayout = new FlowLayout(FlowLayout.LEFT);
		flowlayout.setHgap(0);
		flowlayout.setVgap(0);
		JPanel limitPanel = new JPanel(flowlayout);
		JPanel panel = new JPanel(new BorderLayout(2, 2));
		JPanel selectorPanel = new JPanel(new GridLayout(0, 2));
		VerticalFlowLayout vflowlayout = new VerticalFlowLayout();
		vflowlayout.setVgap(1);
		JPanel optionRulePanel = new JPanel(vflowlayout);
		
		this.ruleSelector = new GraphSelectorPanel(this.pEnv, 
				this.pEnv.getProjectModel().getRuleRoot(), "Select rule to apply", "Selected rule",
				IconFactory.getRuleIcon(false));
		// Any model event, whatever node it touches, reloads the whole rule root into the selector
		// rather than patching the changed nodes.
		this.pEnv.getProjectModel().addTreeModelListener(new TreeModelListener() {
			private void refreshRules() {
				ApplyRuleAssistant.this.ruleSelector.updateTree(ApplyRuleAssistant.this.pEnv.getProjectModel().getRuleRoot());
			}
			
			public void treeNodesChanged(TreeModelEvent e) {
				refreshRules();
			}

			public void treeNodesInserted(TreeModelEvent e) {
				refreshRules();
			}

			public void treeNodesRemoved(TreeModelEvent e) {
				refreshRules();
			}

			public void treeStructureChanged(TreeModelEvent e) {
				refreshRules();
			}

		});
		
		
		this.graphSelector = new GraphSelectorPanel(this.pEnv, 
				this.pEnv.getProjectModel().getFactRoot(), "Select fact", "Selected fact",
				IconFactory.getFactIcon(false), true);
		this.pEnv.getProjectModel().addTreeModelListener(new TreeModelListener() {
			private void refreshGraphs() {
				ApplyRuleAssistant.this.graphSelector
						.updateTree(ApplyRuleAssistant.this.pEnv.getProjectModel().getFactRoot());
			}
			
			public void treeNodesChanged(TreeModelEvent e) {
				refreshGraphs();
			}

			public void treeNodesInserted(TreeModelEvent e) {
				refreshGraphs();
			}

			public void treeNodesRemoved(TreeModelEvent e) {
				refreshGraphs();
			}

			public void treeStructureChanged(TreeModelEvent e) {
				refreshGraphs();
			}

		});

		this.limitTextField = new NumericTextField(5, false, false);
		this.limitCheckBox = new JCheckBox("limit level when apply rules");
		// The limit field is enabled only while the box is ticked; doTheWork reads the field only
		// when the box is selected, so a value typed there otherwise is ignored.
		this.limitCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				ApplyRuleAssistant.this.limitTextField.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
			}
		});
		limitPanel.add(this.limitCheckBox);
		
		this.scriptCheckBox = new JCheckBox("execute associated scripts");
		this.scriptCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				ApplyRuleAssistant.this.scripted = e.getStateChange() == ItemEvent.SELECTED;
			}
		});
		// The listener is attached first, so this call would update scripted if the two ever
		// differed; with both false by default, no event fires.
		this.scriptCheckBox.setSelected(this.scripted);
		
		limitPanel.add(this.limitTextField);
		optionRulePanel.add(this.scriptCheckBox);
		optionRulePanel.add(limitPanel);
		JPanel rulePanel = new JPanel(new BorderLayout());
		rulePanel.add(optionRulePanel, BorderLayout.NORTH);
		rulePanel.add(this.ruleSelector, BorderLayout.CENTER);
		// Two grid columns: the fact selector on the left, and on the right the rule tree with the
		// script and limit options above it.
		selectorPanel.add(this.graphSelector);
		selectorPanel.add(rulePanel);
		panel.add(selectorPanel, BorderLayout.CENTER);
		panel_select = panel;
		return panel_select;
	}
	
	@Override
	public boolean back() {
		// Going back drops whatever the viewer was showing from the last application.
		if(this.edition  != null){
			this.edition.clear();
		}
		return true;
	}

	@Override
	public JGraphEdition getEdition() {
		return this.edition;
	}

	@Override
	public boolean next() {
		return true;
	}

	@Override
	public boolean uniquePanel() {
		return false;
	}

	@Override
	public boolean doTheWork(Worker.Task task) {
		// Exactly one fact is required; zero or several selected facts give an error dialog and
		// false.
		ArrayList<CGraph> graphs = this.graphSelector.getGraphList();
		if(graphs.size() != 1){
			JOptionPane.showMessageDialog(this.pEnv.getFrame(),
					"select a fact", "no graph", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Raw cast: the selector returns a CGraph list, which is used as rules because this
		// selector is rooted at the rule tree.
		ArrayList<Rule> rules = (ArrayList)this.ruleSelector.getGraphList();
		// The result view is cleared before the rule count is checked, so even a rejected run
		// removes old messages.
		this.pEnv.getViewHandler().getResultView().clearMessages();
		if(rules.size() < 1){
			JOptionPane.showMessageDialog(this.pEnv.getFrame(),
			"select rules to apply.", "rules", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// A failed save is only printed; the work goes on with the graph as it currently is.
		try{
			this.pEnv.saveEditions();
		}catch (Exception e) {
			e.printStackTrace();
		}
		CGraph graph = graphs.get(0);
		// An empty fact is rejected before the costlier control step.
		if(graph.getVertexCount() == 0){
			JOptionPane.showMessageDialog(this.pEnv.getFrame(),
					"The graph is empty.\nFact must be specified.", "empty graph",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// When control fails, the project's error display is opened and nothing is applied.
		if(!this.pEnv.control(graph)){
			JOptionPane.showMessageDialog(this.pEnv.getFrame(),
			"the graph contains errors.\nCorrect before applying", "rule", JOptionPane.ERROR_MESSAGE);
			this.pEnv.showErrors();
			return false;
		}

		this.currentTask = task;
		// -1 is passed to the applier when the box is unticked; with the box ticked and 3 typed,
		// limit_level becomes 3.
		int limit_level = -1;
		if(this.limitCheckBox.isSelected()){
			limit_level = this.limitTextField.getIntValue();
		}
		try {
			//actually apply rules
			IRuleApplyer ruleApplyer = null;
			if(Preferences.useCogitant()){
				// Disconnecting first drops any earlier session before a new connection; the
				// vocabulary is committed before the graph that uses it.
				SolverCogitant cogitantEnv = new SolverCogitant(Preferences.useTempFileWithCogitant());
				//ensure there is no previous connection
				cogitantEnv.disconnect();
				cogitantEnv.connect();
				cogitantEnv.setUseTempFile(Preferences.useTempFileWithCogitant());
				cogitantEnv.commitVocabulary(this.pEnv.getVocabulary());
				cogitantEnv.commitGraph(graph);
				ruleApplyer = cogitantEnv.getRuleApplyer(this.pEnv.getVocabulary(),
						graph, "modified_graph", rules, limit_level);
				// No script context is given in this branch, so scripts are not run here whatever
				// the script box says.
				this.edition.setRuleApplyer(ruleApplyer, null);
			}else{
				//rules are applied on a copy of the fact
				CGraph graphToApplyRules = (CGraph)graph.clone();
				graphToApplyRules.setName("graphFrom" + graph.getName());
				Interpreter interpreter = null;
				ScriptContext scriptContext = null;
				// An interpreter exists only when scripting is on; scripts then see the variables
				// project and kb.
				if(scripted){
					interpreter = new Interpreter();
					interpreter.set("project", this.pEnv);
					interpreter.set("kb", this.pEnv.getKnowledgeBase());
					scriptContext = new ScriptContext(this.pEnv, interpreter);
				}
				ruleApplyer = (new Solver5(this.pEnv.getVocabulary(), graphToApplyRules)).getRuleApplyer(rules, limit_level, 
						interpreter);
				this.edition.setRuleApplyer(ruleApplyer, scriptContext);
			}
			// The viewer is cleared after the new applier is set and before any edition is opened.
			this.edition.clear();
			//Only allow edition if the graph where induced is not too big
			if(ruleApplyer.getGraph().getVertexCount() < Preferences.getPreferredWholeGraphEditionLimit()){
				this.edition.edit();
			}

			return true;
		} catch(InterruptedException ie) {
			return false;
		} catch (Throwable e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this.pEnv.getFrame(),
					"rule application failed:\n" + e.getMessage(), "rules", JOptionPane.ERROR_MESSAGE);
		}
		return false;
	}

	@Override
	public boolean terminateTheWork(Worker.Task task) {
		// Only the stored task reference is reset here; the viewer and its applier are left as
		// they are.
		this.currentTask = null;
		return false;
	}

	@Override
	public boolean doBackground() {
		return true;
	}

}
