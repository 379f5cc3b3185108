/*
 * Action that cuts the selected objects of an editable edition through Swing's TransferHandler cut
 * action, then sets PasteAction's paste flag. updateState keeps it disabled when there is no
 * edition, when the edition is not editable, when nothing is selected, or when any selected object
 * is a pointer vertex.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.action.PasteAction;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

public class CutAction extends EditorAction {

    protected static final ImageIcon cutSmallIcon = IconFactory.getImageIcon("cut.gif");

    private static final String ACTION_COMMAND_KEY_CUT = "cut-command";

    private static final String NAME_CUT = "Cut          Ctrl+X";
    
    private static final String SHORT_DESCRIPTION_CUT = "Cut";

    private static final String LONG_DESCRIPTION_CUT =
            "Remove the selected objects from current graph. " +
            "It is now available to be pasted elsewhere.";

    private static final int MNEMONIC_KEY_CUT =  KeyEvent.VK_T;
    
    private static final int keyAction = KeyEvent.VK_X;

	private static final int keyModifier = KeyEvent.CTRL_MASK;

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
    KeyStroke keyStroke = KeyStroke.getKeyStroke(keyAction, keyModifier);
    }

    public void updateState() {
	JGraphEdition edition = getEdition();
	boolean avail = (edition != null && edition.isEditable());
	// The scan runs only for an existing, editable edition; each selected item is cast to
	// DisplayedObject, so an item of any other type makes the cast throw.
	if(avail){
		// a selection containing a pointer vertex cannot be cut
		for (Iterator iterator = edition.getSelected().iterator(); iterator.hasNext();) {
			DisplayedObject dv = (DisplayedObject) iterator.next();
			// One pointer vertex is enough: in a selection of three vertices where the second is a
			// pointer, the loop stops there and the action is disabled.
			if(dv instanceof DisplayedVertex && ((DisplayedVertex)dv).isPointer()){
				avail=false;
				break;
			}
		}
	}
	// avail is false whenever edition is null, so the short-circuit keeps getSelectionCount from
	// running on null.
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
	// The cut action sends a move export to the TransferHandler of the event's source component,
	// so removing the objects is left to that handler; the source therefore has to be the
	// edition's component.
	TransferHandler.getCutAction().actionPerformed(
		     new ActionEvent(edition.getComponent(),
				     ActionEvent.ACTION_PERFORMED,
				     ACTION_COMMAND_KEY_CUT));
	PasteAction.setPaste(true);
    }

}
