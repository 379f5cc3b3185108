package fr.prineno.graphik.cogui.prj.edit.jgraph.gobject;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.ClassificationEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.CoguiAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.EditWholeGraphAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.ExpandAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.HideAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.PinAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.RedoAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.ShowAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.ShowChildrenAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.ShowIndividualsInTableAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.ShowParentsAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.ShowTypesInTreeAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.UndoAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.ZoomInAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.ZoomOutAction;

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
     * Adds the editor actions on this object to its popup menu: undo and redo, zoom, pin, hide and
     * show neighbours, the hierarchy moves of a classification, and the vocabulary views. Each
     * action's state is taken before the menu shows.
     */
    public void createActions(ICoguiProject prj, JGraphEdition edition, JPopupMenu menu, Point where) {
	menu.addSeparator();
	add(menu, new UndoAction(prj, edition));
	add(menu, new RedoAction(prj, edition));
	menu.addSeparator();
	add(menu, new ZoomInAction(prj, edition));
	add(menu, new ZoomOutAction(prj, edition));
	menu.addSeparator();
	add(menu, new PinAction(prj, edition));
	add(menu, new HideAction(prj));
	add(menu, new ShowAction(prj));
	if (isNestedGraph())
	    add(menu, new ExpandAction(prj));
	if (edition instanceof CGraphEdition && ((CGraphEdition) edition).isReduced())
	    add(menu, new EditWholeGraphAction(prj, (CGraphEdition) edition, (CGraph) edition.getEditedObject()));
	if (edition instanceof ClassificationEdition && this instanceof DisplayedVertex) {
	    add(menu, new ShowParentsAction(prj, edition, (DisplayedVertex) this));
	    add(menu, new ShowChildrenAction(prj, edition, (DisplayedVertex) this));
	}
	menu.addSeparator();
	add(menu, new ShowTypesInTreeAction(prj, Vocabulary.CONCEPT_TYPE));
	add(menu, new ShowTypesInTreeAction(prj, Vocabulary.RELATION_TYPE));
	add(menu, new ShowIndividualsInTableAction(prj));
    }

    private static void add(JPopupMenu menu, CoguiAction action) {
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
