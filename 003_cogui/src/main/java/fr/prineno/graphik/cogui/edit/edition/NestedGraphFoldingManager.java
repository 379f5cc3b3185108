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
		Object cell = graph.getFirstCellForLocation(e.getX(), e.getY());
		if (!(cell instanceof CoguiGraphCell) || !((CoguiGraphCell) cell).getDisplayedVertex().isNestedGraph())
			return;
		CellView view = graph.getGraphLayoutCache().getMapping(cell, false);
		if (view == null)
			return;
		Rectangle2D bounds = view.getBounds();
		double x = e.getX() / graph.getScale();
		double y = e.getY() / graph.getScale();
		if (x > bounds.getX() + CORNER || y > bounds.getY() + CORNER)
			return;
		// A collapsed group has no child views left.
		if (view.isLeaf())
			graph.getGraphLayoutCache().expand(new Object[] { cell });
		else
			graph.getGraphLayoutCache().collapse(new Object[] { cell });
		e.consume();
	}
}
