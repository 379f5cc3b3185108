/*
 * Menu action that opens a fact-analysis assistant for the project, enabled only while the project
 * is open and has a vocabulary.
 */
package fr.prineno.graphik.cogui.edit.action.project;

import fr.prineno.graphik.cogui.edit.assistant.GraphAnalyseAssistant;
import fr.prineno.graphik.cogui.edit.assistant.IAssistant2;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class GraphAnalyseAssistantAction extends ProjectAction {

	private static final String ACTION_COMMAND_KEY_ANALYSE = "assistant-analyse-command";

	public GraphAnalyseAssistantAction(ICoguiProject pm) {
		super(pm);
		putValue(Action.SMALL_ICON, GraphAnalyseAssistant.ASSISTANT_ICON);
		putValue(Action.NAME, "Analyze facts...");
		putValue(Action.SHORT_DESCRIPTION, "Statistics abouts facts");
		putValue(Action.LONG_DESCRIPTION, "Compute statictics about facts, find redundancies...");
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_ANALYSE);
	}

	/*
	 * (non-Javadoc)
	 * @see fr.prineno.graphik.cogui.edit.action.project.ProjectAction#updateState()
	 */
	public void updateState() {
		// Both conditions are rechecked each time updateState is called, so the action greys out
		// when the project closes or has no vocabulary.
		setEnabled(!pm.isClosed() && pm.getVocabulary() != null);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event) {
		// only open a new assistant if none is already being edited
		if (pm.getEditionHandler().selectEdition(
				("__Analyze facts...__")) == null) {
			// Reached only when selectEdition finds no edition under the assistant's key, so a
			// second invocation does not create another assistant.
			IAssistant2 assistant = new GraphAnalyseAssistant(pm);
			pm.getEditionHandler().editAssistant(assistant);
		}

	}

}
