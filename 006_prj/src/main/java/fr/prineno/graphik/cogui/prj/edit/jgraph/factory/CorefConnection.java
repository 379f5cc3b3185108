/*
 * Governs coreference links between two concept vertices in the graph editor. acceptConnection
 * requires two distinct concept vertices. createConnection then wraps the pair in a CorefEdge,
 * which is also the only edge kind canUpdate admits. All drag and drop hooks refuse and delete
 * does nothing, so these links are made only by connecting two vertices.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.factory;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CGConnectionHandler;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.CorefEdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;

// #####################################################################################
// ###################### CREATION D'UNE CONNECTION DE COREFERENCE #######
// ###########################
// #####################################################################################
public class CorefConnection extends CGConnectionHandler {
	protected ICoguiProject projectEnv;

	public CorefConnection(ICoguiProject pm) {
		projectEnv = pm;
	}// ctor

	// --------------------------------------------------------------------------
	// ---------------------- CGConnectionHandler
	// -----------------------
	// --------------------------------------------------------------------------
	// - - - - - - - - - - - - - - - - - - - - - - - - - - DRAG / DROP - - - - - -
	// - - - - - - - - - - - - -
	@SuppressWarnings("deprecation")
	@Override
	public boolean acceptDragAction() {
		return false;
	}// acceptDragAction

	@SuppressWarnings("deprecation")
	@Override
	public boolean acceptDropAction() {
		return false;
	}// acceptDropAction

	@SuppressWarnings("deprecation")
	@Override
	public boolean canDrop(DisplayedObject cog) {
		return false;
	}// canDrop

	/**
	 * Always yields null, in line with canDrop refusing every object.
	 */
	@SuppressWarnings("deprecation")
	public DisplayedEdge drop(DisplayedObject cog) {
		return null;
	}// drop

	/**
	 * Removing a coreference edge needs no extra work here.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void delete(DisplayedEdge cog) {
	}// delete
	// - - - - - - - - - - - - - - - - - - - CONNECTION / RELATION - - - - - - - -
	// - - - - - - - - -

	@Override
	public boolean acceptConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
		// ssi les deux sommets reliés sont des sommets de concept
		return cog1 != cog2 && ((cog1 instanceof ConceptVertex && cog2 instanceof ConceptVertex));
	}// acceptConnection

	@Override
	public DisplayedEdge createConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
		// No kind check is done here. The pair must already have passed acceptConnection, which
		// rejects the same vertex twice and any vertex that is not a concept, null included.
		return new CorefEdge(cog1, cog2);
	}// createConnection

	@Override
	public DisplayedEdge updated(DisplayedEdge cnx) {
		return cnx;
	}// updated()

	@Override
	public boolean canUpdate(DisplayedEdge cnx) {
		// Only CorefEdge instances qualify, so edges of any other kind are never updated through
		// this handler.
		return cnx instanceof CorefEdge;
	}// canUpdate(cnx)
}
