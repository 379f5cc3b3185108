package fr.prineno.graphik.cogui.prj.edit.jgraph.action.arrangement;

import fr.prineno.graphik.cogui.prj.edit.jgraph.CoguiGraphCell;

/**
 * An interface to check if a JGraph cell (CoguiGraphCell) can be moved 
 * by the given offset 
 *
 */
public interface IMoveValidator {

	/**
	 * dx and dy are offsets from the cell's current position, not target coordinates.
	 */
	boolean canMove(CoguiGraphCell cell, double dx, double dy);
}
