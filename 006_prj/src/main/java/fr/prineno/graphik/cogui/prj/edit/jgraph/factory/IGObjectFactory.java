/*
 * Contract between the graph editor and a vertex factory. It covers how new vertices are created
 * and labelled for the insert tool, whether they may be grouped, dragged, dropped or nested, and
 * how in-place edits are applied. The accept methods say whether a kind of action is offered at
 * all. The can methods test one vertex or selection and pair with drop, group and updated.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.factory;

import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;

import java.awt.Image;
import java.util.ArrayList;

// #####################################################################################
// ######################### CONVENTION D'INTERFACE !!!!
// ##############################
// #####################################################################################
public interface IGObjectFactory {
	// --- Préparation de nouveaux objets ---
	public abstract String getInsertString();

	public abstract Image getInsertIcon();

	public abstract DisplayedVertex createGObject();

	public abstract boolean canUpdate(DisplayedVertex cog);

	public abstract DisplayedVertex updated(DisplayedVertex cog);

	// --- Groupement / Drag / drop ---
	public abstract boolean acceptGroupingAction();

	public abstract boolean acceptDragAction();

	public abstract boolean acceptDropAction();

	public abstract boolean canDrop(DisplayedVertex cog);

	public abstract boolean canContain(DisplayedVertex parent, DisplayedObject child);

	public abstract DisplayedVertex drop(DisplayedVertex cog);

	public abstract boolean canGroup(ArrayList<DisplayedObject> grouped_objects);

	public abstract DisplayedVertex group(ArrayList<DisplayedObject> grouped_objects);

	// --- Ajout direct d'object ---
	public abstract boolean acceptEditInPlace(DisplayedVertex cog, Object newValue);

	/**
	 * Returns the value to display. ConceptFactory returns the vertex's rebuilt text, while the
	 * default returns the proposed value unchanged.
	 */
	public abstract Object editInPlace(DisplayedVertex cog, Object newValue);

	public abstract boolean acceptInsertAction();

	/**
	 * Tests a neighbouring vertex for the insert tool; ConceptFactory accepts only relation
	 * vertices here.
	 */
	public abstract boolean acceptInsertionWith(DisplayedVertex neighbor);
}// IGObjectFactory
