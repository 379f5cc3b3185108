/*
 * Handles coreference edges between concept vertices. Drag, drop and delete are disabled or do
 * nothing, so the only active path is acceptConnection deciding whether two vertices may be linked
 * and createConnection building the CorefEdge.
 */
package fr.prineno.graphik.cogui.edit.edition.factory;

import fr.prineno.graphik.cogui.edit.edition.CGConnectionHandler;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.CorefEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

public class CorefConnection extends CGConnectionHandler {

    protected ICoguiProject projectEnv;

    public CorefConnection(ICoguiProject pm) {
        projectEnv = pm;
    }

    @Override
    public boolean acceptDragAction() {
        return false;
    }

    @Override
    public boolean acceptDropAction() {
        return false;
    }

    @Override
    public boolean canDrop(DisplayedObject cog) {
        return false;
    }

    public DisplayedEdge drop(DisplayedObject cog) {
        return null;
    }

    @Override
    public void delete(DisplayedEdge cog) {
    }

    @Override
    public boolean acceptConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
        // Uses identity comparison, so the two vertices must be distinct objects. A null on either
        // side fails the instanceof test and is refused.
        if ((cog1 != cog2) && (cog1 instanceof ConceptVertex) && (cog2 instanceof ConceptVertex)) {
            return true;
        }
        return false;
    }

    @Override
    public DisplayedEdge createConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
        // Does no check here; the pair is validated only by acceptConnection.
        return new CorefEdge(cog1, cog2);
    }

    @Override
    public DisplayedEdge updated(DisplayedEdge cnx) {
        return cnx;
    }

    @Override
    public boolean canUpdate(DisplayedEdge cnx) {
        return (cnx instanceof CorefEdge);
    }
}
