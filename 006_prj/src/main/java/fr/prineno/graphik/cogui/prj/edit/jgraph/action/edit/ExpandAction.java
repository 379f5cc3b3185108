package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CoguiJGraph;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

/** Expand the selected nested graph
 */
public class ExpandAction extends EditorAction{





	// expand icon
	protected static final ImageIcon groupIcon = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/expand.gif",false);
	// expand action command key
	private static final String ACTION_COMMAND_KEY_GROUP="expand-command";
	// expand action name
	private static final String NAME_GROUP="Expand";
	// expand action short description
	private static final String	SHORT_DESCRIPTION_GROUP="Expand";
	// expand action long description
	private static final String LONG_DESCRIPTION_GROUP="Expand nested graph";
	// expand action mnemonic key
	private static final int MNEMONIC_KEY_GROUP = 120 ;




	/**
	 * @param pEnv
	 */
	public ExpandAction(ICoguiProject pEnv)
	{
		super(pEnv);

		// Set the description parameters
		putValue(NAME, NAME_GROUP);
		putValue(SMALL_ICON, groupIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_GROUP) ;
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_GROUP);
		putValue(MNEMONIC_KEY,  new Integer(MNEMONIC_KEY_GROUP)) ;
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_GROUP) ;
	}



	@Override
	public void updateState()
	{
		JGraphEdition ed = getEdition();
		boolean avail = (ed!=null);
		// Short-circuit order matters: ed is dereferenced only when non-null, and
		// getSelectedObject() is read only when exactly one object is selected.
		setEnabled(avail  &&  ed.getSelectionCount()==1&&ed.getSelectedObject().isNestedGraph());
	}

	/** Callback when the action is performed 
	 * @param event
	 */
	public void actionPerformed(ActionEvent event)
	{
		JGraphEdition ed = getEdition();
		if(ed==null) return;
		// The edition's component must be a CoguiJGraph, or this cast throws.
		CoguiJGraph jgraph = (CoguiJGraph)ed.getComponent();
		
		// Expands the JGraph's selection cell without checking it again. This relies on
		// updateState having enabled the action only for a single nested-graph selection.
		jgraph.getGraphLayoutCache().expand(new Object[]{jgraph.getSelectionCell()});
	}



}
