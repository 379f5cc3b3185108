package fr.prineno.graphik.cogui.edit.view;

/**
 * Marks the view of a Module edition.
 */
public interface ModuleEditionView extends EditionCoguiView {
}
