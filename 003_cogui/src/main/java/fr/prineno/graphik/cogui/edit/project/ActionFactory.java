package fr.prineno.graphik.cogui.edit.project;

import java.awt.Point;

import javax.swing.JMenu;

/**
 * Creates the actions of the user interface shared by the views and editors.
 */
public interface ActionFactory {
	void createSharedActions(ICoguiProject pEnv);

	void updateActionState();

	JMenu createMenuEdition(ICoguiProject pEnv, Point pt);
}
