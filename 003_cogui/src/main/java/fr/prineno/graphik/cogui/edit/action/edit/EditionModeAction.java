package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * This Action switches the edition mode of the attached graph edition on and
 * off.
 */
public class EditionModeAction extends EditorAction {
	protected static final ImageIcon portIconOn = IconFactory.getImageIcon(
			"edit_on.gif");
	protected static final ImageIcon portIconOff = IconFactory.getImageIcon(
			"edit_off.gif");

	private static final String ACTION_COMMAND_KEY_SPRING = "editable-command";
	private static final String NAME_PORT_ON = "Edition mode is ON";
	private static final String SHORT_DESCRIPTION_PORT_ON = "Edition mode is ON";
	private static final String LONG_DESCRIPTION_PORT_ON = "Graph can be edited";
	private static final String NAME_PORT_OFF = "Edition mode is OFF";
	private static final String SHORT_DESCRIPTION_PORT_OFF = "Edition mode is OFF";
	private static final String LONG_DESCRIPTION_PORT_OFF = "Graph cannot be edited";
	private static final int MNEMONIC_KEY_SPRING = KeyEvent.VK_E;

	/**
	 * The attached edition must not be null here, because its current mode is read at once so the
	 * label and icon match it from the start.
	 */
	public EditionModeAction(ICoguiProject pEnv, JGraphEdition attached_ed) {
		super(pEnv, attached_ed);
		// Set accelerators and text
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SPRING));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SPRING);

		// Set status
		if (attached_ed.isEditable()) {
			on();
		} else {
			off();
		}
	}

	/**
	 * Update the state of the action.
	 */
	public void updateState() {
		JGraphEdition edition = getEdition();
		// The action stays enabled whenever an edition is present, whether or not it is currently
		// editable, since it toggles both ways.
		setEnabled(edition != null);
	}

	/**
	 * The <code>actionPerformed</code> method in this class switches the
	 * edition mode of the current edition.
	 * 
	 * @param event
	 *            the action event
	 */
	public void actionPerformed(ActionEvent event) {
		// This guard is still needed: the action can be fired without updateState having run.
		if (getEdition() == null)
			return;

		// Change status
		if (getEdition().isEditable()) {
			off();
		} else {
			on();
		}
	}

	/**
	 * on() and off() set the edition's mode and the action's label together, so the two stay in
	 * step. Both need a non-null edition.
	 */
	public void on() {
		getEdition().setEditable(true);
		// Set text, icon and tooltip
		putValue(Action.NAME, NAME_PORT_ON);
		putValue(Action.SMALL_ICON, portIconOn);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_PORT_ON);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_PORT_ON);
	}

	public void off() {
		getEdition().setEditable(false);
		// Set text, icon and tooltip
		putValue(Action.NAME, NAME_PORT_OFF);
		putValue(Action.SMALL_ICON, portIconOff);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_PORT_OFF);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_PORT_OFF);
	}
}
