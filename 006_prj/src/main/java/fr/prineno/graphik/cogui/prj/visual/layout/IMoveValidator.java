package fr.prineno.graphik.cogui.prj.visual.layout;

/**
 * Tells a scene layout whether a node may be moved by the given offset: the scene counterpart of
 * edit.jgraph.action.arrangement.IMoveValidator, whose nodes are JGraph cells.
 */
public interface IMoveValidator {

	/**
	 * dx and dy are offsets from the node's current position, not target coordinates.
	 */
	boolean canMove(Object node, double dx, double dy);
}
