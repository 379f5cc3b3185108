/*
 * Governs edges between concept vertices and relation vertices in the graph editor.
 * acceptConnection allows a link only between a ConceptVertex and a RelationVertex, in either
 * order, and createConnection builds the DisplayedCREdge for it. Dragging and dropping of these
 * edges is refused, and updates are limited to DisplayedCREdge instances.
 */
package fr.prineno.graphik.cogui.edit.edition.factory;

import fr.prineno.graphik.cogui.edit.edition.CGConnectionHandler;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedCREdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.RelationVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

/** 
 * Factory handler class
 *  - specifies allowed creation/edition actions on DisplayedCREdge objects.
 */

public class ConceptRelationConnection extends CGConnectionHandler {

    protected ICoguiProject projectEnv;

    public ConceptRelationConnection(ICoguiProject pm)
	{
		projectEnv= pm;
	}

    public boolean acceptDragAction()
	{ return false; }

    public boolean acceptDropAction()
    { return false; }

    public boolean canDrop(DisplayedObject cog)
    { return false; }

    public DisplayedEdge drop(DisplayedObject cog)
    { return null; }

    public void delete(DisplayedEdge cnx)
    {	 }

    public boolean acceptConnection(DisplayedVertex cog1, DisplayedVertex cog2)
	{
        // The order of the two ends does not matter: (concept, relation) and (relation, concept)
        // both pass. Two concepts, two relations, or a vertex linked to itself are rejected. The
        // test cog1!=cog2 compares references.
        return (cog1!=cog2 && 
                       ((cog1 instanceof ConceptVertex && 
                         cog2 instanceof RelationVertex)||
                        (cog2 instanceof ConceptVertex && 
                         cog1 instanceof RelationVertex)));
	}

    public DisplayedEdge createConnection(DisplayedVertex cog1, DisplayedVertex cog2) { 
	// The endpoints are passed in the order received, so the concept may be either end; the third
	// argument is always -1 here.
	return new DisplayedCREdge(cog1,cog2,-1);
	}

    /**
     * Returns the edge unchanged.
     */
    public DisplayedEdge updated(DisplayedEdge cog)
	{ return cog; }

    /**
     * Only DisplayedCREdge instances are routed to this handler's updated.
     */
    public boolean canUpdate(DisplayedEdge cog)
    { return (cog instanceof DisplayedCREdge); }
}
