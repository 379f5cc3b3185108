package fr.prineno.graphik.cogui.edit.view;

import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;

/**
 * The Debug view, told of each change of the focused edition.
 */
public interface DebugView extends CoguiView {
	void editorChanged(JGraphEdition edition, boolean selection, boolean move);
}
