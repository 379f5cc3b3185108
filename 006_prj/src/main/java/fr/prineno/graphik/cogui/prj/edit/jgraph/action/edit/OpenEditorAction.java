/*
 * Opens a given graph in the graphical editor, or selects its editor if one already exists. Fact
 * or query graphs above the preferred whole-graph edition limit get a partial edition instead. The
 * graph is split into parts, one concept per part is selected, and neighbours are shown only if
 * the estimated number of displayed objects stays below SHOW_NEIGHBORS_LIMIT. Every other graph is
 * opened whole. updateState is empty, so this class never changes the enabled state.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;
import fr.prineno.graphik.cogui.prj.util.Preferences;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Action;

import org.openide.util.ImageUtilities;

public class OpenEditorAction extends EditorAction {

	private static final String ACTION_COMMAND_KEY_OPEN_EDITOR = "open-editor-command";
	private static final String NAME_OPEN_EDITOR = "Edit";
	private static final String SHORT_DESCRIPTION_OPEN_EDITOR = "Edit graph";
	private static final String LONG_DESCRIPTION_OPEN_EDITOR = "Open graph in graphical editor";
	private static final int MNEMONIC_KEY_OPEN_EDITOR = KeyEvent.VK_N;
	private CGraph graph;
	/**
	 * Threshold for nb_to_display below which the partial edition also shows the selected
	 * concepts' neighbours.
	 */
	private int SHOW_NEIGHBORS_LIMIT = 50;

	public OpenEditorAction(ICoguiProject pEnv,CGraph graph) {
		super(pEnv);
		this.graph = graph;
		this.pEnv = pEnv;
		putValue(Action.NAME, NAME_OPEN_EDITOR);
	    putValue(Action.SMALL_ICON,ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/edit.gif",false));
	    putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_OPEN_EDITOR);
	    putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_OPEN_EDITOR);
	    putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_OPEN_EDITOR));
	    putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_OPEN_EDITOR);
	}

	@Override
  public void updateState() {
	}

	@Override
  public void actionPerformed(ActionEvent evt) {
		// A true result means an editor for this graph already exists and has now been selected,
		// so nothing else is done.
		if	(pEnv.selectGraphEdition(graph)) // deja editee
			return;

		// cas d'une selection de graphe partiellement affichee
		if (graph.getVertexCount() > Preferences.getPreferredWholeGraphEditionLimit()
                && (graph.getNature().equals("fact") || graph.getNature().equals("query"))) {
			CGraph[] cc = graph.split("cc");
			Set<String> selection = new HashSet<>();
			// The estimate starts at one per part and then adds the edges of each part's chosen
			// concept. For example, 10 parts whose chosen concepts have 3 edges each give 10 + 30
			// = 40, which is under 50, so neighbours are shown.
			int nb_to_display = cc.length;
			Concept concept = null;
			int xOffset= 20;
			int yOffset=35;
			int currentX=0;
			int currentY=0;
			for (CGraph aCC : cc) {
				Iterator<Concept> it = aCC.iteratorConcept();
				if (it.hasNext()) {
                    // Only the first concept from each part's iterator is used. A part with no
                    // concept still counts once through the initial value but adds nothing to the
                    // selection.
                    concept = it.next();
					selection.add(concept.getId());
                    nb_to_display += aCC.getEdges(concept.getId()).size();
                    // Concepts with no position (both coordinates at or below zero) are spread
                    // along a diagonal: the first at (0,0), the next at (20,35), then (40,70). The
                    // counters advance only for these concepts.
                    if (concept.getX()<=0 && concept.getY()<=0){
                        concept.setPosition(currentX, currentY);
                        currentX+=xOffset;
                        currentY+=yOffset;
                    }
				}
			}
			CGraphEdition edition = pEnv.editGraph(graph, nb_to_display < SHOW_NEIGHBORS_LIMIT,
                    selection);
			// concept ends as the chosen concept of the last non-empty part. If every part is
			// empty it stays null and no scrolling happens.
			if (concept != null)edition.scrollVertexToVisible(concept.getId());
		} else {
			// Small graphs, and graphs of any other nature, are opened whole and their new editor
			// is selected.
			pEnv.editGraph(graph);
 			pEnv.selectGraphEdition(graph);
	    }
	}
}
