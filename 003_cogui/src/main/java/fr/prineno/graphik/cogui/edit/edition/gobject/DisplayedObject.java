package fr.prineno.graphik.cogui.edit.edition.gobject;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.action.CoguiAction;
import fr.prineno.graphik.cogui.edit.action.edit.HideAction;
import fr.prineno.graphik.cogui.edit.action.edit.PinAction;
import fr.prineno.graphik.cogui.edit.action.edit.ShowAction;

import java.awt.Point;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Anything a graph edition displays: a vertex or an edge. It gives its label, can be pinned, and
 * fills the popup menu opened on it.
 *
 * @see DisplayedVertex
 * @see DisplayedEdge
 */
public abstract class DisplayedObject implements Cloneable {

    /**
     * Pinned objects keep their place during arrangements.
     */
    protected boolean pinned = false;

    /**
     * The label shown for this object in the given project.
     */
    public abstract String displayText(ICoguiProject prj);

    /**
     * True for an object holding a graph of its own, which the edition collapses and expands.
     */
    public boolean isNestedGraph() {
	return false;
    }

    public void pin(boolean pinned) {
	this.pinned = pinned;
    }

    public boolean pinned() {
	return pinned;
    }

    /**
     * Adds the actions on this object to its popup menu: pin, hide and show its neighbours.
     * Subclasses add their own actions first (individual, signature, type, nesting, hierarchy) and
     * then call this one. Each action's state is taken before the menu shows.
     */
    public void createActions(ICoguiProject prj, JGraphEdition edition, JPopupMenu menu, Point where) {
	menu.addSeparator();
	add(menu, new PinAction(prj, edition));
	add(menu, new HideAction(prj));
	add(menu, new ShowAction(prj));
    }

    /**
     * Adds an action to a popup menu with its current state.
     */
    protected static void add(JPopupMenu menu, CoguiAction action) {
	action.updateState();
	// A right click selects the clicked cell only after its popup is built: take the state again then.
	SwingUtilities.invokeLater(action::updateState);
	menu.add(action);
    }

    /**
     * A shallow copy; subclasses copy what they must not share.
     */
    @Override
    public Object clone() {
	try {
	    return super.clone();
	} catch (CloneNotSupportedException e) {
	    return null;
	}
    }
}
