/*
 * Action that deletes every object from the current graph edition through JGraphEdition.clear. It
 * is enabled whenever getEdition returns an edition. actionPerformed also checks isEditable, so on
 * a read-only edition the action stays clickable and does nothing.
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

public class ClearGraphAction extends EditorAction {

    protected static final ImageIcon clearIcon = IconFactory.getImageIcon("delete.gif");

    private static final String nameAction = "Clear graph";

    private static final String shortDescAction = "Clear graph";

    private static final String longDescAction = "Delete all objets from graph";

    private static final int mnemonicAction = KeyEvent.VK_C;

    public ClearGraphAction(ICoguiProject pEnv) {
        // Delegates with a null attached edition.
        this(pEnv, null);
    }

    public ClearGraphAction(ICoguiProject pEnv, JGraphEdition attached_ed) {
        super(pEnv, attached_ed);
        putValue(Action.NAME, nameAction);
        putValue(Action.SMALL_ICON, clearIcon);
        putValue(Action.SHORT_DESCRIPTION, shortDescAction);
        putValue(Action.LONG_DESCRIPTION, longDescAction);
        putValue(Action.MNEMONIC_KEY, new Integer(mnemonicAction));
    }

    public void updateState() {
        setEnabled(getEdition() != null);
    }

    public void actionPerformed(ActionEvent evt) {
        JGraphEdition edition = getEdition();
        // Both checks are needed: a null edition would fail on clear, and a non-editable edition
        // keeps its content.
        if (edition != null && edition.isEditable()) {
            edition.clear();
        }
    }
}
