package fr.prineno.graphik.cogui.edit.view;

/**
 * The view holding text (Datalog+ of a graph) to make graphs from.
 */
public interface FactoryView extends CoguiView {
	void setText(String text);
}
