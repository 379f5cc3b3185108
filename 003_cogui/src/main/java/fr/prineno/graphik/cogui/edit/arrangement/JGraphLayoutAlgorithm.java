package fr.prineno.graphik.cogui.edit.arrangement;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jgraph.JGraph;

import com.jgraph.layout.JGraphFacade;

/**
 * A layout computed by a JGraph layout over a facade of the graph, then applied to the graph as
 * one undoable edit.
 */
public abstract class JGraphLayoutAlgorithm {

	/**
	 * Computes the new bounds of the facade's vertices.
	 */
	public abstract void run(JGraphFacade facade);

	/**
	 * Lays out the vertices among cells (edges and ports may be in it too); the other vertices
	 * keep their place, and unconnected vertices are laid out as well. roots, when not null, are
	 * the vertices the layout starts from.
	 */
	@SuppressWarnings("unchecked")
	public static void applyLayout(JGraph graph, JGraphLayoutAlgorithm algorithm, Object[] cells, Object[] roots) {
		JGraphFacade facade = new JGraphFacade(graph, roots, true, false, false, true);
		Set<Object> vertices = new HashSet<>();
		for (Object cell : cells) {
			if (facade.isVertex(cell))
				vertices.add(cell);
		}
		if (vertices.isEmpty())
			return;
		facade.setVerticesFilter(vertices);
		if (roots != null)
			facade.setRoots(Arrays.asList(roots));
		algorithm.run(facade);
		Map nested = facade.createNestedMap(true, true);
		graph.getGraphLayoutCache().edit(nested);
	}
}
