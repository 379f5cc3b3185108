package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

/**
 * Delete vertex action
 */
public class DeleteVertexAction extends EditorAction{
	// delete a vertex and connected edges icon
	protected static final ImageIcon delVIcon = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/delete2.gif",false);
	// delete a vertex and connected edges action command key
	private static final String ACTION_COMMAND_KEY_DEL_VERTEX="delete-vertex-command";
	// delete a vertex and connected edges action name
	private static final String NAME_DEL_VERTEX="Delete";
	// delete a vertex and connected edges action short description
	private static final String	SHORT_DESCRIPTION_DEL_VERTEX="Delete vertex and connected edges";
	// delete a vertex and connected edges action mnemonic key
	private static final int MNEMONIC_KEY_DEL_VERTEX = KeyEvent.VK_D;
	// delete a vertex action long description
	private static final String LONG_DESCRIPTION_DEL_VERTEX="Delete a vertex on the graph";
	
	/** Constructor
	 * @param pEnv
	 */
	public DeleteVertexAction(ICoguiProject pEnv)
	{
		super(pEnv);

		// Set the description parameters
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_DEL_VERTEX);
		putValue(SMALL_ICON,delVIcon);
		putValue(NAME, NAME_DEL_VERTEX);
		putValue(MNEMONIC_KEY, MNEMONIC_KEY_DEL_VERTEX) ;
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_DEL_VERTEX) ;
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_DEL_VERTEX) ;
	}

	
	
	@Override
	public void updateState()
	{
		JGraphEdition ed = getEdition();
		// Enabled whenever anything is selected, even a selection of edges only; in that case
		// actionPerformed passes an empty id array.
		setEnabled( ed != null  && ed.getSelectionCount()>0);
	}
	
	/** Delete vertices and their connected edges from visualiser
	 * @param v_ids
	 * @param ed
	 */
	protected void deleteVertex(String v_ids[], JGraphEdition ed) {
		// A null edition makes this a no-op.
		if(ed!=null)
		{
			ed.removeVerticesAndEdges(v_ids);
		}
	}
		
	/** Callback when the action is performed 
	 * @param event
	 */
	public void actionPerformed(ActionEvent event)
	{
		JGraphEdition edition = getEdition();
		if(edition==null) return;
		ArrayList<String> vertices = new ArrayList<String>();
		Collection<DisplayedObject> sel = edition.getSelected();
		for(DisplayedObject dobj:sel)
		{
			// Selected edges are skipped here; only the ids of selected vertices are passed on.
			if(dobj instanceof DisplayedVertex)
			{
				vertices.add(((DisplayedVertex) dobj).getId());
			}
		}
		// The array is empty when the selection holds no vertex.
		deleteVertex(vertices.toArray(new String [vertices.size()]), edition);
	}
}
