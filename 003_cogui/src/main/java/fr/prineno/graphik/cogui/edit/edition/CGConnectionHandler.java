package fr.prineno.graphik.cogui.edit.edition;

import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;

/**
 * Handles one connection type of a CGraph editor.
 * The default implementation accepts nothing.
 */
public class CGConnectionHandler {
	/**
	 * Accept that a connection of this type is dragged
	 * @return false if the connection should not be dragged,
	 * return true otherwise
	 */
	public boolean acceptDragAction() {
		return false;
	}
	
	/**
	 * Accept that another connection drops on this concept
	 * @return false if the connection should not drop on this object
	 * return true otherwise
	 */
	public boolean acceptDropAction() {
		return false;
	}
	
	/**
	 * Return true if the object can be dropped
	 * @param cog object to drop
	 * @return true if the DisplayedObject can be dropped;
	 *         return false otherwise
	 */
	public boolean canDrop(DisplayedObject cog) {
		return false;
	}
	
	/**
	 * The default accepts no drop and returns no edge.
	 */
	public DisplayedEdge drop(DisplayedEdge cog) {
		return null;
	}
	
	public void delete(DisplayedEdge cog) {
	}
	
	
	
	/**
	 * Accept connection to The source of this connection
	 * @return false if the connection should not be added to this object
	 */
	public boolean acceptConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
		return false;
	}
	
	/**
	 * The default creates nothing; subclasses that accept connections return the new edge.
	 */
	public DisplayedEdge createConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
		return null;
	}
	
	public boolean canUpdate(DisplayedEdge cnx) {
		return false;
	}

	/**
	 * The default keeps the edge as given.
	 */
	public DisplayedEdge updated(DisplayedEdge cog) {
		return cog;
	}
}
