package fr.prineno.graphik.cogui.edit.arrangement;

import java.awt.Point;

import javax.swing.SwingConstants;

import com.jgraph.layout.JGraphFacade;
import com.jgraph.layout.hierarchical.JGraphHierarchicalLayout;

/**
 * Layered (Sugiyama) layout: edges point from one layer to the next, with as few crossings as
 * JGraph's hierarchical layout finds. Vertical layers run top to bottom, horizontal ones left to
 * right.
 */
public class SugiyamaLayoutAlgorithm extends JGraphLayoutAlgorithm {

	protected boolean vertical = true;

	/**
	 * Horizontal (x) and vertical (y) space between cells, inside a layer or between layers
	 * depending on the orientation.
	 */
	protected Point spacing = new Point(250, 150);

	public void setVertical(boolean vertical) {
		this.vertical = vertical;
	}

	public void setSpacing(Point spacing) {
		this.spacing = spacing;
	}

	@Override
	public void run(JGraphFacade facade) {
		JGraphHierarchicalLayout layout = new JGraphHierarchicalLayout();
		layout.setOrientation(vertical ? SwingConstants.NORTH : SwingConstants.WEST);
		layout.setIntraCellSpacing(vertical ? spacing.x : spacing.y);
		layout.setInterRankCellSpacing(vertical ? spacing.y : spacing.x);
		layout.run(facade);
	}
}
