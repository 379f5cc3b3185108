package fr.prineno.graphik.cogui.edit.view;

import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;

/**
 * A view that shows a graph edition.
 */
public interface GraphEditionView extends EditionCoguiView {
	JGraphEdition getEdition();

	CgObject getCurrentEditedObject();
}
