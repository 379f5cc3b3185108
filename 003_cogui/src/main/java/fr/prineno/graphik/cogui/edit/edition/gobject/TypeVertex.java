/*
 * Base vertex for a type of the vocabulary, identified by its type string: getId returns it and
 * updateId replaces it, so a renamed type keeps the same vertex.
 */
package fr.prineno.graphik.cogui.edit.edition.gobject;

import fr.prineno.graphik.cogui.edit.action.edit.ShowChildrenAction;
import fr.prineno.graphik.cogui.edit.action.edit.ShowParentsAction;
import fr.prineno.graphik.cogui.edit.action.edit.ShowTypeInTreeAction;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;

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
		// The new id is stored as given, with no check.
		this.type = newId;
	}

	/**
	 * In a hierarchy edition: show the supertypes and the subtypes of the type, and show the type
	 * in its tree.
	 */
	public void createActions(ICoguiProject prj, JGraphEdition edition, JPopupMenu menu, Point pt) {
		add(menu, new ShowParentsAction(prj, edition, this));
		add(menu, new ShowChildrenAction(prj, edition, this));
		add(menu, new ShowTypeInTreeAction(prj, edition, this));
		super.createActions(prj, edition, menu, pt);
	}
}
