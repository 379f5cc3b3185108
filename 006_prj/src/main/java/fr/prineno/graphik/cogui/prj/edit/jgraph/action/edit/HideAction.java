/*
 * Hides the selected vertices of the current edition, and for a conceptual graph edition also
 * hides every vertex adjacent to a selected concept. The action is enabled only when an edition is
 * open, accepts grouping actions and has a non-empty selection. When run, it saves the edition
 * first, then builds one set from the selection plus the adjacent vertices and passes that set to
 * the edition's hide in a single call.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

/** 
 * Hide selected vertices
 */
public class HideAction extends EditorAction{


	// hide icon
	protected static final  ImageIcon  hideIcon = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/ghost.gif",false);
	// hide action command key
	private static final String ACTION_COMMAND_KEY_HIDE="hide-command";
	// hide action name
	private static final String NAME_HIDE="Hide";
	// hide action short description
	private static final String	SHORT_DESCRIPTION_HIDE="Hide selected vertices";
	// hide action long description
	private static final String LONG_DESCRIPTION_HIDE="Hide selected vertices.";
	// hide action mnemonic key
	private static final int MNEMONIC_KEY_HIDE = KeyEvent.VK_H ;


	/**
	 * constructor
	 * @param pEnv
	 */
	public HideAction(ICoguiProject pEnv)
	{
		super(pEnv);

		// Set the description parameters
		putValue(NAME, NAME_HIDE);
		putValue(SMALL_ICON, hideIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_HIDE) ;
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_HIDE);
		putValue(MNEMONIC_KEY,  new Integer(MNEMONIC_KEY_HIDE)) ;
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_HIDE) ;
	}



	@Override
	public void updateState()
	{
		JGraphEdition ed = getEdition();
		boolean avail = (ed!=null);
		// Both conditions are checked only after the null test, so a missing edition disables the
		// action without calling into it.
		setEnabled(avail && ed.acceptGroupingAction() && ed.getSelectionCount()>0);
	}

	/** Callback when the action is performed 
	 * @param event
	 */
	public void actionPerformed(ActionEvent event)
	{
		JGraphEdition ed = getEdition();
		if(ed==null) return;
		try
		{
			// Saving comes before hiding; if saving throws, the stack trace is printed and nothing
			// is hidden.
			ed.save();
		}
		catch(Exception ex){ex.printStackTrace();return;}
		// Copying the selection into a HashSet gives fast membership tests below and merges
		// duplicates when adjacent vertices are added.
		Set<DisplayedObject> selection = new HashSet<DisplayedObject>(ed.getSelected());
		// Extra vertices go into a separate list because adding to the set while the for-each loop
		// walks it would throw a ConcurrentModificationException.
		ArrayList<DisplayedObject> to_add = new ArrayList<DisplayedObject>();
		if(ed instanceof CGraphEdition)
		{
			// hidden concepts also hide their adjacent vertices
			for(DisplayedObject dobj:selection)
			{
				if(dobj instanceof ConceptVertex)
				{
					((ConceptVertex) dobj).getConcept();
					CGraph g = (CGraph)ed.getEditedObject();
					// Example: selecting concept c1 linked to relations r1 and r2 gives adjs {r1,
					// r2}, and the vertices for r1 and r2 are queued unless already selected.
					Set<String> adjs = g.getAdjacents(((ConceptVertex) dobj).getId());
					for(String relId:adjs)
					{
						DisplayedVertex dv = ed.getVertex(relId);
						if(!selection.contains(dv)) to_add.add(dv);
					}
				}
			}
		}
		// A relation next to two selected concepts can be queued twice; the set absorbs the
		// duplicate here.
		selection.addAll(to_add);
		ed.hide(selection);
	}
}
