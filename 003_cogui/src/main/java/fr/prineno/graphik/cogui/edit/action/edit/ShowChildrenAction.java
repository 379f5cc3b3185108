/*
 * Selects the vertices reached from one given vertex through displayed kind-of edges. The vertex
 * is fixed when the action is built. Running it collects the target of every KindOfEdge whose
 * source is that very object, selects them and scrolls the first into view. If no such edge is on
 * screen, the selection is left as it was.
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

public class ShowChildrenAction extends EditorAction {
	///////////////////////////////////////////////////////////////////////////
	// Static DATA
	///////////////////////////////////////////////////////////////////////////
	protected final static ImageIcon showChildrenIcon  = IconFactory.getImageIcon("show_children.gif");
	private static final String ACTION_COMMAND_KEY_SHOW = "show-children-command";
	private static final String NAME_SHOW = "Show subtypes";
	private static final String SHORT_DESCRIPTION_SHOW = "Show subtypes of this type";
	private static final String LONG_DESCRIPTION_SHOW = "Show subtypes (more specialized) of this type";
	private static final int   MNEMONIC_KEY_SHOW = 99;
	///////////////////////////////////////////////////////////////////////////
	// ATTRIBUTS
	///////////////////////////////////////////////////////////////////////////
	protected DisplayedVertex cog = null;
	
	///////////////////////////////////////////////////////////////////////////
	// CONSTRUCTOR
	///////////////////////////////////////////////////////////////////////////
	public ShowChildrenAction(ICoguiProject pEnv, JGraphEdition ed, DisplayedVertex cog) {
		super(pEnv, ed);

		this.cog = cog;
		
		putValue(Action.NAME, NAME_SHOW);
		putValue(Action.SMALL_ICON, showChildrenIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW);
		putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_SHOW);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SHOW));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW);
	}

	///////////////////////////////////////////////////////////////////////////
	// METHODES
	///////////////////////////////////////////////////////////////////////////
	public void updateState() {
		final JGraphEdition edition = getEdition();
		boolean avail = edition!=null;
		// Disabled when there is no edition or no vertex was given.
		this.setEnabled(avail && this.cog!=null);
	}
	
	public void actionPerformed(ActionEvent event) {
		ArrayList<DisplayedVertex> children = new ArrayList<DisplayedVertex>();
		
		JGraphEdition ed = this.getEdition();
		
		ArrayList<DisplayedEdge> edges = ed.getAllEdges();
		for (DisplayedEdge cnx : edges) {
			// Only edges already on screen are searched; kind-of edges in the model that are not
			// displayed are never found.
			if (cnx instanceof KindOfEdge && cnx.getSource()==this.cog && cnx.getTarget()!=null) {
				children.add(cnx.getTarget());
			}
		}
		
		if (children.size()>0) {
			this.getEdition().select(children);
			// Only the first target, in edge list order, is scrolled to; the others may stay off
			// screen.
			this.getEdition().scrollObjectToVisible(children.get(0));
		}
	}
	
}
