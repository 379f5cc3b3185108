package fr.prineno.graphik.cogui.edit.edition.gobject;

import fr.prineno.graphik.cogui.edit.edition.CoguiGraphCell;

import org.jgraph.graph.VertexView;

/**
 * View of a vertex cell of the editor. Each shape is a subclass with its own renderer, and the
 * vertex classes override getEditor() to edit their object in place.
 */
public abstract class CoguiVertexView extends VertexView {

	public CoguiVertexView(CoguiGraphCell cell) {
		super(cell);
	}
}
