/*
 * Base for vertices that stand for a vocabulary type, identified by a type string that also serves
 * as the vertex id; updateId replaces it in place, and no popup actions are added.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.gobject;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;

import java.awt.Point;

import javax.swing.JPopupMenu;

public abstract class TypeVertex extends DisplayedVertex {
	protected String type;

	public TypeVertex(String type) {
		this.type = type;
	}

	public String getId() {
		return type;
	}

	public void updateId(String newId) {
		this.type = newId;
	}

	public void createActions(ICoguiProject prj, JGraphEdition edition, JPopupMenu menu, Point pt) {
	}
}
