/*
 * Action that copies the selected objects of the current edition by routing Swing's
 * TransferHandler copy action to the edition's component, then sets PasteAction's paste flag. It
 * is enabled while an edition exists with at least one selected object.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.action.PasteAction;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

public class CopyAction extends EditorAction {

    protected static final ImageIcon copySmallIcon = IconFactory.getImageIcon("copy.gif");

    private static final String ACTION_COMMAND_KEY_COPY = "copy-command";

    private static final String NAME_COPY = "Copy       Ctrl+C";
    
    private static final String SHORT_DESCRIPTION_COPY = "Copy";

    private static final String LONG_DESCRIPTION_COPY =
            "Create a duplicate of the selected object. " +
            "This duplicate is now available to be pasted elsewhere.";

    private static final int MNEMONIC_KEY_COPY =  KeyEvent.VK_C;
    
    private static final int keyAction = KeyEvent.VK_C;

	private static final int keyModifier = KeyEvent.CTRL_MASK;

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
    KeyStroke keyStroke = KeyStroke.getKeyStroke(keyAction, keyModifier);
    }

    public void updateState() {
	JGraphEdition edition = getEdition();
	boolean avail = (edition != null);
	// The short-circuit keeps getSelectionCount from running on a null edition.
	setEnabled(
	      avail 
	      && 
	      edition.getSelectionCount() > 0);
    }


    public void actionPerformed(ActionEvent event) {
	JGraphEdition edition = getEdition();
	if (edition == null) {
	    return;
	}
	// TransferHandler's shared copy action takes the JComponent that is the event's source and
	// asks that component's own TransferHandler to export its data to the clipboard. The new event
	// must therefore carry the edition's component as source; the command string only labels the
	// event.
	TransferHandler.getCopyAction().actionPerformed(
		     new ActionEvent(edition.getComponent(),
				     ActionEvent.ACTION_PERFORMED,
				     ACTION_COMMAND_KEY_COPY));
	// Sets the static paste flag on PasteAction once the copy has been requested.
	PasteAction.setPaste(true);
    }

}
