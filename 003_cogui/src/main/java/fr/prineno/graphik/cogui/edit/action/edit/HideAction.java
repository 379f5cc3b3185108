/*
 * Hides the selected objects of the current graph edition. When the edition is a CGraphEdition, it
 * also hides every vertex adjacent to a selected concept vertex. The edition is saved first; if
 * saving throws, the stack trace is printed and nothing is hidden. Enabling uses the same test as
 * grouping: an open edition that accepts grouping and a non-empty selection.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.edition.CGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;

public class HideAction extends EditorAction {

	protected final static ImageIcon hideIcon = IconFactory.getImageIcon("ghost.gif");

	private static final String ACTION_COMMAND_KEY_HIDE = "hide-command";
	private static final String NAME_HIDE = "Hide";
	private static final String SHORT_DESCRIPTION_HIDE = "Hide selected vertices";
	private static final String LONG_DESCRIPTION_HIDE = "Hide selected vertices.";
	private static final int MNEMONIC_KEY_HIDE = KeyEvent.VK_H;

	public HideAction(ICoguiProject pEnv) {
		super(pEnv);

		putValue(NAME, NAME_HIDE);
		putValue(SMALL_ICON, hideIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_HIDE);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_HIDE);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_HIDE));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_HIDE);

	}

	public void updateState() {
		JGraphEdition edition = getEdition();
		boolean avail = edition != null;
		setEnabled(avail && edition.acceptGroupingAction()
				&& edition.getSelectionCount() > 0);
	}

	public void actionPerformed(ActionEvent event) {
		JGraphEdition edition = getEdition();
		if (edition == null)
			return;
		try {
			edition.save();
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}

		// The selection is copied into a new set, so adding adjacent vertices below grows only
		// this copy and not the collection the edition returned.
		HashSet<DisplayedObject> selection = new HashSet<DisplayedObject>(edition.getSelected()); // clone

		// Relations adjacent to a selected concept are hidden along with it.
		ArrayList<DisplayedObject> to_add = new ArrayList<DisplayedObject>();
		if (edition instanceof CGraphEdition) {
			// Adjacent vertices are collected in to_add instead of being added to selection inside
			// the loop. Changing a HashSet while iterating over it would throw a
			// ConcurrentModificationException.
			for (DisplayedObject dobj : selection) {
				if (dobj instanceof ConceptVertex) {
					((ConceptVertex) dobj).getConcept();
					CGraph g = (CGraph) edition.getEditedObject();
					// The adjacency lookup is keyed by the concept vertex's id. Each returned id
					// is mapped back to its displayed vertex through the edition.
					Set<String> adjs = g.getAdjacents(((ConceptVertex) dobj).getId());
					for(String relId : adjs) {
						DisplayedVertex dv = edition.getVertex(relId);
						// A vertex adjacent to two selected concepts can enter to_add twice. This
						// is harmless, because addAll into the set keeps a single copy.
						if(!selection.contains(dv)) to_add.add(dv);
					}
				}
			}
		}
		selection.addAll(to_add);

		edition.hide(selection);
	}
}
