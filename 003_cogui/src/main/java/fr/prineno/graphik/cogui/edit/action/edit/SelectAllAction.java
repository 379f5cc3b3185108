/*
 * Selects every displayed object of the current graph edition, vertices and arcs alike; the action
 * is enabled only while an edition exists.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;

public class SelectAllAction extends EditorAction {

    private static final String ACTION_COMMAND_KEY_SELECT_ALL = "select-all-command";

    private static final String NAME_SELECT_ALL = "Select all";

    private static final String SHORT_DESCRIPTION_SELECT_ALL = "Select all objects";

    private static final String LONG_DESCRIPTION_SELECT_ALL = "Select all displayed objects (vertices and arcs)";

    private static final int MNEMONIC_KEY_SELECT_ALL = KeyEvent.VK_S;

    public SelectAllAction(ICoguiProject pEnv) {
        super(pEnv);
        putValue(Action.NAME, NAME_SELECT_ALL);
        putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SELECT_ALL);
        putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SELECT_ALL);
        putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SELECT_ALL));
        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SELECT_ALL);
    }

    public void updateState() {
        JGraphEdition edition = getEdition();
        boolean avail = (edition != null);
        setEnabled(avail);
    }

    public void actionPerformed(ActionEvent event) {
        JGraphEdition edition = getEdition();
        // With no edition the action does nothing, matching the disabled state set by updateState.
        if (edition == null) {
            return;
        }
        edition.selectAll();
    }
}
