package fr.prineno.graphik.cogui.edit.view;

/**
 * A view that shows one edition; its id is the id of the edited object.
 */
public interface EditionCoguiView extends CoguiView {
	String getId();
}
