/*
 * Copies the current graph selection to the clipboard through Swing's transfer mechanism.
 * updateState enables it only when an edition with a non-empty selection exists. actionPerformed
 * fires Swing's shared copy action against the edition's component and then raises the paste flag
 * on PasteAction.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.PasteAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

import org.openide.util.ImageUtilities;

public class CopyAction extends EditorAction {

    protected static final ImageIcon    copySmallIcon           = ImageUtilities
                                                                        .loadImageIcon(
                                                                                "fr/prineno/graphik/cogui/prj/icons/copy.gif",
                                                                                false);
    private static final String         ACTION_COMMAND_KEY_COPY = "copy-to-clipboard";
    /**
     * The displayed name carries the Ctrl+C shortcut text, while the mnemonic is C.
     */
    private static final String         NAME_COPY               = "Copy       Ctrl+C";
    private static final String         SHORT_DESCRIPTION_COPY  = "Copy";
    private static final String         LONG_DESCRIPTION_COPY   = "Create a duplicate of the selected object." +
                                                                        " This duplicate is now available to be pasted elsewhere.";

    private static final int            MNEMONIC_KEY_COPY       = KeyEvent.VK_C;

    private static final int            keyAction               = KeyEvent.VK_C;
    private static final int            keyModifier             = java.awt.event.InputEvent.CTRL_MASK;

    public CopyAction(ICoguiProject pEnv) {
        this(pEnv, null);
    }

    public CopyAction(ICoguiProject pEnv, JGraphEdition attached_ed) {
        super(pEnv, attached_ed);

        putValue(Action.NAME, NAME_COPY);
        putValue(Action.SMALL_ICON, copySmallIcon);
        putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_COPY);
        putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_COPY);
        putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_COPY));
        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_COPY);

        KeyStroke.getKeyStroke(keyAction, keyModifier);
    }

    /**
     * indicates whether the action should be enabled or not
     */
    public void updateState() {
        JGraphEdition edition = getEdition();
        // With no edition, avail is false and the && stops before getSelectionCount, so a null
        // edition simply disables the action.
        boolean avail = (edition != null);
        setEnabled(avail && (edition.getSelectionCount() > 0));
    }

    /*
     * main body of the action
     * @param event
     */
    public void actionPerformed(java.awt.event.ActionEvent event) {
        JGraphEdition edition = getEdition();

        if(edition == null) {
            return;
        }
        // Swing's shared copy action uses this event's source component, and exports the selection
        // through that component's own TransferHandler with a copy.
        TransferHandler.getCopyAction().actionPerformed(
                new ActionEvent(edition.getComponent(), ActionEvent.ACTION_PERFORMED,
                        ACTION_COMMAND_KEY_COPY));
        // Set only after the export has been requested, so paste becomes possible once something
        // was copied.
        PasteAction.setPaste(true);
    }
}
