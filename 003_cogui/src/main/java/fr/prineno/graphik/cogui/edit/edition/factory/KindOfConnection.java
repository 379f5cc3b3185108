/*
 * Handles kind-of edges between two vertices of the same class. Drag, drop and deletion are
 * disabled. acceptConnection decides whether a pair may be linked and consults the vocabulary only
 * for relation types; createConnection then builds the KindOfEdge without further checks.
 */
package fr.prineno.graphik.cogui.edit.edition.factory;

import fr.prineno.graphik.cogui.edit.edition.CGConnectionHandler;
import fr.prineno.graphik.cogui.edit.edition.gobject.BanVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.KindOfEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.RelationTypeVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

import java.util.List;

/**
 * Manage KindOf edges
 */
public class KindOfConnection extends CGConnectionHandler {

    protected ICoguiProject projectEnv;

    public KindOfConnection(ICoguiProject pm) {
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
     * an edge exists between two distinct, non-banned objects of the same
     * class; relation types must also have signatures of the same size
     */
    @Override
    public boolean acceptConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
        // getClass() demands the exact same runtime class, so a ConceptTypeVertex is never linked
        // to a RelationTypeVertex. Self-links and any BanVertex end are refused before any lookup.
        if ((cog1 == cog2) || (cog1 instanceof BanVertex) || (cog2 instanceof BanVertex) ||
                (cog1.getClass() != cog2.getClass()))
            return false;

        if (cog1 instanceof RelationTypeVertex && cog2 instanceof RelationTypeVertex) {
            List<String[]> sign1 = projectEnv.getVocabulary().getConjunctiveSignature(cog1.getId());
            List<String[]> sign2 = projectEnv.getVocabulary().getConjunctiveSignature(cog2.getId());
            // Signatures are compared only by size: lists of 2 and 2 entries are accepted whatever
            // the entries hold, while 2 and 3 are refused.
            if (sign1.size() == sign2.size())
                return true;
            else
                return false;
        }

        // Any other same-class pair, such as two concept types, is accepted without consulting the
        // vocabulary.
        return true;
    }

    @Override
    public DisplayedEdge createConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
        return new KindOfEdge(cog1, cog2);
    }

    @Override
    public DisplayedEdge updated(DisplayedEdge cnx) {
        return cnx;
    }

    @Override
    public boolean canUpdate(DisplayedEdge cnx) {
        return (cnx instanceof KindOfEdge);
    }
}
