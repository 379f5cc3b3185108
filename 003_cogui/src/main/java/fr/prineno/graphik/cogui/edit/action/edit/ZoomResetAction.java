/*
 * Sets the current graph edition back to scale 1:1 whatever its present zoom. Like the zoom in and
 * out actions, it is enabled only while an edition is available. It has a mnemonic but no
 * accelerator key.
 */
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
 * Set the actual zoom to 100%
 *        
 **/
public class ZoomResetAction extends EditorAction {
	protected static final ImageIcon zoomResetIcon = IconFactory.getImageIcon("zoom100.gif");

	private static final String nameAction = "Scale 1:1";

	private static final String shortDescAction = "Scale 1:1";

	private final static String longDescAction = "Set scale to 1:1";

	private static final int mnemonicAction = KeyEvent.VK_S;

	public ZoomResetAction(ICoguiProject pEnv) {
		this(pEnv, null);
	}

	public ZoomResetAction(ICoguiProject pEnv, JGraphEdition attached_ed) {
		super(pEnv, attached_ed);

		this.putValue(Action.NAME, nameAction);
		this.putValue(Action.SMALL_ICON, zoomResetIcon);
		this.putValue(Action.SHORT_DESCRIPTION, shortDescAction);
		this.putValue(Action.LONG_DESCRIPTION, longDescAction);
		this.putValue(Action.MNEMONIC_KEY, new Integer(mnemonicAction));
	}

	/**
	 * The enabled state follows getEdition, and actionPerformed repeats the null check, so a call
	 * made while no edition exists does nothing.
	 */
	public void updateState() {
		setEnabled(getEdition() != null);
	}

	public void actionPerformed(ActionEvent evt) {
		JGraphEdition edition = getEdition();
		if (edition == null)
			return;

		// Sets the scale to exactly 1, the same value that the zoom in and out actions snap to
		// when they come near 1:1.
		edition.setScale(1);
	}

}
