/*
 * Menu action that empties the attached graph edition. It is enabled whenever an edition exists,
 * and it clears only an editable one.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

public class ClearGraphAction extends EditorAction {

    protected static final ImageIcon    clearIcon   = ImageUtilities
                                                            .loadImageIcon(
                                                                    "fr/prineno/graphik/cogui/prj/icons/delete.gif",
                                                                    false);
    private static final String         nameAction  = "Clear graph";
    private static final String         shortDescAction = "Clear graph";
    private static final String         longDescAction  = "Delete all objets from graph";

    private static final int            mnemonicAction  = KeyEvent.VK_C;

    /**
     * Builds the action with no edition attached.
     */
    public ClearGraphAction(ICoguiProject pEnv) {
        this(pEnv, null);
    }

    public ClearGraphAction(ICoguiProject pEnv, JGraphEdition attached_ed) {
        super(pEnv, attached_ed);
        // Adds values descriptives of the action

        putValue(Action.NAME, nameAction);
        putValue(Action.SMALL_ICON, clearIcon);
        putValue(Action.SHORT_DESCRIPTION, shortDescAction);
        putValue(Action.LONG_DESCRIPTION, longDescAction);
        putValue(Action.MNEMONIC_KEY, new Integer(mnemonicAction));
    }

    /**
     * This does not check editability, so a read-only edition still shows the action as enabled.
     */
    public void updateState() {
        setEnabled(getEdition() != null);
    }

    public void actionPerformed(ActionEvent evt) {
        JGraphEdition edition = getEdition();

        if(edition == null) {
            return;
        }
        // A read-only edition is left as it is, with no message to the user.
        if(edition.isEditable()) {
            edition.clear();
        }
    }
}
