/*
 * Holds a message table for the current project and forwards every addMessage, clearMessages and
 * getMessageCount call to it. updateView decides when the table is replaced: only a change of
 * project object rebuilds it. With no project the table field is null, which turns each forwarding
 * call into a no-op.
 */
package fr.prineno.graphik.cogui.appli.stda.view;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogui.edit.dialog.MessageTablePanel;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.view.ErrorsView;

import java.util.ArrayList;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.infonode.docking.View;

/**
 * Docked "Errors" view: the messages of the checks and scripts. Every message call is dropped
 * silently until a project has been loaded and the table exists.
 */
public class StdaErrorsView extends View implements ErrorsView {

	private ICoguiProject last_pEnv = null;

	private MessageTablePanel table = null;

	public StdaErrorsView() {
		super("Errors", IconFactory.getImageIcon("warn.gif"), new JLabel("Errors"));
		// Both undock settings are off, so the view stays in the main window.
		getWindowProperties().setUndockOnDropEnabled(false);
		getWindowProperties().setUndockEnabled(false);
	}

	public void updateView(ICoguiProject pEnv) {
		// A different project gets a new table; the messages of the previous one are dropped.
		if (last_pEnv != pEnv) {
			last_pEnv = pEnv;
			setComponent(createComponent());
		}
	}

	/**
	 * Reads last_pEnv, so updateView must set that field before calling this. The table field is
	 * reset here so that the forwarding methods see null whenever no project is loaded.
	 */
	protected JComponent createComponent() {
		if (last_pEnv == null) {
			table = null;
			return new JLabel("No project loaded");
		}
		table = new MessageTablePanel(last_pEnv);
		return table;
	}

	/**
	 * A graph-scoped message without edges; it delegates to the six-argument form with null
	 * concerned edges.
	 */
	public void addMessage(CGraph graph, Set<String> concerned_objs, int message_type, String message,
			ArrayList<Action> actions) {
		addMessage(graph, concerned_objs, null, message_type, message, actions);
	}

	public void addMessage(CGraph graph, Set<String> concerned_objs, Set<IEdge> concerned_edges, int message_type,
			String message, ArrayList<Action> actions) {
		if (table != null)
			table.addMessage(graph, concerned_objs, concerned_edges, message_type, message, actions);
	}

	/**
	 * Same as the graph form but scoped by hierarchy number; edges are passed as null.
	 */
	public void addMessage(int num_hierarchy, Set<String> concerned_objs, int message_type, String message,
			ArrayList<Action> actions) {
		addMessage(num_hierarchy, concerned_objs, null, message_type, message, actions);
	}

	public void addMessage(int num_hierarchy, Set<String> concerned_objs, Set<IEdge> concerned_edges,
			int message_type, String message, ArrayList<Action> actions) {
		if (table != null)
			table.addMessage(num_hierarchy, concerned_objs, concerned_edges, message_type, message, actions);
	}

	/**
	 * A message tied to no graph or hierarchy.
	 */
	public void addMessage(int message_type, String message, ArrayList<Action> actions) {
		if (table != null)
			table.addMessage(message_type, message, actions);
	}

	/**
	 * Clears only the current table; with no project it does nothing.
	 */
	public void clearMessages() {
		if (table != null)
			table.clearMessages();
	}

	/**
	 * -1 while no table exists.
	 */
	public int getMessageCount() {
		if (table != null)
			return table.getMessageCount();
		return -1;
	}
}
