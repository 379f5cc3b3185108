/*
 * Selects all displayed objects, vertices and arcs, in the current graph editor. updateState
 * enables the action whenever an edition is available. actionPerformed returns without effect when
 * there is none and otherwise calls selectAll.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;

public class SelectAllAction extends EditorAction {

	private static final String ACTION_COMMAND_KEY_SELECT_ALL = "select-all-command";
	private static final String NAME_SELECT_ALL = "Select all";
	private static final String SHORT_DESCRIPTION_SELECT_ALL = "Select all objects";
	private static final String LONG_DESCRIPTION_SELECT_ALL =  "Select all displayed objects (vertices and arcs)";
	private static final int MNEMONIC_KEY_SELECT_ALL = KeyEvent.VK_S;
	
	public SelectAllAction(ICoguiProject pEnv) {
		// No icon or accelerator is set; only the text properties, mnemonic S and command key.
		super(pEnv);
		putValue(Action.NAME, NAME_SELECT_ALL);
	    putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SELECT_ALL);
	    putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_SELECT_ALL);
	    putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SELECT_ALL));
	    putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SELECT_ALL);
	}
	
	@Override
  public void updateState() {
		JGraphEdition edition = getEdition();
		boolean avail = edition != null;
		setEnabled(avail);
	}
  
	@Override
  public void actionPerformed(ActionEvent event) {
		JGraphEdition edition = getEdition();
		// Guards against being invoked when no editor is available.
		if(edition == null)
			return;
		edition.selectAll();
	}

}
