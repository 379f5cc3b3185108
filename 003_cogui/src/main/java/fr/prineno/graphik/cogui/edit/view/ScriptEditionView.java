package fr.prineno.graphik.cogui.edit.view;

/**
 * Marks the view of a Script edition.
 */
public interface ScriptEditionView extends EditionCoguiView {
}
