package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;
import fr.prineno.graphik.cogui.prj.util.Preferences;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

/** Edit the whole graph
 */
public class EditWholeGraphAction extends EditorAction{


	// action image icon 
	protected static final ImageIcon editWholeGraphIcon = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/edit_whole.gif",false);
	// action command key
	private static final String ACTION_COMMAND_KEY_SHOW="whole_graph-command";
	// action name
	private static final String NAME_SHOW="Whole graph";
	// action short description
	private static final String	SHORT_DESCRIPTION_SHOW="Edit whole graph";
	// action long description
	private static final String LONG_DESCRIPTION_SHOW="All vertices will be displayed";
	// action mnemonic key
	private static final int MNEMONIC_KEY_SHOW = KeyEvent.VK_W ;

	

	// Graph affected by the action
	protected CGraph parent_graph;


	/** Constructor
	 * @param pEnv
	 * @param ed
	 * @param parent_graph
	 */
	public EditWholeGraphAction(ICoguiProject pEnv, CGraphEdition ed, CGraph parent_graph) {
		super(pEnv,ed);
		this.parent_graph=parent_graph;
		putValue(NAME, NAME_SHOW);
		putValue(SMALL_ICON,editWholeGraphIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW) ;
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_SHOW);
		putValue(MNEMONIC_KEY,MNEMONIC_KEY_SHOW) ;
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW) ;
		// parent_graph must not be null. The enabled state is fixed here from the vertex count at
		// construction. The test is strict: with a limit of 500, 499 vertices enable the action
		// and 500 disable it.
		int vcount = parent_graph.getVertexCount();
		setEnabled(vcount<Preferences.getForbidWholeGraphEditionLimit());
	}

	
	/**
	 * Empty, so the enabled state set in the constructor is never recomputed when the graph grows
	 * or shrinks.
	 */
	@Override
	public void updateState()
	{
	}	

	/** Callback when the action is performed 
	 * @param event
	 */
	public void actionPerformed(ActionEvent event) {
		// The reduced view is saved first, then the edition shows the whole graph again.
		getEdition().save();
		getEdition().replaceEditedObject(parent_graph);
	}
}
