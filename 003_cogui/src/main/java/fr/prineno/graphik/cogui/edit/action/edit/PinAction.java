/*
 * Toggles the pinned state of the selected concept vertices as one group, then refreshes them.
 * Every other kind of selected object is ignored. The action is enabled only while an edition
 * exists and its selection is not empty.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class PinAction extends EditorAction {

    protected static final ImageIcon pinIcon = IconFactory
            .getImageIcon("pin.png");

    private static final String ACTION_COMMAND_KEY_PIN = "pin-command";

    private static final String NAME_PIN = "Pin";

    private static final String SHORT_DESCRIPTION_PIN = "Pin/Unpin selected vertices";

    private static final String LONG_DESCRIPTION_PIN = "Pinned vertices don't move during spring arrangements";

    private static final int MNEMONIC_KEY_PIN = KeyEvent.VK_P;

    public PinAction(ICoguiProject pEnv, JGraphEdition ed) {
        super(pEnv, ed);

        putValue(Action.NAME, NAME_PIN);
        putValue(Action.SMALL_ICON, pinIcon);
        putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_PIN);
        putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_PIN);
        putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_PIN));
        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_PIN);
    }

    public void updateState() {
        JGraphEdition edition = getEdition();
        boolean avail = (edition != null);
        // avail is checked first, so getSelectionCount is never called on a null edition.
        setEnabled(avail && edition.getSelectionCount() > 0);
    }

    public void actionPerformed(ActionEvent event) {
        JGraphEdition edition = getEdition();
        if (edition == null) {
            return;
        }

        ArrayList<DisplayedObject> v = new ArrayList<DisplayedObject>();
        // Only ConceptVertex objects are collected, so selected arcs or other objects are never
        // pinned or refreshed here.
        for (DisplayedObject dobj : edition.getSelected()) {
            if (dobj instanceof ConceptVertex)
                v.add(dobj);
        }

        /*
         * If at least one vertex is unpinned then pin all selected vertices,
         * otherwise unpin them all
         */
        boolean pinned = false;
        // pinned becomes the target state and is true as soon as one collected vertex is unpinned.
        // Example: 2 pinned and 1 unpinned give true, so all 3 end pinned; 3 pinned give false, so
        // all 3 end unpinned.
        for (DisplayedObject dobj : v) {
            if (!dobj.pinned()) {
                pinned = true;
                break;
            }
        }

        // A pinned vertex is set to the target state. An unpinned vertex changes only when the
        // target is true.
        for (DisplayedObject dobj : v) {
            if (dobj.pinned())
                dobj.pin(pinned);
            else if (pinned)
                dobj.pin(true);
        }

        // Refreshes only the collected vertices; if none were collected, the list is empty.
        edition.refresh(v);

    }

}
