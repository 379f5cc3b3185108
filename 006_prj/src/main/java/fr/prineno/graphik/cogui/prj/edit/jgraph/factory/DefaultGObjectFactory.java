/*
 * Base factory that refuses every optional editor operation: insertion, grouping, drag, drop,
 * containment and in-place editing. Where a result is expected from a drop or a group, it gives
 * null. Subclasses must supply createGObject and override only the hooks they want to turn on.
 * ConceptFactory, for example, turns on insertion, grouping, drop and in-place edits.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.factory;

import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;

import java.awt.Image;
import java.util.ArrayList;

// #####################################################################################
// ###################### Comportement par défaut : pas de méthodes
// #######################
// #####################################################################################
public abstract class DefaultGObjectFactory implements IGObjectFactory {
	/**
	 * Redeclared abstract so that every concrete factory must say how its vertices are built.
	 */
	@Override
	public abstract DisplayedVertex createGObject();

	// Pas d'insertion de nouveaux objets si pas de méthode redéfinie
	@Override
	public String getInsertString() {
		// Generic label used when a subclass enables insertion without giving its own label.
		return "Insert object";
	}// getInsertString

	@Override
	public Image getInsertIcon() {
		return null;
	}// getInsertIcon

	@Override
	public boolean acceptInsertAction() {
		return false;
	}// acceptInsertAction

	// pas de groupages normalement
	@Override
	public boolean acceptGroupingAction() {
		return false;
	}

	// refuse tout...
	@SuppressWarnings("deprecation")
	@Override
	public boolean acceptDragAction() {
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean acceptDropAction() {
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean canDrop(DisplayedVertex cog) {
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public DisplayedVertex drop(DisplayedVertex cog) {
		return null;
	}

	@Override
	public boolean acceptInsertionWith(DisplayedVertex neighbor) {
		return false;
	}// acceptInsertionWith

	@Override
	public boolean canGroup(ArrayList<DisplayedObject> grouped_objects) {
		return false;
	}

	@Override
	public boolean canContain(DisplayedVertex parent, DisplayedObject child) {
		return false;
	}

	@Override
	public DisplayedVertex group(ArrayList<DisplayedObject> grouped_objects) {
		// Null here means no group vertex was produced.
		return null;
	}

	@Override
	public boolean acceptEditInPlace(DisplayedVertex cog, Object newValue) {
		return false;
	}// acceptEdit

	@Override
	public Object editInPlace(DisplayedVertex cog, Object newValue) {
		// The proposed value is returned as it is, and no vertex is changed.
		return newValue;
	}// editInPlace
}// DefaultGObjectFactory
