package fr.prineno.graphik.cogui.edit.edition;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;

/**
 * Mouse listener of a graph that folds and unfolds nested graphs: a click in the top left corner
 * of a nested graph's cell (the start of its title) collapses it when it shows its vertices and
 * expands it when it is collapsed.
 */
public class NestedGraphFoldingManager extends MouseAdapter {

	/**
	 * Size of the corner that takes the click, in graph units.
	 */
	private static final int CORNER = 15;

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() != 1 || !SwingUtilities.isLeftMouseButton(e) || !(e.getSource() instanceof JGraph))
			return;
		JGraph graph = (JGraph) e.getSource();
		double x = e.getX() / graph.getScale();
		double y = e.getY() / graph.getScale();
		// The nested graph's cell lies inside its concept's cell, which JGraph finds first at the
		// point, so the nested graphs are looked at one by one.
		for (Object cell : graph.getDescendants(graph.getRoots())) {
			if (!(cell instanceof CoguiGraphCell) || !((CoguiGraphCell) cell).getDisplayedVertex().isNestedGraph())
				continue;
			CellView view = graph.getGraphLayoutCache().getMapping(cell, false);
			if (view == null)
				continue;
			Rectangle2D bounds = view.getBounds();
			if (x < bounds.getX() || y < bounds.getY() || x > bounds.getX() + CORNER || y > bounds.getY() + CORNER)
				continue;
			if (isCollapsed(graph, cell))
				graph.getGraphLayoutCache().expand(new Object[] { cell });
			else
				graph.getGraphLayoutCache().collapse(new Object[] { cell });
			e.consume();
			return;
		}
	}

	/**
	 * A collapsed nested graph shows none of its vertices.
	 */
	static boolean isCollapsed(JGraph graph, Object cell) {
		for (int i = 0; i < graph.getModel().getChildCount(cell); i++) {
			Object child = graph.getModel().getChild(cell, i);
			if (child instanceof CoguiGraphCell && !graph.getGraphLayoutCache().isVisible(child))
				return true;
		}
		return false;
	}
}
