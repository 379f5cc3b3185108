/*
 * Base for actions that work on a graph editor, holding the project and an optional edition fixed
 * at construction.
 */
package fr.prineno.graphik.cogui.edit.action;

import fr.prineno.graphik.cogui.edit.edition.Edition;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

/**
 * Editor related Action
 * 
 * 
 * @see JGraphEdition
 * 
 */

public abstract class EditorAction extends CoguiAction {

	private JGraphEdition attached_ed = null;

	protected ICoguiProject pEnv;

	public EditorAction(ICoguiProject project) {
		this(project, null);
	}

	public EditorAction(ICoguiProject project, JGraphEdition attached_ed) {
		pEnv = project;
		this.attached_ed = attached_ed;
	}

	protected JGraphEdition getAttachedEdition() {
		return this.attached_ed;
	}

	protected JGraphEdition getEdition() {
		if (attached_ed != null)
			return this.attached_ed;
		// With no attached edition, the focused edition is looked up on every call, so the result
		// follows focus changes; a focused edition of another kind yields null, which callers must
		// check.
		Edition ed = pEnv.getViewHandler().getFocusedEdition();
		return ed instanceof JGraphEdition ? (JGraphEdition) ed : null;
	}

}
