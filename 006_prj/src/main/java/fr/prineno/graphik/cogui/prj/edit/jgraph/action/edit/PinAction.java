/*
 * Toggles the pinned flag of the selected concept vertices in a graph editor; per its description,
 * pinned vertices stay put during spring layouts. The action is enabled only while an edition
 * exists and has a selection. actionPerformed keeps only the ConceptVertex objects from the
 * selection, chooses one target state for all of them, applies it, and refreshes just those
 * objects.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedObject;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

public class PinAction extends EditorAction {

	protected static final ImageIcon pinIcon =
		ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/pin.png",false);

	private static final String ACTION_COMMAND_KEY_PIN = "pin-command";
	private static final String NAME_PIN = "Pin";
	private static final String SHORT_DESCRIPTION_PIN = "Pin/Unpin selected vertices";
	private static final String LONG_DESCRIPTION_PIN = "Pinned vertices don't move during spring arrangements";
	private static final int MNEMONIC_KEY_PIN = KeyEvent.VK_P;

	public PinAction(ICoguiProject pEnv, JGraphEdition ed) {
		super(pEnv,ed);
		putValue(Action.NAME, NAME_PIN);
		putValue(Action.SMALL_ICON,pinIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_PIN);
		putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_PIN);
	    putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_PIN));
	    putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_PIN);
	}

	@Override
  public void updateState() {
    JGraphEdition edition = getEdition();
    boolean avail = edition != null;
    // The && short-circuits, so getSelectionCount is never called on a null edition.
    setEnabled(avail && edition.getSelectionCount() > 0);
	}

	@Override
  public void actionPerformed(ActionEvent event) {
    JGraphEdition edition = getEdition();
    if (edition == null) {
      return;
    }
    // Only ConceptVertex objects are collected; other selected objects, such as edges, are left
    // unchanged.
    ArrayList<DisplayedObject> v = new ArrayList<>();
    for (DisplayedObject dobj : edition.getSelected()) {
		if(dobj instanceof ConceptVertex)
	  v.add(dobj);
    }
    // pin all if any selected vertex is unpinned, otherwise unpin all
    boolean pinned = false;
    for (DisplayedObject dobj : v) {
    if(!dobj.pinned()) {
		pinned = true;
		break;
    }
    }

    // Example: with two pinned vertices and one unpinned, pinned is true, so all three end up
    // pinned. With all three pinned, pinned is false and each gets pin(false). With no concept
    // vertices selected, nothing changes and refresh receives an empty list.
    for (DisplayedObject dobj : v) {
	if(dobj.pinned())
      dobj.pin(pinned);
	else if(pinned)
      dobj.pin(true);
    }
    // Only the collected vertices are refreshed, so their display shows the new state.
    edition.refresh(v);
	}
}
