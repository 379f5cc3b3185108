/*
 * Runs a projection search of one selected query graph over a chosen set of fact graphs and
 * publishes the results. createSelectPanel builds the two selector trees, and doTheWork later
 * reads them; any failed check shows a dialog and returns false before solving starts. The query
 * is cloned and normalized, then matched against each fact graph either with the in-process
 * Solver5 or with the Cogitant solver, depending on Preferences. Every projection becomes a
 * result-view message whose action opens the shared ProjectionViewer, which receives all
 * projections at the end. While a task is active, solver progress callbacks are forwarded to it.
 */
package fr.prineno.graphik.cogui.edit.assistant;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.CoguiConstants;
import fr.prineno.graphik.cogcore.core.model.DefaultProjection;
import fr.prineno.graphik.cogcore.core.model.Projection;
import fr.prineno.graphik.cogcore.core.solver.SolverCogitant;
import fr.prineno.graphik.cogcore.core.solver.internal.Solver5;
import fr.prineno.graphik.cogui.edit.dialog.GraphSelectorPanel;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.ProjectionViewer;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.Worker;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Also listens to Solver5 progress so the internal solver can report into the current Worker task;
 * see progress below.
 */
public class SimpleQueryAssistant implements IAssistant2, Solver5.ProgressListener {
	
	public static final ImageIcon ASSISTANT_ICON = IconFactory.getImageIcon("start_request.gif");
	
	public static final String ASSISTANT_NAME = "Query facts...";
	
	public static final String ASSISTANT_SHORT_DESCRIPTION = "Query a selected set of facts";
	
	public static final String ASSISTANT_LONG_DESCRIPTION = "See the projection of the query on the facts";
	
	protected ProjectionViewer edition;

	protected ICoguiProject pEnv;
	
	/**
	 * Task being worked on, set in doTheWork and cleared in terminateTheWork; progress callbacks
	 * are dropped while it is null.
	 */
	private Worker.Task current_task = null;
	
	private JPanel panel_select = null;
	
	/**
	 * Total projections over all fact graphs of the last run; reset to 0 before each solving pass
	 * and used for the return value.
	 */
	private int nb_proj = 0;
	
	private GraphSelectorPanel graphSelector = null;
	private GraphSelectorPanel querySelector = null;
	
	/**
	 * One Cogitant session kept for the assistant's lifetime; doTheWork reconnects it and
	 * reapplies the temp-file preference on each run, so a later change of that preference is
	 * picked up.
	 */
	private SolverCogitant cogitantEnv = new SolverCogitant(Preferences.useTempFileWithCogitant());
	
	public SimpleQueryAssistant(ICoguiProject pEnv) {
		this.pEnv = pEnv;
		// Viewer named like the assistant; it is reused across runs and cleared before each new
		// result set is loaded.
		edition = new ProjectionViewer(pEnv) {
		  public String getName() {return ASSISTANT_NAME;}
		};
	}
	
	public String getName() {return ASSISTANT_NAME;}
	
	public ImageIcon getIcon() {return ASSISTANT_ICON;}
	
	public String getShortDescription() {return ASSISTANT_SHORT_DESCRIPTION;}
	
	public String getLongDescription() {return ASSISTANT_LONG_DESCRIPTION;}
	
	public JGraphEdition getEdition() {return edition;}
	
  /**
   * Needs createSelectPanel to have run, since that creates querySelector. The tree path is
   * resolved now, but the tree refresh and the selection happen later on the Swing event thread; a
   * null graph or one with no path in the tree is ignored.
   */
  public void selectQuery(CGraph selectedQuery) {
    if(selectedQuery != null) {
      final TreePath tpath = querySelector.getTreePath(selectedQuery);
      if(tpath != null) {
        SwingUtilities.invokeLater(new Runnable() {

          public void run() {
            querySelector.updateTree(pEnv.getProjectModel().getQueryRoot());
            querySelector.getSelectionModel().setSelectionPath(tpath);
          }});
      }
    }
  }
	
	/**
	 * Built once and cached, so repeated calls return the same selectors. Each selector gets its
	 * own project-model listener that rebuilds its tree from the query or fact root on any change,
	 * keeping the choices in step with the project.
	 */
	public JPanel createSelectPanel() {
		if (panel_select != null)
			return panel_select;
		JPanel panel = new JPanel(new BorderLayout(2, 2));
		
		JPanel selectorPanel = new JPanel(new GridLayout(0, 2));
		
		querySelector = new GraphSelectorPanel(pEnv, pEnv.getProjectModel().getQueryRoot(),
                                           "Select query", "Selected query", IconFactory.getQueryIcon(false), true);
		pEnv.getProjectModel().addTreeModelListener(new TreeModelListener() {
		  private void refreshQueries() {
		      querySelector.updateTree(pEnv.getProjectModel().getQueryRoot());
		  }
      public void treeNodesChanged(TreeModelEvent e) {refreshQueries();}
      public void treeNodesInserted(TreeModelEvent e) {refreshQueries();}
      public void treeNodesRemoved(TreeModelEvent e) {refreshQueries();}
      public void treeStructureChanged(TreeModelEvent e) {refreshQueries();}
		});
		selectorPanel.add(querySelector);
		
		graphSelector = new GraphSelectorPanel(pEnv, pEnv.getProjectModel().getFactRoot(),
                                           "Select facts to query", "Selected facts", IconFactory.getFactIcon(false));
		pEnv.getProjectModel().addTreeModelListener(new TreeModelListener() {
      private void refreshGraphs() {
        graphSelector.updateTree(pEnv.getProjectModel().getFactRoot());
      }

      public void treeNodesChanged(TreeModelEvent e) {refreshGraphs();}
      public void treeNodesInserted(TreeModelEvent e) {refreshGraphs();}
      public void treeNodesRemoved(TreeModelEvent e) {refreshGraphs();}
      public void treeStructureChanged(TreeModelEvent e) {refreshGraphs();}
    });
		selectorPanel.add(graphSelector);
		
     panel.add(selectorPanel, BorderLayout.CENTER);
		panel_select = panel;
		return panel_select;
	}
	
	/**
	 * Going back discards the projections shown in the viewer; moving in either direction is
	 * always allowed.
	 */
	public boolean back() {
		if (edition != null)
			edition.clear();
		return true;
	}
	
	public boolean next() {
		return true;
	}
	
	public boolean uniquePanel() {return false;}
	/**
	 * Fact selection is checked before the result and error views are cleared; the query must then
	 * be unique, non-empty and pass project control. Returns true only when at least one
	 * projection is found; any Throwable during solving is shown in a dialog and yields false.
	 */
	public boolean doTheWork(Worker.Task task) {
		ArrayList<CGraph> graphs = graphSelector.getGraphList();
		if (graphs.size() == 0) {
			JOptionPane.showMessageDialog(pEnv.getFrame(), "select facts for querying", "no graph", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		ArrayList<CGraph> queries = querySelector.getGraphList();
		
		pEnv.getViewHandler().getResultView().clearMessages();
		pEnv.getViewHandler().getErrorView().clearMessages();
		// Exactly one query must be selected; zero or several are rejected.
		if (queries.size() != 1) {
			JOptionPane.showMessageDialog(pEnv.getFrame(), "select a query before searching projection.",
					"query", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// A failure to save open editions is only printed; the query still runs.
		try {pEnv.saveEditions();} catch(Exception e) {e.printStackTrace();}
		
		CGraph query_graph = queries.get(0);
		if ((query_graph == null)||(query_graph.getVertexCount() == 0)) {
			JOptionPane.showMessageDialog(pEnv.getFrame(), "the query graph is empty.\nQuery must be specified before searching projection.",
					"query", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (! pEnv.control(query_graph)) {
			JOptionPane.showMessageDialog(pEnv.getFrame(), "the query graph contains errors.\nCorrect before querying",
					"query", JOptionPane.ERROR_MESSAGE);
			pEnv.showErrors();
			return false;
		}
		// From here on, progress events from Solver5 reach this task.
		current_task = task;
		task.setProgress(0.0);
		task.message("Ready to query "+graphs.size()+" graph(s)");
		
		// Normalization is applied to a clone, and the clone is what gets searched, not the
		// selected graph.
		CGraph query_graph2 = (CGraph)query_graph.clone();
		Solver5 solver = new Solver5(pEnv.getVocabulary(), query_graph2);
		solver.normalize(query_graph2);
		
		nb_proj = 0;
		try {
			// The Cogitant session is restarted with a fresh connection and given the vocabulary
			// and the normalized query once, before the loop; each fact graph is committed inside
			// the loop.
			if (Preferences.useCogitant()) {
				cogitantEnv.disconnect();
				cogitantEnv.connect();
				cogitantEnv.setUseTempFile(Preferences.useTempFileWithCogitant());
				cogitantEnv.commitVocabulary(pEnv.getVocabulary());
				cogitantEnv.commitGraph(query_graph2);
			}
			ArrayList<Projection> results;
      ArrayList<Projection> all_results = new ArrayList<Projection>();
			for (CGraph graph: graphs) {
				
				// Per fact graph, either a new Solver5 over that graph or, when cog4j is off, the
				// Cogitant session is used. Progress is set to 100 when the graph yields
				// projections and to 0 when it yields none, so it reflects only the latest graph.
				if (Preferences.useCog4j()) {
					task.message("searching query "+query_graph2.getName()+" in graph "+graph.getName()+" with cogui");
					Solver5 solver5 = new Solver5(pEnv.getVocabulary(), graph);
					solver5.addProgressListener(this);
					results = solver5.getProjections(query_graph2);
					if (results.size() == 0) {
						task.setProgress(0.0);
						task.message("no projection found");
					} else {
						task.setProgress(100.0);
						task.message(results.size()+" projection(s) found");
					}
				} else {
					task.message("searching query "+query_graph2.getName()+" in graph "+graph.getName()+" with cogitant");
					cogitantEnv.commitGraph(graph);
					results = cogitantEnv.getProjections(query_graph2, graph);
					if (results.size() == 0) {
						task.setProgress(0.0);
						task.message("no projection found");
					} else {
						task.setProgress(100.0);
						task.message(results.size()+" projection(s) found");
					}
				}
				nb_proj += results.size();
        all_results.addAll(results);
        
        // Each projection becomes one message carrying the ids of its target vertices; for example
        // 3 projections into graph G give messages "projection 1/3 into G." through "projection
        // 3/3 into G.".
        for(int j=0; j<results.size(); j++) {
          DefaultProjection proj = (DefaultProjection)results.get(j);
          ArrayList<Action> actions = new ArrayList<Action>();
          Set<String> concerned = new LinkedHashSet<String>();
          for(CgObject cog : proj.getTargetVertices()) concerned.add(cog.getId());
          
          // The action only switches to the shared viewer; it does not single out this projection.
          actions.add(new AbstractAction("Show projection") {
            public void actionPerformed(ActionEvent ev) {pEnv.getEditionHandler().selectEdition(edition);}
          });
          pEnv.getViewHandler().getResultView().addMessage(graph,  concerned, CoguiConstants.COGUI_PROJ,
              "projection "+(j+1)+"/"+results.size()+" into "+graph.getName()+".", actions);
        }
			}
        
        // The viewer is loaded once with projections from all graphs, after the loop; if solving
        // throws midway, it keeps its previous content.
        edition.clear();
        edition.setProjections(all_results);
		} catch(Throwable t) {
			JOptionPane.showMessageDialog(pEnv.getFrame(), t.getMessage(), "unable to query", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Example: two graphs with 3 and 0 projections give nb_proj 3, so the result view regains
		// focus and true is returned; with 0 and 0 the method returns false.
		if (nb_proj != 0) {
			pEnv.getViewHandler().getResultView().restoreFocus();
		}
		if (nb_proj > 0) return true;
		else return false;
	}
	
	/**
	 * Ends progress forwarding for the finished task.
	 */
	public boolean terminateTheWork(Worker.Task task) {
		current_task = null;
		return true;
	}
	
	/**
	 * Called by Solver5 while it searches; the value is passed to the task unchanged.
	 */
	public void progress(Solver5 solver, double progress) {
		if (current_task != null)
			current_task.setProgress(progress);
	}
	public boolean doBackground() {return false;}
}
