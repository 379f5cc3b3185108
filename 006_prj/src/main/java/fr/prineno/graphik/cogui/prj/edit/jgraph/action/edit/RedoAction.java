/*
 * Redoes the last undone change of the current graph editor through its Swing UndoManager. The
 * action is enabled only when an edition exists and its undo manager reports canRedo.
 * undoableEditHappened reruns that check, so calling it after each edit or undo keeps the enabled
 * state current.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.undo.UndoManager;

import org.openide.util.ImageUtilities;

public class RedoAction extends EditorAction {

  protected static final ImageIcon redoIcon = ImageUtilities
      .loadImageIcon("fr/prineno/graphik/cogui/prj/icons/redo.gif", false);

  private static final String ACTION_COMMAND_KEY_REDO = "redo-command";
  private static final String NAME_REDO = "Redo...";
  private static final String SHORT_DESCRIPTION_REDO = "Redo";
  private static final String LONG_DESCRIPTION_REDO = "Cancel previous undo action.";
  private static final int MNEMONIC_KEY_REDO = KeyEvent.VK_R;

  public RedoAction(ICoguiProject pEnv) {
    // Delegates to the main constructor with no attached edition.
    this(pEnv, null);
  }

  public RedoAction(ICoguiProject pEnv, JGraphEdition attached_ed) {
    super(pEnv, attached_ed);
    putValue(Action.NAME, NAME_REDO);
    putValue(Action.SMALL_ICON, redoIcon);
    putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_REDO);
    putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_REDO);
    putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_REDO));
    putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_REDO);
  }

  @Override
  public void updateState() {
    JGraphEdition edition = getEdition();
    boolean avail = edition != null;
    if (avail) {
      UndoManager undoManager = edition.getUndoManager();
      setEnabled(undoManager.canRedo());
    } else {
      setEnabled(false);
      // With no edition, the label is reset to the default name as well as the action being
      // disabled.
      putValue(Action.NAME, NAME_REDO);
    }
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    JGraphEdition edition = getEdition();
    if (edition == null) {
      return;
    }
    try {
      // UndoManager.redo throws CannotRedoException when nothing can be redone. Any exception here
      // disables the action instead of propagating.
      edition.getUndoManager().redo();
    } catch (Exception e) {
      setEnabled(false);
    }
  }

  /**
   * Notification hook: it only recomputes the enabled state from the undo manager.
   */
  public void undoableEditHappened() {
    updateState();
  }
}
