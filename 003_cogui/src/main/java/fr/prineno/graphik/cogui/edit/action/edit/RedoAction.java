/*
 * Redoes the last undone edit in the current graph edition through that edition's UndoManager. The
 * action is enabled only when an edition exists and its UndoManager can redo. It re-checks this
 * each time undoableEditHappened is called.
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

public class RedoAction extends EditorAction {
    protected static final ImageIcon redoIcon = IconFactory
            .getImageIcon("redo.gif");

    private static final String ACTION_COMMAND_KEY_REDO = "redo-command";

    private static final String NAME_REDO = "Redo...";

    private static final String SHORT_DESCRIPTION_REDO = "Redo";

    private static final String LONG_DESCRIPTION_REDO = "Cancel previous undo action.";

    private static final int MNEMONIC_KEY_REDO = KeyEvent.VK_R;

    public RedoAction(ICoguiProject pEnv) {
        // Passes null as the attached edition.
        this(pEnv, null);
    }

    public RedoAction(ICoguiProject pEnv, JGraphEdition attached_ed) {
        super(pEnv, attached_ed);
        putValue(Action.NAME, NAME_REDO);
        putValue(Action.SMALL_ICON, RedoAction.redoIcon);
        putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_REDO);
        putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_REDO);
        putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_REDO));
        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_REDO);
    }

    public void updateState() {
        JGraphEdition edition = getEdition();
        boolean avail = (edition != null);
        if (avail) {
            UndoManager undoManager = edition.getUndoManager();
            // Availability follows the edition's UndoManager, so it changes as edits are undone
            // and redone.
            setEnabled(undoManager.canRedo());
        } else {
            setEnabled(false);
            // Puts the default name back when there is no edition.
            putValue(Action.NAME, NAME_REDO);
        }
    }

    public void actionPerformed(ActionEvent event) {
        JGraphEdition edition = getEdition();
        if (edition == null) {
            return;
        }

        try {
            // If redo throws, such as the CannotRedoException raised when nothing can be redone,
            // the action is disabled instead of passing the error on.
            edition.getUndoManager().redo();
        } catch (Exception e) {
            setEnabled(false);
        }
    }

    public void undoableEditHappened() {
        // Re-evaluates availability after each undoable edit.
        updateState();
    }
}
