/*
 * Governs specialisation links drawn between two vertices of exactly the same kind.
 * acceptConnection compares their runtime classes. createConnection wraps an accepted pair in a
 * KindOfEdge, which is the only edge kind canUpdate admits. Drag and drop are refused and delete
 * does nothing.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.factory;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CGConnectionHandler;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.KindOfEdge;

/**
 * Gère les connexions de spécialisation entre concepts et entre typrel
 * 
 */
public class KindOfConnection extends CGConnectionHandler {
	protected ICoguiProject projectEnv;

	public KindOfConnection(ICoguiProject pm) {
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

	@SuppressWarnings("deprecation")
	public DisplayedEdge drop(DisplayedObject cog) {
		return null;
	}// drop

	/**
	 * Deleting a specialisation edge needs no extra work here.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void delete(DisplayedEdge cog) {
	}// delete
	// - - - - - - - - - - - - - - - - - - - CONNECTION / KIND_OF - - - - - - - - -
	// - - - - - - - - - -

	@Override
	public boolean acceptConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
		// ssi les deux sommets reliés sont distincts et de même nature
		if (cog1 != cog2 && cog1.getClass() == cog2.getClass()) {
			// getClass matches exact classes, so a vertex and an instance of one of its subclasses
			// are refused even where instanceof would match. Both vertices must be non-null: a
			// null cog1 with a non-null cog2 throws NullPointerException.
			return true;
		}
		return false;
	}// acceptConnection

	@Override
	public DisplayedEdge createConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
		// Makes no check of its own; the same-class rule is enforced only in acceptConnection.
		return new KindOfEdge(cog1, cog2);
	}// createConnection

	@Override
	public DisplayedEdge updated(DisplayedEdge cnx) {
		return cnx;
	}// updated()

	@Override
	public boolean canUpdate(DisplayedEdge cnx) {
		// Only KindOfEdge instances qualify for update.
		return cnx instanceof KindOfEdge;
	}// canUpdate(cnx)
}
