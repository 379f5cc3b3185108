/*
 * Undo command for the current graph edition, backed by that edition's Swing UndoManager.
 * updateState enables the action only while the manager reports that an undo is possible.
 * undoableEditHappened re-runs that check, so it is meant to be called whenever a new edit is
 * recorded.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.undo.UndoManager;

import org.openide.util.ImageUtilities;

@SuppressWarnings("serial")
public class UndoAction extends EditorAction 
{
    
    protected static final ImageIcon undoIcon = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/undo.gif",
            false);

    /** Action identifiant pour "undo".* */
    private static final String ACTION_COMMAND_KEY_UNDO = 
            "undo-command";
    
    private static final String        NAME_UNDO                = "Undo";

    private static final String        SHORT_DESCRIPTION_UNDO   = "Undo";

    private static final String        LONG_DESCRIPTION_UNDO    = "Cancel last action.";

    private static final int           MNEMONIC_KEY_UNDO        = KeyEvent.VK_U;
    
    public UndoAction(ICoguiProject pEnv) {
        // Passes null as the attached edition, so no edition is fixed at construction.
        this(pEnv, null);
    }
    public UndoAction(ICoguiProject pEnv,  JGraphEdition attached_ed ) {
        super(pEnv, attached_ed);
        putValue(NAME, NAME_UNDO);
        putValue(SMALL_ICON, undoIcon);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_UNDO);
        putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_UNDO);
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_UNDO));
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_UNDO);
    }

    @Override
    public void updateState() {
        JGraphEdition edition = getEdition();
        boolean avail = edition != null;
        if(avail) {
            UndoManager undoManager = edition.getUndoManager();
            // Follows canUndo, so the action greys out once the undo history is used up.
            setEnabled(undoManager.canUndo());
        } else {
            setEnabled(false);
            // Without an edition the label is reset to the plain "Undo" text.
            putValue(NAME, "Undo");
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        JGraphEdition edition = getEdition();
        if(edition == null)
            return;
        try{
            // UndoManager.undo throws when nothing can be undone; the catch below absorbs any
            // exception and disables the action instead.
            edition.getUndoManager().undo();
        } catch (Exception ex) {
            setEnabled(false);
        }
    }

    /**
     * Re-evaluates the enabled state after an edit is recorded.
     */
    public void undoableEditHappened() {
        updateState();
    }
  

}
