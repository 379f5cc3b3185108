/*
 * Declares how results are posted, as messages tied to a graph, to a graph within a graph set, to
 * a hierarchy, or to nothing, each with a type, text and actions.
 */
package fr.prineno.graphik.cogui.edit.view;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.GraphSet;

import java.util.ArrayList;
import java.util.Set;

import javax.swing.Action;

/**
 * The view listing the results of queries and assistants.
 */
public interface ResultsView extends CoguiView {
	void addMessage(CGraph graph, Set<String> concerned_objs, int message_type, String message, ArrayList<Action> actions);

	void addMessage(CGraph graph, Set<String> concerned_objs, int message_type, String message, ArrayList<Action> actions, GraphSet graphSet);

	void addMessage(int num_hierarchy, Set<String> concerned_objs, int message_type, String message, ArrayList<Action> actions);

	void addMessage(int message_type, String message, ArrayList<Action> actions);

	void clearMessages();

	/**
	 * AssistantsTest reads this count to check how many results an assistant posted.
	 */
	int getMessageCount();
}
