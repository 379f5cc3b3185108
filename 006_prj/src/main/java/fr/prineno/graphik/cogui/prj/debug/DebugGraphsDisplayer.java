/*
 * Turns graph-check findings into entries of the error list, each carrying an action that opens
 * the offending graph and highlights the concerned objects in red.
 */
package fr.prineno.graphik.cogui.prj.debug;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.DefaultRule;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.Edition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.util.Preferences;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class DebugGraphsDisplayer extends ErrorDisplayer {

	/**
	 * Same as the full overload, but with no edges to highlight.
	 */
	public static void message(ICoguiProject pEnv, final ErrorMessage.MSG_TYPE type, final CGraph graph,
			final Set<String> concerned_objs, String message, ArrayList<Action> other_actions) {
		message(pEnv, type, graph, concerned_objs, null, message, other_actions);
	}

	public static void message(final ICoguiProject pEnv, final ErrorMessage.MSG_TYPE type, final CGraph graph,
			final Set<String> concerned_objs, Set<IEdge> concerned_edges, String message,
			ArrayList<Action> other_actions) {
		// Actions are ordered with show-editor first, then the caller's repair actions, then
		// clear-list last. The repairs flag is true only when the caller gave at least one action.
		ArrayList<Action> actions = new ArrayList<Action>();
		actions.add(createActionShowEditor(pEnv, graph, concerned_objs, concerned_edges));

		if (other_actions != null)
			actions.addAll(other_actions);
		actions.add(createActionClearList());

		final boolean repairs = other_actions != null && !other_actions.isEmpty();
		// For nature N, set S and name G, the source label reads "[N]: S/G".
		final String type_graph = "[" + graph.getNature() + "]: " + graph.getSet() + "/" + graph.getName();
		message(pEnv, type, type_graph, message, repairs, actions);
	}

	public static Action createActionShowEditor(ICoguiProject pEnv, final CGraph graph, final Set<String> concerned,
			final Set<IEdge> edges) {
		return new AbstractAction("Show it on graph") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// With a null graph the action does nothing.
				if (graph != null) {
					Edition edition = null;
					// DefaultRule is tested before the general Rule case, so such graphs open
					// through editGraph rather than editRule.
					if ((Object) graph instanceof DefaultRule) {
						edition = pEnv.editGraph(graph);
						if (edition != null)
							pEnv.selectGraphEdition(graph);
					} else {
						if (graph instanceof Rule) {
							edition = pEnv.editRule((Rule) graph);
							if (edition != null)
								pEnv.selectGraphEdition(graph);
						} else {
							// A graph with more vertices than the preferred limit opens through
							// editGraph(graph, true, concerned) and is not selected. Smaller
							// graphs open through editGraph(graph) and are selected.
							if (graph.getVertexCount() > Preferences.getPreferredWholeGraphEditionLimit()) {
								edition = pEnv.editGraph(graph, true, concerned);
							} else {
								edition = pEnv.editGraph(graph);
								if (edition != null)
									pEnv.selectGraphEdition(graph);
							}
						}
					}
					// The highlight call casts the returned edition to JGraphEdition.
					if (edition != null)
						((JGraphEdition) edition).highlight(concerned, edges, Color.RED);
				}
			}
		};
	}
}
