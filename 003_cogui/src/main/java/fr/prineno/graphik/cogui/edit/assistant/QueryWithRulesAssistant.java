/*
 * An assistant that lets the user pick one query graph, some fact graphs and some rules, applies
 * the rules by forward chaining, and then searches for projections of the query. createSelectPanel
 * builds the selection form once and keeps the query combo box and both selectors in step with the
 * project tree through tree model listeners. doTheWork checks the choices, saves the editions and
 * validates the query. It then hands the work to runWithCogitant or runWithCogui, depending on
 * Preferences. Each engine either handles every fact alone or handles their sum, reports each
 * projection through displayProjections, and loads all projections into the shared viewer.
 * currentTask is set by doTheWork and cleared by terminateTheWork, and Solver5 progress callbacks
 * reach the task only in between.
 */
package fr.prineno.graphik.cogui.edit.assistant;

import bsh.Interpreter;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.CoguiConstants;
import fr.prineno.graphik.cogcore.core.model.DefaultProjection;
import fr.prineno.graphik.cogcore.core.model.Projection;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.solver.IRuleApplyer;
import fr.prineno.graphik.cogcore.core.solver.SolverCogitant;
import fr.prineno.graphik.cogcore.core.solver.internal.Solver5;
import fr.prineno.graphik.cogui.edit.dialog.GraphSelectorPanel;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.ProjectionViewer;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.project.ProjectModel;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.NumericTextField;
import fr.prineno.graphik.cogui.edit.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.ScriptContext;
import fr.prineno.graphik.cogui.edit.util.TreeListCellRenderer;
import fr.prineno.graphik.cogui.edit.util.TreeListModel;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;
import fr.prineno.graphik.cogui.edit.util.Worker;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

/**
 * The class registers itself as a progress listener on every Solver5 it builds in runWithCogui, so
 * solver progress moves the task's progress bar.
 */
public class QueryWithRulesAssistant implements IAssistant2, Solver5.ProgressListener{
	public static final ImageIcon ASSISTANT_ICON= IconFactory.getImageIcon("query_with_rules.png");
	public final static String ASSISTANT_NAME = "Query facts with rules...";
	public final static String ASSISTANT_SHORT_DESCRIPTION = "Apply rules on a set of facts and query it";
	public final static String ASSISTANT_LONG_DESCRIPTION = "This assistant uses forward chaining rule application for querying facts";

	protected ICoguiProject pEnv;
	/**
	 * Caches the built form; createSelectPanel returns it on later calls, so the project-model
	 * listeners are added only once.
	 */
	private JPanel panel_select = null;
	private GraphSelectorPanel graphSelector = null;
    private GraphSelectorPanel ruleSelector = null;
	private JComboBox comboBox;
	private JCheckBox checkBox;
	private JCheckBox limitCheckBox;
	private JCheckBox scriptCheckBox;
	private NumericTextField limitTextField;
	/**
	 * Mirrors scriptCheckBox; runWithCogui reads it to decide whether rules get a BeanShell
	 * interpreter or null.
	 */
	private boolean scripted=false;

	/** edition pour afficher les projections */
	protected ProjectionViewer edition;

	/**
	 * The viewer is an anonymous ProjectionViewer whose getName returns the assistant name instead
	 * of the viewer's own.
	 */
	public QueryWithRulesAssistant(ICoguiProject pEnv){
		this.pEnv = pEnv;
		edition= new ProjectionViewer(pEnv){
		public String getName(){
			return ASSISTANT_NAME;
		}
		};
	}
	
	public String getName() {
		return ASSISTANT_NAME;
	}
	
	public ImageIcon getIcon(){
		return ASSISTANT_ICON;
	}
	
	public String getShortDescription() {
		return ASSISTANT_SHORT_DESCRIPTION;
	}
	public String getLongDescription(){
		return ASSISTANT_LONG_DESCRIPTION;
	}
	
	/**
	 * Layout: the north grid holds the query chooser and the options, and the centre grid puts the
	 * fact selector and the rule selector side by side.
	 */
	public JPanel createSelectPanel() {
		if (panel_select != null)
			return panel_select;
		FlowLayout fl = new FlowLayout(FlowLayout.LEFT);
		fl.setHgap(0);
		fl.setVgap(0);
		JPanel extra_panel = new JPanel(fl);
		JPanel panel = new JPanel(new BorderLayout(2, 2));

		JPanel p=new JPanel(new GridLayout(0, 2));
		JPanel p2=new JPanel(new GridLayout(0, 2));
		JPanel pQuery=new JPanel(new VerticalFlowLayout());
{
		VerticalFlowLayout vfl= new VerticalFlowLayout();
		vfl.setVgap(1);
		JPanel p3=new JPanel(vfl);
		checkBox = new JCheckBox("Check here to query each fact separately");
		checkBox.setSelected(false);
		
		// The combo box lists the project's query tree as a flat list. The overridden
		// setSelectedItem ignores any node whose user object is not a CgObject, so the previous
		// selection stays.
		comboBox=new JComboBox(
			new TreeListModel(
			new DefaultTreeModel(pEnv.getProjectModel().getQueryRoot())))
		{
				public void setSelectedItem(Object o) {
				ProjectModel.ProjectNode node= (ProjectModel.ProjectNode)o;
				if (node.getUserObject() instanceof CgObject)
					super.setSelectedItem(o);
				}
		};
		pEnv.getProjectModel().addTreeModelListener(new TreeModelListener(){
	
				/**
				 * update the query list when the project model changes
				 */
				private void refreshQueries(){
						// Rebuilds the model on every tree change and then restores the old
						// selection. The restore goes through the override above, so a node whose
						// user object is no longer a CgObject is not reselected.
						Object s=comboBox.getSelectedItem();
						comboBox.setModel(
						new TreeListModel(
								new DefaultTreeModel(
										pEnv.getProjectModel().getQueryRoot()
								))
						);
						if (s!=null)
							comboBox.setSelectedItem(s);
				}

				public void treeNodesChanged(TreeModelEvent e) {
					refreshQueries();
				}

				public void treeNodesInserted(TreeModelEvent e) {
					refreshQueries();
				}

				public void treeNodesRemoved(TreeModelEvent e) {
					refreshQueries();
				}

				public void treeStructureChanged(TreeModelEvent e) {
					refreshQueries();
				}
		});
		comboBox.setRenderer(
				new TreeListCellRenderer(pEnv.getProjectModel(),new DefaultTreeCellRenderer()));
		// The rule selector browses the rule root, and its listener below reloads that root on any
		// insert, removal or change in the project model.
		this.ruleSelector=new GraphSelectorPanel(pEnv, pEnv.getProjectModel().getRuleRoot(),  "Select rules to apply", "Selected rules",IconFactory.getRuleIcon(false));
		pEnv.getProjectModel().addTreeModelListener(new TreeModelListener(){

			/**
			 * update rule selector when the project model changes
			 */
			private void refreshRules(){
				ruleSelector.updateTree(pEnv.getProjectModel().getRuleRoot());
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
		}
		);
		// The fact selector works the same way over the fact root; getGraphList on it supplies the
		// facts that doTheWork runs.
		this.graphSelector=new GraphSelectorPanel(pEnv, pEnv.getProjectModel().getFactRoot(),  "Select facts", "Selected facts",IconFactory.getFactIcon(false),false);
		pEnv.getProjectModel().addTreeModelListener(new TreeModelListener(){

				/**
				 * update graphselector when the project model changes
				 */
				private void refreshGraphs(){
					graphSelector.updateTree(pEnv.getProjectModel().getFactRoot());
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
			}
		);
		limitTextField= new NumericTextField(5,false,false);
		limitCheckBox= new JCheckBox("limit level when apply rules");
		// The level field is enabled only while the limit box is ticked; doTheWork reads the field
		// only in that case.
		limitCheckBox.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() ==ItemEvent.SELECTED){
					limitTextField.setEnabled(true);
				}
				else
					limitTextField.setEnabled(false);
			}
		});	
		extra_panel.add(limitCheckBox);	
		extra_panel.add(limitTextField);
		scriptCheckBox= new JCheckBox("execute associated scripts");
		scriptCheckBox.addItemListener(new ItemListener(){

			public void itemStateChanged(ItemEvent e) {
				scripted= (e.getStateChange() ==ItemEvent.SELECTED);
			}
		});
		// Syncs the box with the scripted field after the listener is attached; with the initial
		// false no change event fires.
		scriptCheckBox.setSelected(scripted);
		pQuery.add(new JLabel("Select a query"));
		pQuery.add(comboBox);
		
		p.add(pQuery);
		p3.add(scriptCheckBox);
		p3.add(extra_panel);
		p3.add(checkBox);
		p.add(p3);

}
		panel.add(p,BorderLayout.NORTH);
		p2.add(graphSelector);
		p2.add(ruleSelector);
		panel.add(p2,BorderLayout.CENTER);
		panel_select = panel;
		return panel_select;
	}

	/**
	 * Going back clears the projections shown in the viewer and always allows the navigation.
	 */
	public boolean back() {
		if (edition != null) {
			edition.clear();
		}
		return true;
	}

	public JGraphEdition getEdition() {
		return edition;
	}

	/**
	 * Fait la somme des graphes selectionnes (copie normalisee s'il n'y en a qu'un).
	 * @param graphs selectionnes par l'utilisateur
	 * @param graphName nom du graphe somme (non utilise)
	 * @return le graphe somme
	 */
	protected CGraph sumGraphs(ArrayList<CGraph> graphs, String graphName) {
		// With several graphs the first one seeds the sum and each next one is folded in with
		// sum(g, true), so facts A, B, C become sum(sum(A, B), C). With exactly one graph, a clone
		// is normalized instead. An empty list returns null, which doTheWork prevents by rejecting
		// empty fact selections.
		CGraph sumGraph = null;
		if (graphs.size() != 1) {
			for (CGraph g : graphs) {
				if (sumGraph == null)
					sumGraph = g;
				else {
					Solver5 solver5 = new Solver5(pEnv
							.getVocabulary(), sumGraph);
					sumGraph = solver5.sum(g, true);
				}
			}
		} else {
			sumGraph = (CGraph) graphs.get(0).clone();
			Solver5 solver5 = new Solver5(pEnv.getVocabulary(), sumGraph);
			solver5.normalize(sumGraph);
		}
		return sumGraph;
	}
	
	/**
	 * Repeats rule application until apply returns false. The interrupt flag is checked (and
	 * cleared) between rounds, and the InterruptedException makes doTheWork return false.
	 */
	protected void saturateWithCogitant(IRuleApplyer ruleApplyer) throws Exception {
		// loop to saturate
		while (true) {
			// apply rules
			if (!ruleApplyer.apply()) {
				return;
			}
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
		}
	}
	
	/**
	 * Reconnects the shared cogitant environment on each run, reapplies the current temp-file
	 * preference, and commits the vocabulary and the query before any fact graph. The per-fact and
	 * sum branches both build a rule applier for the graph, saturate it, and project the query
	 * into the applier's resulting graph.
	 */
	protected boolean runWithCogitant(CGraph query, ArrayList<CGraph> graphs, ArrayList<Rule> rules, int limit_level) throws Exception{
		ArrayList<Projection> all_results = new ArrayList<Projection>();
		cogitantEnv.disconnect();
		cogitantEnv.connect();
		cogitantEnv.setUseTempFile(Preferences.useTempFileWithCogitant());
		cogitantEnv.commitVocabulary(pEnv.getVocabulary());
		cogitantEnv.commitGraph(query);
		if (checkBox.isSelected()) { // query each fact separately
			for (CGraph graph : graphs) {
				currentTask.message("searching query " + query.getName()
						+ " in graph " + graph.getName() + " with "
						+ rules.size() + " rule(s) (solver cogitant)");
				cogitantEnv.commitGraph(graph);
				IRuleApplyer ruleApplyer = cogitantEnv.getRuleApplyer(pEnv
						.getVocabulary(), graph, "modified_graph", rules, limit_level);

				saturateWithCogitant(ruleApplyer);
				ArrayList<Projection> results = cogitantEnv.getProjections(query,
						ruleApplyer.getGraph());

				// Progress is set to 0 or 100 per graph, so in per-fact mode the bar shows the
				// last graph's outcome until doTheWork sets the final value.
				if (results.size() == 0) {
					currentTask.message("no projection found");
					currentTask.setProgress(0);
				} else {
					currentTask.message(results.size() + " projection(s) found");
					currentTask.setProgress(100);
				}

				// display results
				all_results.addAll(results);

			
			// Each graph's projections are reported against the applier's saturated graph, while
			// all_results gathers them for the viewer.
			displayProjections(results, ruleApplyer.getGraph());
			}
		} else { // sum up all facts
			currentTask.message("searching query " + query.getName()
					+ " in sum graph with " + rules.size()
					+ " rule(s) (cogitant solver)");
			// In sum mode a single combined graph is committed and saturated.
			CGraph sumGraph = sumGraphs(graphs,
					"modified_graph");
			cogitantEnv.commitGraph(sumGraph);
			IRuleApplyer ruleApplyer = cogitantEnv.getRuleApplyer(pEnv
					.getVocabulary(), sumGraph, "modified_graph", rules,limit_level);
	        saturateWithCogitant(ruleApplyer);
			ArrayList<Projection> results = cogitantEnv.getProjections(query,
					ruleApplyer.getGraph());

			
			if (results.size() == 0) {
				currentTask.message("no projection found");
				currentTask.setProgress(0);
			} else {
				currentTask.message(results.size() + " projection(s) found");
				currentTask.setProgress(100);
			}

			// display results
			all_results.addAll(results);
			displayProjections(results, ruleApplyer.getGraph());
		}
		// The viewer is cleared and then loaded with the projections of every graph; the result is
		// true when at least one projection was found.
		this.edition.clear();
		this.edition.setProjections(all_results);
		return all_results.size() > 0;
	}

	/**
	 * Same flow as runWithCogitant but with in-process Solver5 instances. When scripted is false
	 * the interpreter stays null, and null is what getRuleApplyer receives.
	 */
	protected boolean runWithCogui(CGraph query, ArrayList<CGraph> graphs, ArrayList<Rule> rules, int limit_level) throws Exception{
		Interpreter interpreter=null;
		if (this.scripted){
			ScriptContext scriptContext= null;
			interpreter= new Interpreter();
			// The script sees the project as "project" and its knowledge base as "kb".
			interpreter.set("project",pEnv);
			interpreter.set("kb",pEnv.getKnowledgeBase());
			scriptContext= new ScriptContext(pEnv,interpreter);
		}

		ArrayList<Projection> all_results = new ArrayList<Projection>();

		if (checkBox.isSelected()) { // query each fact separately
			for (CGraph graph : graphs) {
				currentTask.message("searching query " + query.getName()
						+ " in graph " + graph.getName() + " with "
						+ rules.size() + " rule(s) (cogui solver)");
				// Rules run on a renamed clone of each fact, so fact "F1" is saturated as
				// "graphFromF1" and the projections are reported against that clone.
				CGraph graphToApplyRules = (CGraph) graph.clone();
				graphToApplyRules.setName("graphFrom" + graph.getName());
				Solver5 solver5 = new Solver5(pEnv
						.getVocabulary(), graphToApplyRules);
				solver5.addProgressListener(this);
				IRuleApplyer ruleApplyer = solver5.getRuleApplyer(rules,limit_level, interpreter);
				// Applies rules until apply returns false. With limit_level -1 no level limit is
				// passed, matching the "until saturation" message.
				while (ruleApplyer.apply()) {
				}
				ArrayList<Projection> results = solver5.getProjections(query);

				if (results.size() == 0) {
					currentTask.message("no projection found");
					currentTask.setProgress(0);
				} else {
					currentTask.message(results.size() + " projection(s) found");
					currentTask.setProgress(100);
				}

				// display results
				all_results.addAll(results);

				displayProjections(results, graphToApplyRules);
			}

		} else { // sum up all facts
			{
				currentTask.message("searching query " + query.getName()
						+ " in sum graph with " + rules.size()
						+ " rule(s) (cogui solver)");
				CGraph sumGraph = sumGraphs(graphs,
						"modified_graph");

				// apply rules
				Solver5 solver5 = new Solver5(pEnv.getVocabulary(), sumGraph);
				solver5.addProgressListener(this);
				IRuleApplyer ruleApplyer = solver5.getRuleApplyer(rules,limit_level,interpreter);
				while (ruleApplyer.apply()) {
				}
				ArrayList<Projection> results = solver5.getProjections(query);

				if (results.size() == 0) {
					currentTask.message("no projection found");
					currentTask.setProgress(0);
				} else {
					currentTask.message(results.size() + " projection(s) found");
					currentTask.setProgress(100);
				}

				// display results
				all_results.addAll(results);
				displayProjections(results, sumGraph);
			}

		}
		this.edition.clear();
		this.edition.setProjections(all_results);
		return all_results.size() > 0;
	}
	
	/**
	 * For each projection, collects the ids of the target vertices into an insertion-ordered set,
	 * which drops repeated ids. It then posts a result message highlighting them, such as
	 * "projection 2/3 into F1.", with a "Show projection" action that brings the shared viewer
	 * forward. Each result is cast to DefaultProjection.
	 */
	protected void displayProjections(ArrayList<Projection> results, CGraph graph) {
		for (int j = 0; j < results.size(); j++) {
						final DefaultProjection proj = (DefaultProjection) results.get(j);
						ArrayList<Action> actions = new ArrayList<Action>();
						Set<String> concerned = new LinkedHashSet<String>();

						for (CgObject cog : proj.getTargetVertices()) {
							concerned.add(cog.getId());
						}

						actions.add(new AbstractAction("Show projection") {

							public void actionPerformed(ActionEvent ev) {
								pEnv
										.getEditionHandler()
										.selectEdition(edition);
							}
						});

						this.pEnv.getViewHandler().getResultView().addMessage(graph,
								concerned,
								CoguiConstants.COGUI_PROJ,
								"projection " + (j + 1) + "/" + results.size()
										+ " into " + graph.getName() + ".",
								actions);
					}

	}

	/**
	 * Always allows moving forward; the work itself happens in doTheWork.
	 */
	public boolean next() {
		return true;
	}
	
	public boolean uniquePanel(){
		return false;
	}

	/**
	 * Set by doTheWork before either run method, read by both run methods and by progress, and
	 * reset by terminateTheWork.
	 */
	private Worker.Task currentTask=null;
	/**
	 * One cogitant environment per assistant, built with the preference at construction time;
	 * runWithCogitant reconnects it and resets the temp-file option on every run.
	 */
	private SolverCogitant cogitantEnv = new SolverCogitant(Preferences.useTempFileWithCogitant());
	/**
	 * Checks run in order: a query chosen, at least one fact (an empty rule list is accepted), old
	 * messages cleared, editions saved, the query non-empty, and the query passing the project
	 * control. Each failure shows a dialog and returns false before any solver work.
	 */
	public boolean doTheWork(Worker.Task task) {
		// getSelectedObjects yields an empty array when nothing is selected, which the length test
		// catches.
		Object []q=this.comboBox.getSelectedObjects();
		if (q.length==0){
			JOptionPane.showMessageDialog(pEnv.getFrame(),
					"select a query",
					"no query",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		ProjectModel.ProjectNode pn=(ProjectModel.ProjectNode)q[0];
		final CGraph query = (CGraph)pn.getUserObject();
		final ArrayList<CGraph> graphs = graphSelector.getGraphList();
		if (graphs.size() == 0) {
			JOptionPane.showMessageDialog(pEnv.getFrame(),
					"select one or more facts",
					"no graph", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The selector's list is reinterpreted as rules through a raw cast; element types are not
		// checked here.
		@SuppressWarnings("unchecked")
		ArrayList<Rule> rules = (ArrayList<Rule>) (ArrayList) ruleSelector.getGraphList();

		// efface les messages precedents
		this.pEnv.getViewHandler().getResultView().clearMessages();

		// The editions are saved before the query is inspected; a failure is only printed and the
		// run goes on.
		try {
			pEnv.saveEditions();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (query.getVertexCount() == 0) {
			// affiche l'erreur
			JOptionPane
					.showMessageDialog(
							pEnv.getFrame(),
							"The query is empty.\n"
									+ "Query must be specified before searching projection.",
							"empty graph",
							JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// effectue un controle d'exploitabilite sur la requete
		if (!pEnv
				.control(query)) {

			// affiche l'erreur
			JOptionPane.showMessageDialog(
					pEnv.getFrame(),
					"The query contains errors.\n"
							+ "Correct before applying",
					"query control", JOptionPane.ERROR_MESSAGE);

			// After the dialog, the project's error display is opened so the user can see what the
			// control rejected.
			pEnv.showErrors();

			return false;
		}

		currentTask=task;
		task.setProgress(0);
		if (checkBox.isSelected()) { // query each fact separately
			task.message("Ready to query " + graphs.size()
					+ " graph(s) separately with " + rules.size() + " rule(s)");
		} else { // sum up all facts
			task.message("Ready to query a sum of " + graphs.size()
					+ " graph(s) with " + rules.size() + " rule(s)");
		}

		try {
			boolean success=false;
			// -1 means no level limit. With the box ticked and 3 entered, the value 3 is passed to
			// the rule appliers and the task shows "rules are applied until level 3".
			int limit_level=-1;
			if (limitCheckBox.isSelected()){
				limit_level = limitTextField.getIntValue();
				
				task.message("rules are applied until level "+limit_level);
			}
			else
				task.message("rules are applied until saturation");

			// The engine is chosen from the preferences on every run, so changing the preference
			// takes effect on the next run.
			if (Preferences.useCogitant())
				success= this.runWithCogitant(query, graphs,rules,limit_level);
			else
				success= this.runWithCogui(query, graphs,rules,limit_level);

			// The final progress overrides the per-graph values: 100 when any projection was
			// found, otherwise 0.
			task.setProgress(success ? 100:0);

			return success;
		} catch (InterruptedException ie) {
			return false;
		} catch (Throwable e) {
			task.message(e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Clearing the task makes later solver progress callbacks no-ops.
	 */
	public boolean terminateTheWork(Worker.Task task) {
		currentTask=null;
		return true;
	}

	/**
	 * Receives progress from each Solver5 built in runWithCogui and forwards it only while a task
	 * is active.
	 */
	public void progress(Solver5 solver,double progress) {
		if (this.currentTask!=null){
			this.currentTask.setProgress(progress);
		}
	}
	
	/**
	 * Returns false from the doBackground query.
	 */
	public boolean doBackground(){
		return false;
	}

}
