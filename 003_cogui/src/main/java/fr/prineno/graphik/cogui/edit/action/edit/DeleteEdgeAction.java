/*
 * Deletes the edges in the current selection of the active graph edition and leaves the selected
 * vertices in place. Any selection enables the action, so a selection that has no edge gives a
 * press that changes nothing.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedObject;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class DeleteEdgeAction extends EditorAction {

    protected static final ImageIcon    delVIcon                = IconFactory.getImageIcon("delete2.gif");

    private static final String         ACTION_COMMAND_KEY_DEL_EDGE = "delete-edge-command";
    private static final String         NAME_DEL_EDGE               = "Delete";
    private static final String         SHORT_DESCRIPTION_DEL_EDGE  = "Delete edge";
    private static final int            MNEMONIC_KEY_DEL_EDGE       = KeyEvent.VK_D;
    private static final String LONG_DESCRIPTION_DEL_EDGE       = "Delete the selected edge";

    public DeleteEdgeAction(ICoguiProject pEnv) {
        super(pEnv);
        putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_DEL_EDGE);
        putValue(Action.SMALL_ICON, delVIcon);
        putValue(Action.NAME, NAME_DEL_EDGE);
        putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_DEL_EDGE));
        putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_DEL_EDGE);
        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_DEL_EDGE);
    }

    /**
     * indicates whether the action should be enabled or not
     */
    public void updateState() {
        JGraphEdition edition = getEdition();
        // Enabled only when there is an edition and at least one selected object, whatever its
        // kind.
        setEnabled((edition != null) && (edition.getSelectionCount() > 0));
    }//fin updateState

    /*
     * main body of the action
     * @param event
     */
    public void actionPerformed(ActionEvent event) {
        JGraphEdition edition = getEdition();

        // getEdition() may return null when no graph edition is current, and the action then does
        // nothing.
        if(edition == null) {
            return;
        }

        // Only DisplayedEdge items are kept, so that all the selected edges go to remove in a
        // single call.
        ArrayList<DisplayedObject> v = new ArrayList<DisplayedObject>();

        for (DisplayedObject e : edition.getSelected()) {
            if(e instanceof DisplayedEdge) {
                v.add(e);
            }
        }
        // An empty list is not passed to remove, so a selection made only of vertices leaves the
        // graph unchanged.
        if(v.size() > 0) {
            edition.remove(v);
        }
    }//fin actionPerformed
}
