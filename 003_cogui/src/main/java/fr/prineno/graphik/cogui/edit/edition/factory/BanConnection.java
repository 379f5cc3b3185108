/*
 * Governs edges between ban vertices and concept type vertices in the graph editor.
 * acceptConnection allows a link only between a BanVertex and a ConceptTypeVertex, in either
 * order, and createConnection then builds the BanEdge. Dragging and dropping of these edges is
 * refused.
 */
package fr.prineno.graphik.cogui.edit.edition.factory;

import fr.prineno.graphik.cogui.edit.edition.CGConnectionHandler;
import fr.prineno.graphik.cogui.edit.edition.gobject.BanEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.BanVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptTypeVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

/** 
 * Factory handler class
 *  - specifies allowed creation/edition actions on BanEdge objects.
 */

public class BanConnection extends CGConnectionHandler {
   

    protected ICoguiProject projectEnv;

    public BanConnection(ICoguiProject pm)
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

    public void delete(DisplayedEdge cog)
    {  }

    public boolean acceptConnection(DisplayedVertex cog1, DisplayedVertex cog2)
	{
        // The order of the two ends does not matter: (ban, concept type) and (concept type, ban)
        // both pass. Two ban vertices, or one vertex linked to itself, are rejected. The test
        // cog1!=cog2 compares references.
        return (cog1!=cog2 && 
                       ((cog1 instanceof BanVertex && 
                         cog2 instanceof ConceptTypeVertex)||
                        (cog2 instanceof BanVertex && 
                         cog1 instanceof ConceptTypeVertex)));
	}
        
    public DisplayedEdge createConnection(DisplayedVertex cog1, DisplayedVertex cog2) { 
	    // The endpoints are passed in the order received, so the ban vertex may be either end of
	    // the edge.
	    return new BanEdge(cog1,cog2);
	}

    /**
     * Returns the edge as it is; canUpdate limits updates to BanEdge instances.
     */
    public DisplayedEdge updated(DisplayedEdge cog)
	{ return cog; }

    public boolean canUpdate(DisplayedEdge cog)
    { return (cog instanceof BanEdge); }
}
