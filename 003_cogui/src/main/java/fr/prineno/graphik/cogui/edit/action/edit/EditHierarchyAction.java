/*
 * Wraps a project call that opens a type hierarchy's graph editor, optionally followed by a second
 * call that shows one type on it. Which of the two forms was built sets the menu text.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogui.edit.action.project.ProjectAction;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Opens the graph editor of a type hierarchy (1 concept types, 2 relation types, 3 nesting types)
 * and, when a type is given, shows that type on the graph.
 */
public class EditHierarchyAction extends ProjectAction {

	private static final String ACTION_COMMAND_KEY_EDIT = "edit-hierarchy-command";
	private static final String[] NAMES = { "Edit concept types: graph view", "Edit relation types: graph view",
			"Edit nesting types: graph view" };

	protected int type;

	protected String typeId;

	public EditHierarchyAction(ICoguiProject pEnv, int type) {
		this(pEnv, type, null);
	}

	public EditHierarchyAction(ICoguiProject pEnv, int type, String typeId) {
		super(pEnv);
		this.type = type;
		this.typeId = typeId;
		// Type 2 picks NAMES[1]. Values outside 1 to 3 get a generic name instead of an
		// out-of-range index.
		String name = (type >= 1 && type <= 3) ? NAMES[type - 1] : "Edit hierarchy";
		putValue(Action.NAME, typeId == null ? name : "Show on hierarchy graph");
		putValue(Action.SHORT_DESCRIPTION, name);
		putValue(Action.LONG_DESCRIPTION, "Edit the type hierarchy as a graph");
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_EDIT);
	}

	public void updateState() {
		setEnabled(pm.getVocabulary() != null);
	}

	public void actionPerformed(ActionEvent event) {
		// showTypeOnGraph runs only when editHierarchy returns non-null and a type id was given.
		if (pm.editHierarchy(type) != null && typeId != null)
			pm.showTypeOnGraph(type, typeId);
	}
}
