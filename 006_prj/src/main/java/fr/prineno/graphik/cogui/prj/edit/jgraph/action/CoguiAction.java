package fr.prineno.graphik.cogui.prj.edit.jgraph.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Action qui écoute les changements sur le focus
 * 
 */
public abstract class CoguiAction extends AbstractAction implements
		ChangeListener {

	public CoguiAction() {
		super();
	}

	public CoguiAction(String name) {
		super(name);
	}

	//--- UTILISATION ----------------------------------------------------

	public String getActionCommand() {
		// Returns null when no action command was set; the cast fails if a non-String value was
		// stored under this key.
		return (String) getValue(Action.ACTION_COMMAND_KEY);
	}

	public String getShortDescription() {
		return (String) getValue(Action.SHORT_DESCRIPTION);
	}

	public String getLongDescription() {
		return (String) getValue(Action.LONG_DESCRIPTION);
	}

	//--- NOTIFICATION --------------------------------------------------

	/**
	 * Méthode appelée lors d'une notification de changement
	 * 
	 * @param e
	 *            Le ChangeEvent
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e) {
		// Every change notification re-evaluates the action's state; subclasses decide what to
		// check in updateState.
		updateState();
	}

	/**
	 * Mise à jour de l'état de l'action (nom et activation, suivant l'edition
	 * en cours)
	 */
	public abstract void updateState();

	//--- REALISATION ----------------------------------------------------

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent evt) {
	}

	/**
	 * Bound buttons and menu items show the new label because they read Action.NAME through
	 * property change events.
	 */
	public void setName(String newName) {
		putValue(Action.NAME, newName);
	}
}
