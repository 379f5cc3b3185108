/*
 * Governs frontier links between a concept on the hypothesis side and a concept on the conclusion
 * side of a graph. acceptConnection requires two distinct concept vertices whose isConclusion
 * flags differ. createConnection then wraps the pair in a FrontierEdge, which is the only edge
 * kind canUpdate admits. Drag and drop are refused and delete does nothing.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.factory;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CGConnectionHandler;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.FrontierEdge;

// #####################################################################################
// ###################### CREATION D'UNE CONNECTION DE FRONTIERE #######
// ###########################
// #####################################################################################
public class FrontierConnection extends CGConnectionHandler {
	protected ICoguiProject projectEnv;

	public FrontierConnection(ICoguiProject pm) {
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
	 * Always yields null, matching canDrop.
	 */
	@SuppressWarnings("deprecation")
	public DisplayedEdge drop(DisplayedObject cog) {
		return null;
	}// drop

	/**
	 * Deleting a frontier edge needs no extra work here.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void delete(DisplayedEdge cog) {
	}// delete
	// - - - - - - - - - - - - - - - - - - - CONNECTION / RELATION - - - - - - - -
	// - - - - - - - - -

	@Override
	public boolean acceptConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
		// ssi les deux sommets reliés sont des sommets de concepts,
		// l'un en hypothèse et l'autre en conclusion
		return cog1 != cog2 && ((cog1 instanceof ConceptVertex) && cog2 instanceof ConceptVertex)
				&& cog1.isConclusion() != cog2.isConclusion();
	}// acceptConnection

	@Override
	public DisplayedEdge createConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
		// Makes no check of its own, so the side rule lives in acceptConnection. A concept with
		// isConclusion true joined to one with false passes; two concepts with the same flag do
		// not.
		return new FrontierEdge(cog1, cog2);
	}// createConnection

	@Override
	public DisplayedEdge updated(DisplayedEdge cnx) {
		return cnx;
	}// updated()

	@Override
	public boolean canUpdate(DisplayedEdge cnx) {
		// Only FrontierEdge instances can be updated.
		return cnx instanceof FrontierEdge;
	}// canUpdate(cnx)
}
