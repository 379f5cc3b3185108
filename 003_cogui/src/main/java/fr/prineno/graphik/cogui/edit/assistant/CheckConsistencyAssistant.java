/*
 * Lets the user select facts plus negative and positive constraints, and checks them when the user
 * presses a button rather than through doTheWork. check validates the selection, saves editions
 * and controls each fact. It then runs a WaitingDialog that may commit everything to the shared
 * cogitantEnv, finds the negative constraint projections and the applicable positive constraint
 * hypotheses for each fact, and writes one error view message per match. Failures inside the work
 * are returned as values and shown in a dialog afterwards. cogitantEnv is shared by check, the
 * dialog's interruption and refresh.
 */
package fr.prineno.graphik.cogui.edit.assistant;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.CoguiConstants;
import fr.prineno.graphik.cogcore.core.model.DefaultProjection;
import fr.prineno.graphik.cogcore.core.model.Projection;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.solver.SolverCogitant;
import fr.prineno.graphik.cogcore.core.solver.internal.Solver5;
import fr.prineno.graphik.cogui.edit.dialog.GraphSelectorPanel;
import fr.prineno.graphik.cogui.edit.dialog.WaitingDialog;
import fr.prineno.graphik.cogui.edit.edition.CGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.Worker;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

public class CheckConsistencyAssistant  implements IAssistant2 {

	
	public static final ImageIcon ASSISTANT_ICON = IconFactory
		.getImageIcon("check.png");

	public static final String ASSISTANT_NAME = "Check consistency...";
	
	public static final String ASSISTANT_SHORT_DESCRIPTION = "Check consistency";
	
	public static final String ASSISTANT_LONG_DESCRIPTION = "Verify constraints on facts";
	
	/** The project environment */
	protected ICoguiProject pEnv;
	/** The selection panel */
	private JPanel panel_select = null;
	/** The selection panel for the base graph */
	private GraphSelectorPanel graphSelector = null;
	/** The selection panel for the positive constraint to apply */
	private GraphSelectorPanel constraintPSelector = null;
	/** The selection panel for the negative constraint to apply */
	private GraphSelectorPanel constraintNSelector = null;
	/**
	 * One solver instance per assistant, created with the temp-file preference at construction;
	 * check and refresh reconnect it on each use.
	 */
	private SolverCogitant cogitantEnv
		= new SolverCogitant(Preferences.useTempFileWithCogitant());
	
	/**
	 * Constructor
	 * @param pEnv the project environment
	 */
	public CheckConsistencyAssistant(ICoguiProject pEnv){
		this.pEnv = pEnv;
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
		// Built once and cached, so the tree listeners are added only on the first call.
		if (panel_select != null) {
			return panel_select;
		}
		JPanel panel = new JPanel(new BorderLayout(2, 2));
		JPanel selectorPanel = new JPanel(new GridLayout(0, 2));
		

		// apply option panel for positive constraints
		this.constraintPSelector = new GraphSelectorPanel(this.pEnv, 
			this.pEnv.getProjectModel().getPConstraintRoot(),
			"Select positive constraints", "Positive constraint", IconFactory.getPConstraintIcon(false));
		// apply option panel for negative constraints
		this.constraintNSelector = new GraphSelectorPanel(this.pEnv, 
			this.pEnv.getProjectModel().getNConstraintRoot(),
			"Select negative constraints", "Negative constraint",
			IconFactory.getNConstraintIcon(false));

		// A single listener reloads both constraint selectors on every model event.
		this.pEnv.getProjectModel().addTreeModelListener(new TreeModelListener() {
			private void refreshConstraints() {
				CheckConsistencyAssistant.this.constraintPSelector
						.updateTree(CheckConsistencyAssistant.this.pEnv.getProjectModel().getPConstraintRoot());
				CheckConsistencyAssistant.this.constraintNSelector
				.updateTree(CheckConsistencyAssistant.this.pEnv.getProjectModel().getNConstraintRoot());
			}
			
			public void treeNodesChanged(TreeModelEvent e) {
				refreshConstraints();
			}

			public void treeNodesInserted(TreeModelEvent e) {
				refreshConstraints();
			}

			public void treeNodesRemoved(TreeModelEvent e) {
				refreshConstraints();
			}

			public void treeStructureChanged(TreeModelEvent e) {
				refreshConstraints();
			}

		});

		this.graphSelector = new GraphSelectorPanel(this.pEnv, 
				this.pEnv.getProjectModel().getFactRoot(), "Select fact", "Selected fact",
				IconFactory.getFactIcon(false));
		this.pEnv.getProjectModel().addTreeModelListener(new TreeModelListener() {
			private void refreshGraphs() {
				CheckConsistencyAssistant.this.graphSelector
						.updateTree(CheckConsistencyAssistant.this.pEnv.getProjectModel().getFactRoot());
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

		selectorPanel.add(this.graphSelector);
		// The negative tab is added first, so it is the one selected when the pane first shows.
		JTabbedPane tbPane = new JTabbedPane();
		tbPane.add("Negative constraints", this.constraintNSelector);
		tbPane.add("Positive constraints", this.constraintPSelector);
		selectorPanel.add(tbPane);
		panel.add(selectorPanel, BorderLayout.NORTH);
		
		//define check button panel
		JButton jbuttonCheck = new JButton("Check consistency");
		jbuttonCheck.setIcon(IconFactory.getImageIcon("check.png"));
		// The button is what triggers a consistency check; doTheWork does nothing here.
		jbuttonCheck.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				CheckConsistencyAssistant.this.check();
			}
		});
		JPanel centerPanel = new JPanel();
		centerPanel.add(jbuttonCheck);
		panel.add(centerPanel, BorderLayout.SOUTH);

		panel_select = panel;
		return panel_select;
	}
	
	@Override
	public boolean back() {
		// back and next both return false.
		return false;
	}

	@Override
	public boolean next() {
		return false;
	}

	
	protected boolean check(){
		//get graphList
		ArrayList<CGraph> graphs = this.graphSelector.getGraphList();
		// At least one fact is needed; check later loops over every selected fact.
		if (graphs.size() < 1) {
			JOptionPane.showMessageDialog(this.pEnv.getFrame(), "select a fact",
					"no graph", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		//get contraint to test
		ArrayList<Rule> pconstraints = (ArrayList<Rule>)(ArrayList)this.constraintPSelector.getGraphList();
		ArrayList<CGraph> nconstraints = this.constraintNSelector.getGraphList();
		//verify validity
		this.pEnv.getViewHandler().getResultView().clearMessages();
		// Any mix is accepted as long as the total is at least one, for example 0 positive and 2
		// negative.
		if (pconstraints.size() + nconstraints.size() < 1) {
			JOptionPane.showMessageDialog(this.pEnv.getFrame(),
					"select constraints to apply.", "constraints",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// A failed save is only printed, and the check goes on.
		try{
			this.pEnv.saveEditions();
		}catch (Exception e) {
			e.printStackTrace();
		}

		// The first fact that fails control aborts the whole check and opens the project's error
		// display.
		for(CGraph graph: graphs){
			if(!this.pEnv.control(graph)){
				JOptionPane.showMessageDialog(this.pEnv.getFrame(),
				"the graph contains errors.\nCorrect before checking", "constraint", JOptionPane.ERROR_MESSAGE);
				this.pEnv.showErrors();
				return false;			
			}
		}
		//commit to cogitant if needed and make projection
		WaitingDialog waitDlg = new WaitingDialog(this.pEnv,
			"Commit task to cogitant", true) {
		@Override
		protected void interruption() {
			CheckConsistencyAssistant.this.cogitantEnv.projectionStop();
		}

		@Override
		protected Object doWork() throws Exception {
			try {
				// Commits happen only under the Cogitant preference: reconnect, then vocabulary,
				// facts, positive constraints as rules and negative constraints as graphs.
				if(Preferences.useCogitant()){
					CheckConsistencyAssistant.this.cogitantEnv.disconnect();
					CheckConsistencyAssistant.this.cogitantEnv.connect();
					CheckConsistencyAssistant.this.cogitantEnv.setUseTempFile(Preferences.useTempFileWithCogitant());			
					CheckConsistencyAssistant.this.cogitantEnv.commitVocabulary(pEnv.getVocabulary());
					for(CGraph graph: graphs){
						CheckConsistencyAssistant.this.cogitantEnv.commitGraph(graph);
					}
					for(Rule constraint: pconstraints){
						CheckConsistencyAssistant.this.cogitantEnv.commitRule(constraint);
					}
					for(CGraph constraint: nconstraints){
						CheckConsistencyAssistant.this.cogitantEnv.commitGraph(constraint);
					}
				}
				ArrayList<Projection> results;
				ArrayList<Projection> all_results = new ArrayList<Projection>();
				int nb_proj = 0;
				//sollicit the error view for printings
				CheckConsistencyAssistant.this.pEnv.getViewHandler().getErrorView().clearMessages();
				//check constraints
				for(CGraph constraint: nconstraints){
					for(CGraph graph: graphs){
						// With the Cog4j preference, a new Solver5 is built for each fact and
						// constraint pair; otherwise projections are asked of cogitantEnv, working
						// on what was committed above.
						if(Preferences.useCog4j()){
							results = (new Solver5(pEnv.getVocabulary(),graph)).getProjections(constraint);
						}else{
							results = CheckConsistencyAssistant.this.cogitantEnv.getProjections(constraint, graph);
						}
						nb_proj += results.size();
						all_results.addAll(results);
						// One message per projection, numbered from 1 within this pair: three
						// projections give 1/3, 2/3 and 3/3.
						for(int j = 0; j < results.size(); j++){
							DefaultProjection proj = (DefaultProjection)results.get(j);
							// Messages are added with an empty action list.
							ArrayList<Action> actions = new ArrayList<Action>();
							// Keeps each target vertex id once, in projection order.
							Set<String> concerned = new LinkedHashSet<String>();
							for(CgObject obj: proj.getTargetVertices()){
								concerned.add(obj.getId());
							}
							CheckConsistencyAssistant.this.pEnv.getViewHandler().getErrorView().addMessage(
								graph, //focused graph
								concerned, //minimal  objects
								CoguiConstants.COGUI_ERROR,
								"negative constraint " + constraint.getName() + " "
								+ (j + 1)+ "/" + results.size()
								+ " into " + graph.getName() + ".",
								actions);
						}
					}
				}
				// Positive constraints are always tested with Solver5, whatever the preferences,
				// and only the applicable entry of the hypothesis projections is used; each one
				// found is reported as an error.
				for(Rule constraint: pconstraints){
					for(CGraph graph: graphs){
						//test appliccability but do not apply rule
						Solver5 solver5 = new Solver5(pEnv.getVocabulary(),graph);
						results = solver5.getHypothesisProjections(constraint).get("applicable");
						nb_proj += results.size();
						all_results.addAll(results);
						for(int j = 0; j < results.size(); j++){
							DefaultProjection proj = (DefaultProjection)results.get(j);
							ArrayList<Action> actions = new ArrayList<Action>();
							Set<String> concerned = new LinkedHashSet<String>();
							for(CgObject obj: proj.getTargetVertices()){
								concerned.add(obj.getId());
							}
							CheckConsistencyAssistant.this.pEnv.getViewHandler().getErrorView().addMessage(
								graph, //focused graph
								concerned, //minimal  objects
								CoguiConstants.COGUI_ERROR,
								"positive constraint " + constraint.getName() + " "
								+ (j + 1)+ "/" + results.size()
								+ " into " + graph.getName() + ".",
								actions);
						}
					}
				}
				// An empty string marks success; any Throwable is returned instead of thrown, so
				// it becomes the dialog's result.
				return "";
			} catch(Throwable e) {
				return e;
			}
		}
		
		};
		Object o;
		// An exception thrown by show itself is captured in the same variable as a returned one.
		try{
		o = waitDlg.show("cogitant");
		}catch (Throwable t) {
			o = t;
		}
		// Only Exception results open a dialog; the success string produces none.
		if (o instanceof Exception) {
			String msg = (o + "");
			// A class name ending in ExceptionInterrupted is treated as a user cancel and replaced
			// by a plain message.
			if(o.getClass().getName().endsWith("ExceptionInterrupted")){
				msg = "interrupted by user.";
			}
			JOptionPane.showMessageDialog(this.pEnv.getFrame(), msg,
					"unable to load assistant", JOptionPane.ERROR_MESSAGE);
		}
		// Focus goes back to the error view in every outcome.
		this.pEnv.getViewHandler().getErrorView().restoreFocus();

		// check returns false on every path; its findings are reported through the error view.
		return false;
	}

	
	/**
	 * Saves editions, reconnects, then commits the vocabulary, all project graphs and then the
	 * rule set; any exception goes to the caller.
	 */
	protected void refresh() throws Exception {
		this.pEnv.saveEditions();
		this.cogitantEnv.disconnect();
		this.cogitantEnv.connect();
		this.cogitantEnv.setUseTempFile(Preferences.useTempFileWithCogitant());		
		
		this.cogitantEnv.commitVocabulary(this.pEnv.getVocabulary());
		//TODO safety: verify validity of graphs, i.e. nor contradictory graphs in the set
		this.cogitantEnv.commitGraphSet(this.pEnv.getGraphSet());
		this.cogitantEnv.commitGraphSet(this.pEnv.getRuleSet());
	}

	@Override
	public JGraphEdition getEdition() {
		// A new edition over a fresh placeholder graph, named after the assistant, is built on
		// each call rather than cached.
		return new CGraphEdition(this.pEnv, this.pEnv.getGraphSet(), new CGraph("_", ASSISTANT_NAME, null));
	}


	@Override
	public boolean uniquePanel() {
		return true;
	}

	@Override
	public boolean doTheWork(Worker.Task task) {
		return false;
	}

	@Override
	public boolean terminateTheWork(Worker.Task task) {
		return false;
	}

	@Override
	public boolean doBackground() {
		return false;
	}

}
