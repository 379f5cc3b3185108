/*
 * Undoes the last edit of the attached graph edition through its UndoManager. updateState enables
 * the action only when an edition is present and its manager can undo. undoableEditHappened
 * re-runs that check so the action can be refreshed when an edit is recorded. If undo fails, the
 * action disables itself rather than letting the exception escape.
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
import javax.swing.undo.UndoManager;

/**
 * An action to undo the last edit performed.
 * 
 */
public class UndoAction extends EditorAction {
	protected static final ImageIcon undoIcon = IconFactory
			.getImageIcon("undo.gif");	
	
	private static final String ACTION_COMMAND_KEY_UNDO = "undo-command";
	private static final String NAME_UNDO = "Undo";
	private static final String SHORT_DESCRIPTION_UNDO = "Undo";
	private static final String LONG_DESCRIPTION_UNDO = "Cancel last action.";
	private static final int MNEMONIC_KEY_UNDO = KeyEvent.VK_U;

	public UndoAction(ICoguiProject pEnv) {
		this(pEnv, null);		
	}

	/**
	 * @param attached_ed
	 *            {@link Edition} handled by this action
	 */
	public UndoAction(ICoguiProject pEnv, JGraphEdition attached_ed) {
		super(pEnv, attached_ed);

		putValue(Action.NAME, NAME_UNDO);
		putValue(Action.SMALL_ICON, undoIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_UNDO);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_UNDO);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_UNDO));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_UNDO);
	}

	public void updateState() {
		JGraphEdition edition = getEdition();
		boolean avail = (edition != null);
		if (avail) {
			UndoManager undoManager = edition.getUndoManager();
			this.setEnabled(undoManager.canUndo());
		} else {
			this.setEnabled(false);
			// Only this branch resets the name; nothing else in this class changes it after the
			// constructor.
			this.putValue(Action.NAME, NAME_UNDO);
		}
	}

	public void actionPerformed(ActionEvent e) {
		JGraphEdition edition = getEdition();
		if (edition == null)
			return;

		try {
			// Any exception, such as the CannotUndoException UndoManager throws when nothing is
			// left to undo, is caught and disables the action until the next updateState.
			edition.getUndoManager().undo();
		} catch (Exception ex) {
			// we get there if we can't undo any more
			this.setEnabled(false);
		}
	}

	public void undoableEditHappened() {
		this.updateState();
	}
}
