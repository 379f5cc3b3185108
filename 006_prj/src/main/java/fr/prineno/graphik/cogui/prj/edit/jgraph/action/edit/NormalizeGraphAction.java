/*
 * Offers a Swing action, bound to Shift+F9, that normalizes the graph or rule open in an editor
 * with the core solver and then redraws it. The constructor fills the standard Action properties
 * and calls updateState. That method enables the action only when the project has a vocabulary and
 * the edition is editable and not reduced. actionPerformed saves the edition first, then
 * normalizes the edited object in place, and rebuilds the display only for graphs below the
 * preferred whole-graph edition limit.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.solver.internal.Solver5;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.prj.util.Preferences;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.openide.util.ImageUtilities;

public class NormalizeGraphAction extends EditorAction {

	/**
	 * Loaded once for the class and shared by every instance.
	 */
	protected static final ImageIcon normIcon =
			ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/sum_graph.gif",false);

	private static final String ACTION_COMMAND_KEY_NORMALIZE_GRAPH = "normalize-graph-command";
	private static final String NAME_NORMALIZE_GRAPH = "Normalize";
	private static final String SHORT_DESCRIPTION_NORMALIZE_GRAPH = "Normalize current graph";
	private static final String LONG_DESCRIPTION_NORMALIZE_GRAPH = "Fusion concepts with same individual or linked by a coreference edge.";
	private static final int MNEMONIC_KEY_NORMALIZE_GRAPH = KeyEvent.VK_N;

	/**
	 * Combined with the Shift modifier below, this gives the Shift+F9 accelerator.
	 */
	private static final int keyAction = KeyEvent.VK_F9;
	private static final int keyModifier = KeyEvent.SHIFT_DOWN_MASK;

	public NormalizeGraphAction(ICoguiProject pEnv, JGraphEdition edition) {
		super(pEnv,edition);


		putValue(Action.NAME, NAME_NORMALIZE_GRAPH);
    	putValue(Action.SMALL_ICON,normIcon);
	    putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_NORMALIZE_GRAPH);
	    putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_NORMALIZE_GRAPH);
	    putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_NORMALIZE_GRAPH));
	    putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_NORMALIZE_GRAPH);

		KeyStroke keyStroke = KeyStroke.getKeyStroke(keyAction,keyModifier);
		putValue(Action.ACCELERATOR_KEY, keyStroke);

        // Sets the initial enabled state from the edition just passed to super.
        updateState();
	}

	@Override
	public void updateState() {
		// The cast requires the attached edition to be a CGraphEdition; any other JGraphEdition
		// subtype throws ClassCastException here.
		CGraphEdition gEd = (CGraphEdition) getEdition();
		// A null vocabulary disables the action, because actionPerformed builds the solver from
		// it.
		setEnabled( 
			pEnv.getVocabulary() != null && !gEd.isReduced()&&gEd.isEditable());
	}

	@Override
  public void actionPerformed(ActionEvent event) {
    try {
      // Saving first pushes pending display edits into the model before the solver rewrites it. A
      // failed save is only logged, and normalization still goes ahead.
      getEdition().save();
    } catch (Exception ex) {
      Logger.getLogger(NormalizeGraphAction.class.getName()).log(Level.SEVERE,null,ex);
    }
	CgObject g = getAttachedEdition().getEditedObject();
	if ( (g instanceof CGraph || g instanceof Rule)&& getAttachedEdition().isEditable()) {
	    CGraph graph = (CGraph) g;
	    Solver5 solver5 = new Solver5(pEnv.getVocabulary(), graph);
	    solver5.normalize(graph);
	    // Graphs at or above the preference limit keep their current display. Smaller ones have
	    // all displayed objects hidden and then edited again, so the view is rebuilt from the
	    // normalized model.
	    if (graph.getVertexCount() < Preferences.getPreferredWholeGraphEditionLimit()) {
	      // hide receives a separate HashSet built from getAll rather than the collection getAll
	      // returned.
	      Set<DisplayedObject> set = new HashSet<>(getEdition().getAll());
	      getEdition().hide(set);
	      getEdition().edit();
	    }
	}
  }
}
