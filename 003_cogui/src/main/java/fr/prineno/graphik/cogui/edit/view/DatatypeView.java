package fr.prineno.graphik.cogui.edit.view;

/**
 * Marks the Datatype view.
 */
public interface DatatypeView extends CoguiView {
}
