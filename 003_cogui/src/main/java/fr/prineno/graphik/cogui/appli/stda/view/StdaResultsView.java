package fr.prineno.graphik.cogui.appli.stda.view;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.GraphSet;
import fr.prineno.graphik.cogui.edit.dialog.MessageTablePanel;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.view.ResultsView;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.infonode.docking.View;

/**
 * Docked "Results" view. Every message call is dropped silently until a project has been loaded
 * and the table exists.
 */
public class StdaResultsView extends View implements ResultsView {

	private ICoguiProject last_pEnv = null;

	private MessageTablePanel table = null;



	public StdaResultsView() {
		super("Results", IconFactory.getImageIcon("list-grey.png"), new JLabel("Results"));
		// The view cannot be undocked, either by command or by dropping it outside the dock.
		getWindowProperties().setUndockOnDropEnabled(false);
		getWindowProperties().setUndockEnabled(false);
	}

	public void updateView(ICoguiProject pEnv) {
		// The check compares references. A different project gets a new table, and messages shown
		// for the previous project are not carried over.
		if(last_pEnv!=pEnv) {
			last_pEnv = pEnv;
			setComponent(createComponent());
		}
	}


	protected JComponent createComponent() {
		// With no project there is no table, so the label is shown as a placeholder.
		if(last_pEnv==null) {
			table = null;
			return new JLabel("No project loaded");
		}
		table = new MessageTablePanel(last_pEnv, new Color(0,136,0));
		return table;
	}



	/**
	 * Add a message if the component is displayed
	 * @param graph The graph concerned by the message.
	 * @param concerned_objs The objects concerned by the message.
	 * @param message_type Type of the message. (Error, warn, ...)
	 * @param message The message itself.
	 * @param actions The actions available
	 */

	public void addMessage(CGraph graph, Set<String> concerned_objs, int message_type, String message, ArrayList<Action> actions) {
		// Delegates with no graph set.
		addMessage(graph, concerned_objs,message_type,message,actions,null);
		
	}

	
	/**
	 * Add a message if the component is displayed
	 * @param graph The graph concerned by the message.
	 * @param concerned_objs The objects concerned by the message.
	 * @param message_type Type of the message. (Error, warn, ...)
	 * @param message The message itself.
	 * @param actions The actions available
	 * @param graphSet The graph set concerned by the message.
	 */
	public void addMessage(CGraph graph, Set<String> concerned_objs, int message_type, String message, ArrayList<Action> actions, GraphSet graphSet) {
		if(table!=null) {
			table.addMessage(graph, concerned_objs, null, message_type, message, actions, graphSet);
		}
	}

	/**
	 * Add a message if the component is displayed
	 * @param num_hierarchy The hierarchy concerned by the message.
	 * @param concerned_objs The objects concerned by the message.
	 * @param message_type Type of the message. (Error, warn, ...)
	 * @param message The message itself.
	 * @param actions The actions available
	 */
	public void addMessage(int num_hierarchy, Set<String> concerned_objs, int message_type, String message, ArrayList<Action> actions) {
		if(table!=null) {
			table.addMessage(num_hierarchy, concerned_objs, null, message_type, message, actions);
		}
	}

	/**
	 * Add a message in the table if the component is displayed
	 * @param message_type type of the message
	 * @param message The message to add
	 * @param actions the actions available
	 */
	public void addMessage(int message_type, String message, ArrayList<Action> actions) {
		if(table!=null) {
			table.addMessage(message_type,message, actions);
		}
	}


	/**
	 * Clear the messages table if the component is displayed
	 */
	public void clearMessages() {
		if(table!=null) table.clearMessages();
	}


	public int getMessageCount() {
		// A return of -1 means no table exists yet. Callers should test for it before using the
		// value as a count.
		if(table!=null) return table.getMessageCount();
		else return -1;
	}	
}
