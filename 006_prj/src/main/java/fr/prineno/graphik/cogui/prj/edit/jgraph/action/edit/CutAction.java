/*
 * Moves the current graph selection to the clipboard through Swing's transfer mechanism. It is
 * enabled only for an editable edition with a non-empty selection that holds no pointer vertex.
 * actionPerformed fires Swing's shared cut action against the edition's component and then raises
 * PasteAction's paste flag, as copy does.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.PasteAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

import org.openide.util.ImageUtilities;

public class CutAction extends EditorAction {

    protected static final ImageIcon    cutSmallIcon        = ImageUtilities
                                                                    .loadImageIcon(
                                                                            "fr/prineno/graphik/cogui/prj/icons/cut.gif",
                                                                            false);

    private static final String         ACTION_COMMAND_KEY_CUT = "cut-command";
    private static final String         NAME_CUT               = "Cut          Ctrl+X";
    private static final String         SHORT_DESCRIPTION_CUT  = "Cut";
    private static final String         LONG_DESCRIPTION_CUT   = "Remove the selected objects from current graph."
                                                                +
                                                                " It is now available to be pasted elsewhere.";

    /**
     * The mnemonic is T, while the shortcut shown in the name is Ctrl+X.
     */
    private static final int            MNEMONIC_KEY_CUT            = KeyEvent.VK_T;
    private static final int            keyAction                   = KeyEvent.VK_X;
    private static final int            keyModifier                 = java.awt.event.InputEvent.CTRL_MASK;

    public CutAction(ICoguiProject pEnv) {
        this(pEnv, null);
    }

    public CutAction(ICoguiProject pEnv, JGraphEdition attached_ed) {
        super(pEnv, attached_ed);

        putValue(Action.NAME, NAME_CUT);
        putValue(Action.SMALL_ICON, cutSmallIcon);
        putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_CUT);
        putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_CUT);
        putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CUT));
        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CUT);
        KeyStroke.getKeyStroke(keyAction, keyModifier);
    }

    /**
     * indicates whether the action should be enabled or not
     */
    public void updateState() {
        JGraphEdition edition = getEdition();

        // A null edition makes avail false, and the final && then never calls getSelectionCount on
        // it.
        boolean avail = (edition != null) && edition.isEditable();

        if(avail) {
            // One selected vertex whose isPointer returns true disables cut for the whole
            // selection. For example, two plain vertices plus one pointer vertex give a disabled
            // action.
            for (DisplayedObject disp_obj : edition.getSelected()) {
                if(disp_obj instanceof DisplayedVertex &&
                        ((DisplayedVertex) disp_obj).isPointer()) {
                    avail = false;
                    break;
                }
            }
        }

        // Editable and pointer-free is not enough on its own: an empty selection also disables the
        // action.
        setEnabled(avail && (edition.getSelectionCount() > 0));
    }//fin updateState

    /*
     * main body of the action
     * @param event
     */
    public void actionPerformed(ActionEvent event) {
        JGraphEdition edition = getEdition();

        if(edition == null) {
            return;
        }

        // Swing's shared cut action asks the source component's TransferHandler to export the
        // selection to the clipboard as a move.
        TransferHandler.getCutAction().actionPerformed(
                new ActionEvent(edition.getComponent(), ActionEvent.ACTION_PERFORMED,
                        ACTION_COMMAND_KEY_CUT));

        // The flag is raised after the export request, just as in copy.
        PasteAction.setPaste(true);

    }//fin actionPerformed
}
