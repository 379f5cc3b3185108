/*
 * Menu action that opens a signature dialog for one relation type vertex, then refreshes that
 * vertex in the current edition. The vertex is fixed when the action is built. updateState only
 * looks at how many objects are selected, while actionPerformed works on the stored vertex and not
 * on the selection.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.dialog.RTSignatureDialog;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.gobject.RelationTypeVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.CoguiUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;

public class ChangeSignatureAction extends EditorAction {
	
    private static final String ACTION_COMMAND_KEY_CHANGE_SIGNATURE =
            "edit-signature";

    private static final String NAME_CHANGE_SIGNATURE = "Edit signature...";
    
    private static final String SHORT_DESCRIPTION_CHANGE_SIGNATURE = 
            "Edit relation type signature";

    private static final String LONG_DESCRIPTION_CHANGE_SIGNATURE = 
            "Edit dialog to change signature of selected relation type.";

    private static final int MNEMONIC_KEY_CHANGE_SIGNATURE =  KeyEvent.VK_S;
    
    /**
     * Its id is handed to the dialog and it is refreshed afterwards; it is set only in the
     * constructor, so one action instance serves one relation type.
     */
    private RelationTypeVertex rtv;
    
    public ChangeSignatureAction(ICoguiProject pEnv, RelationTypeVertex rtv) {
        super(pEnv);
        this.rtv = rtv;
        putValue(Action.NAME, NAME_CHANGE_SIGNATURE);
        putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_CHANGE_SIGNATURE);
        putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_CHANGE_SIGNATURE);
        putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CHANGE_SIGNATURE));
        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CHANGE_SIGNATURE);
    }

    public void updateState() {
        JGraphEdition edition = getEdition();
        // The selection count is checked, not its content, so any single selected object enables
        // the action.
        setEnabled(edition != null && edition.getSelectionCount() == 1 );
    }

    public void actionPerformed(ActionEvent e) {
        JGraphEdition edition = getEdition();
        if (edition != null) {
            RTSignatureDialog dialog = new RTSignatureDialog(pEnv,rtv.getId());
            CoguiUtils.centerDialog(dialog);
            dialog.setVisible(true);
            // Runs after setVisible returns; with a modal dialog that is once the user has closed
            // it, so the vertex is redrawn with the edited signature.
            edition.refresh(rtv);
        }
    }

}
