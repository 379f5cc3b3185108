/*
 * Handles frontier edges, which link a concept in the conclusion to one outside it. Drag, drop and
 * deletion are disabled. The handler only checks pairs in acceptConnection, builds FrontierEdge
 * objects in createConnection, and claims updates of existing FrontierEdge instances.
 */
package fr.prineno.graphik.cogui.edit.edition.factory;

import fr.prineno.graphik.cogui.edit.edition.CGConnectionHandler;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.FrontierEdge;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

/**
 * Manage Edge representing frontiers in an hypothesis
 */
public class FrontierConnection extends CGConnectionHandler {

    protected ICoguiProject projectEnv;

    public FrontierConnection(ICoguiProject pm) {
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

    /**
     * a frontier edge links two distinct concepts when exactly one of them
     * belongs to the conclusion
     */
    @Override
    public boolean acceptConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
        // A hypothesis concept paired with a conclusion concept gives false != true and is
        // accepted. Two conclusion concepts are refused, and a vertex is never linked to itself.
        if ((cog1 != cog2) &&
                (cog1 instanceof ConceptVertex) &&
                (cog2 instanceof ConceptVertex) &&
                (cog1.isConclusion() != cog2.isConclusion()))
            return true;
        return false;
    }

    @Override
    public DisplayedEdge createConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
        // Builds the edge without re-checking the conclusion rule, which is applied only in
        // acceptConnection.
        return new FrontierEdge(cog1, cog2);
    }

    @Override
    public DisplayedEdge updated(DisplayedEdge cnx) {
        return cnx;
    }

    @Override
    public boolean canUpdate(DisplayedEdge cnx) {
        return (cnx instanceof FrontierEdge);
    }
}
