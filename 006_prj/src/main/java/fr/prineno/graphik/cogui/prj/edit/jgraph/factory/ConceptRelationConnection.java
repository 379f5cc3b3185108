/*
 * Governs links drawn between a concept vertex and a relation vertex in the graph editor.
 * acceptConnection admits only a concept paired with a relation, in either order. createConnection
 * then builds a DisplayedCREdge for that pair, and canUpdate admits only that edge kind. Every
 * drag and drop hook refuses and delete does nothing, so these links can only be made by
 * connecting two vertices.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.factory;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CGConnectionHandler;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedCREdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.RelationVertex;

// #####################################################################################
// ###################### CREATION DE CONNEXION PUIS UPDATE AUTORISÉ #
// #####################################
// #####################################################################################
public class ConceptRelationConnection extends CGConnectionHandler {
	protected ICoguiProject projectEnv;

	public ConceptRelationConnection(ICoguiProject pm) {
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
	 * Deleting a concept–relation edge needs no extra work in this handler.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void delete(DisplayedEdge cog) {
	}// delete
	// - - - - - - - - - - - - - - - - - - - CONNECTION / RELATION - - - - - - - -
	// - - - - - - - - -

	@Override
	public boolean acceptConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
		// ssi l'un des sommets est un concept et l'autre une relation
		// Accepts only a concept and a relation, in either order. The same vertex twice, two
		// concepts or two relations are refused.
		return cog1 != cog2 && ((cog1 instanceof ConceptVertex && (cog2 instanceof RelationVertex))
				|| (cog2 instanceof ConceptVertex) && (cog1 instanceof RelationVertex));
	}// acceptConnection

	@Override
	public DisplayedEdge createConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
		// Builds the edge with cog1 as its first end and cog2 as its second. No kind check is made
		// here, so the pair must already have passed acceptConnection.
		return new DisplayedCREdge(cog1, cog2, -1);
	}// createConnection

	@Override
	public DisplayedEdge updated(DisplayedEdge cnx) {
		return cnx;
	}// updated()

	@Override
	public boolean canUpdate(DisplayedEdge cnx) {
		// Only DisplayedCREdge instances can be updated, and updated returns them without change.
		return cnx instanceof DisplayedCREdge;
	}// canUpdate(cnx)
}
