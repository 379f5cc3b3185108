/*
 * Selects the supertypes of one fixed vertex in the edition. The vertex is given to the
 * constructor, and the action is disabled when it is null. actionPerformed scans all displayed
 * edges for KindOfEdge instances whose target is that vertex, selects their sources and scrolls to
 * the first one.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.KindOfEdge;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class ShowParentsAction extends EditorAction {
	protected static final ImageIcon showParentsIcon = IconFactory
			.getImageIcon("show_parents.gif");
	private static final String ACTION_COMMAND_KEY_SHOW = "show-parents-command";
	private static final String NAME_SHOW = "Show supertypes";
	private static final String SHORT_DESCRIPTION_SHOW = "Show supertypes of this type";
	private static final String LONG_DESCRIPTION_SHOW = "Show supertypes of this type. If hierarchy is not a tree, type may have many supertypes.";
	private static final int MNEMONIC_KEY_SHOW = 112;

	/**
	 * The vertex whose supertypes are shown; it is set once by the constructor.
	 */
	protected DisplayedVertex cog = null;

	public ShowParentsAction(ICoguiProject pEnv, JGraphEdition ed,
			DisplayedVertex cog) {
		super(pEnv, ed);
		this.cog = cog;
		putValue(Action.NAME, NAME_SHOW);
		putValue(Action.SMALL_ICON, showParentsIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SHOW);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SHOW));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW);
	}

	public void updateState() {
		JGraphEdition edition = getEdition();
		boolean avail = edition != null;
		setEnabled(avail && cog != null);
	}

	public void actionPerformed(ActionEvent event) {
		ArrayList<DisplayedVertex> parents = new ArrayList<DisplayedVertex>();
		JGraphEdition ed = getEdition();
		ArrayList<DisplayedEdge> edges = ed.getAllEdges();
		for (DisplayedEdge cnx : edges) {
			// Targets are compared by reference, so only edges pointing at this exact vertex
			// object count.
			if (cnx instanceof KindOfEdge && cnx.getTarget() == cog
					&& cnx.getSource() != null) {
				parents.add(cnx.getSource());
			}
		}
		// When no parents are found, the selection and scroll position are left as they are.
		if (parents.size() > 0) {
			getEdition().select(parents);
			// Only the first parent is scrolled into view, even when several are selected.
			getEdition().scrollObjectToVisible(parents.get(0));
		}

		return;
	}
}
