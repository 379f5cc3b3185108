package fr.prineno.graphik.cogui.edit.view;

/**
 * Marks the Console view.
 */
public interface ConsoleView extends CoguiView {
}
