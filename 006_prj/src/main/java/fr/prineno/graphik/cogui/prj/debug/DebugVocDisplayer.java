/*
 * Reports problems in the concept or relation type hierarchy in the error list, labelling each
 * entry by the hierarchy it concerns. Each entry carries an action that opens that hierarchy's
 * visual editor for the held VocModel and highlights the concerned types. The shorter message
 * overloads pass null edges and null extra actions to the full one.
 */
package fr.prineno.graphik.cogui.prj.debug;

import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.voc.ct.visual.CTEditorTopComponent;
import fr.prineno.graphik.cogui.prj.edit.voc.rt.visual.RTEditorTopComponent;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.openide.util.Exceptions;

public class DebugVocDisplayer extends ErrorDisplayer {

	/**
	 * Source labels shown in the error list for each hierarchy.
	 */
	private final String CT_SOURCE = "Concept type hierarchy";
	private final String RT_SOURCE = "Relation type hierarchy";

	/**
	 * Vocabulary model whose editors the show action searches for, or opens.
	 */
	private final VocModel vmodel;

	public DebugVocDisplayer(VocModel vmodel) {
		this.vmodel = vmodel;
	}

	public void message(ICoguiProject pEnv, final ErrorMessage.MSG_TYPE type, final int hierarchyType,
			final String description, Set<String> concerned) {
		this.message(pEnv, type, hierarchyType, description, concerned, null, null);
	}

	public void message(ICoguiProject pEnv, final ErrorMessage.MSG_TYPE type, final int hierarchyType,
			final String description, Set<String> concerned, final List<Action> other_actions) {
		this.message(pEnv, type, hierarchyType, description, concerned, null, other_actions);
	}

	public void message(ICoguiProject pEnv, final ErrorMessage.MSG_TYPE type, final int hierarchyType,
			final String description, final Set<String> concerned, Set<IEdge> edges,
			final List<Action> other_actions) {
		// Same order as the graph displayer: show-editor first, the caller's actions next,
		// clear-list last. repairs is true only for a non-empty caller list.
		ArrayList<Action> actions = new ArrayList<Action>();
		actions.add(createActionShowEditor(vmodel, hierarchyType, concerned, edges));
		if (other_actions != null)
			actions.addAll(other_actions);
		actions.add(createActionClearList());
		final boolean repairs = other_actions != null && !other_actions.isEmpty();

		// 1 is the concept type hierarchy, any other value the relation type hierarchy
		final String type_voc = (hierarchyType == Vocabulary.CONCEPT_TYPE) ? this.CT_SOURCE : this.RT_SOURCE;
		this.message(pEnv, type, type_voc, description, repairs, actions);
	}

	public static Action createActionShowEditor(final VocModel vmodel, final int hierarchyType,
			final Set<String> concerned, final Set<IEdge> edges) {
		return new AbstractAction("Show it on graph") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A hierarchyType other than CONCEPT_TYPE or RELATION_TYPE matches no case, so the
				// action does nothing, even though message labels such entries as the relation
				// hierarchy.
				switch (hierarchyType) {
				case Vocabulary.CONCEPT_TYPE:
					// Reuses the concept type editor already open for this VocModel, and otherwise
					// creates and opens one before activating it.
					CTEditorTopComponent tc1 = CoguiUtilities.findTopComponent(CTEditorTopComponent.class, vmodel);
					final CTEditorTopComponent tc;
					if (tc1 == null) {
						tc = new CTEditorTopComponent(vmodel);
						tc.open();
					} else {
						tc = tc1;
					}
					tc.requestActive();
					tc.requestVisible();

					try {
						// Highlighting is queued on the event thread, so it runs after the open
						// and activation calls above have returned. concerned must be non-null
						// here because it is turned into an array.
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								tc.highlightObjects(concerned.toArray(new String[concerned.size()]), edges);
							}
						});
					} catch (Exception ex) {
						Exceptions.printStackTrace(ex);
					}
					break;
				case Vocabulary.RELATION_TYPE:
					// Same steps as the concept case, using the relation type editor.
					RTEditorTopComponent tc2 = CoguiUtilities.findTopComponent(RTEditorTopComponent.class, vmodel);
					final RTEditorTopComponent tc3;
					if (tc2 == null) {
						tc3 = new RTEditorTopComponent(vmodel);
						tc3.open();
					} else {
						tc3 = tc2;
					}
					tc3.requestActive();
					tc3.requestVisible();
					try {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								tc3.highlightObjects(concerned.toArray(new String[concerned.size()]), edges);
							}
						});
					} catch (Exception ex) {
						Exceptions.printStackTrace(ex);
					}
					break;
				}
			}
		};
	}
}
