package fr.prineno.graphik.cogui.edit.arrangement;

import fr.prineno.graphik.cogui.edit.edition.CoguiGraphCell;

/** Interface de controle du déplacement des sommets. */
public interface IMoveValidator 
{
    /** Tells the view that the vertex provided by the bounds can be moved or not.
     * View may veto move if provided coordinates are invalid.
     */
    boolean canMove(CoguiGraphCell dv, double dx, double dy);
}
