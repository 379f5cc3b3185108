package fr.prineno.graphik.cogui.edit.view;

/**
 * Marks the Individual view.
 */
public interface IndividualView extends CoguiView {
}
