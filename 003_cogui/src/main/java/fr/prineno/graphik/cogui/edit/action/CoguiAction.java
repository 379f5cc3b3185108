/*
 * Base Swing action that also listens for change events: each ChangeEvent calls updateState, which
 * subclasses implement to refresh their enabled state. The getters read standard Action properties
 * back as strings, and actionPerformed does nothing unless a subclass overrides it.
 */
package fr.prineno.graphik.cogui.edit.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class CoguiAction extends AbstractAction implements
		ChangeListener {

	public CoguiAction() {
		super();
	}

	public CoguiAction(String name) {
		super(name);
	}

	public String getActionCommand() {
		// "ActionCommandKey" is the value of Action.ACTION_COMMAND_KEY, so this returns what
		// subclasses store under that constant; a non-String value there makes the cast fail.
		return (String) this.getValue("ActionCommandKey");
	}

	public String getShortDescription() {
		return (String) this.getValue("ShortDescription");
	}

	public String getLongDescription() {
		return (String) this.getValue("LongDescription");
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent
	 * )
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		this.updateState();
	}

	public abstract void updateState();

	@Override
	public void actionPerformed(ActionEvent evt) {

	}

	public void setName(String newName) {
		this.putValue(Action.NAME, newName);
	}

}
