package fr.prineno.graphik.cogui.edit.edition;

import org.jgraph.graph.Edge;
import org.jgraph.util.ParallelEdgeRouter;

/**
 * Routing shared by the edges of the editor: an edge alone between two vertices is straight,
 * edges joining the same two vertices (a relation linked twice to one concept) are spread apart,
 * and an edge from a vertex to itself is drawn as a loop.
 */
public class CoguiEdgeRouting extends ParallelEdgeRouter {

	private static final CoguiEdgeRouting instance = new CoguiEdgeRouting();

	public static Edge.Routing instance() {
		return instance;
	}
}
