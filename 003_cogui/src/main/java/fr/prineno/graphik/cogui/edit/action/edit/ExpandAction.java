/*
 * Swing action that expands a nested graph in the current editor. updateState enables it only when
 * an edition exists and exactly one selected object is a nested graph. actionPerformed then hands
 * that selected cell to the JGraph layout cache, which expands it.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.edition.CoguiJGraph;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class ExpandAction extends EditorAction {
	protected static final ImageIcon groupIcon = IconFactory.getImageIcon(
			"expand.gif");

	private static final String ACTION_COMMAND_KEY_GROUP = "expand-command";
	private static final String NAME_GROUP = "Expand";
	private static final String SHORT_DESCRIPTION_GROUP = "Expand";
	private static final String LONG_DESCRIPTION_GROUP = "Expand nested graph";
	private static final int MNEMONIC_KEY_GROUP = 120;

	/**
	 * Unlike actions bound to one edition, this one uses the single-argument super constructor, so
	 * getEdition follows whatever edition the project considers current.
	 */
	public ExpandAction(ICoguiProject pEnv) {
		super(pEnv);
		// Set accelerators and text
		putValue(Action.NAME, NAME_GROUP);
		putValue(Action.SMALL_ICON, groupIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_GROUP);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_GROUP);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_GROUP));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_GROUP);
	}

	/**
	 * Update the state of the action.
	 */
	public void updateState() {
		JGraphEdition edition = getEdition();
		boolean avail = edition != null;
		// The && chain short-circuits, so getSelectionCount and getSelectedObject are only called
		// on a non-null edition, and isNestedGraph only runs when exactly one object is selected.
		// With zero or two selected objects the action is disabled.
		setEnabled(
				avail && 
				edition.getSelectionCount() == 1 && 
				edition.getSelectedObject().isNestedGraph());
	}

	/**
	 * The <code>actionPerformed</code> method in this class expands the
	 * currently selected nested graph in the current editor.
	 * 
	 * @param event
	 *            the action event
	 */
	public void actionPerformed(ActionEvent event) {
		JGraphEdition edition = getEdition();
		if (edition == null)
			return;
		// This does not recheck the single nested-graph selection and relies on updateState having
		// disabled the action otherwise. getSelectionCell gives the first selected cell, which is
		// wrapped in a one-element array for expand.
		CoguiJGraph jgraph = (CoguiJGraph) edition.getComponent();
		// expand the currently selected cell
		jgraph.getGraphLayoutCache().expand(new Object[]{jgraph.getSelectionCell()});
	}
}
