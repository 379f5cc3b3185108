/*
 * Opens a graph in the graphical editor, or brings its existing edition forward. A large fact or
 * query graph is not laid out in full. Instead the graph is split, and the first concept of each
 * piece is collected as a starting selection and given a staggered position if it has none. A
 * count of those concepts plus their edges then decides whether the reduced edition may show
 * neighbours. Smaller graphs, and graphs of any other nature, open whole.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.edition.CGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Action;

public class OpenEditorAction extends EditorAction {

    private CGraph graph;

    /**
     * Threshold compared with nb_to_display; only a count strictly below it asks the reduced
     * edition to show neighbours.
     */
    private int SHOW_NEIGHBORS_LIMIT = 50; // Max number of objet that will be
                                           // displayed in an arbitrarily opened
                                           // edition

    /*
     * Action display
     */
    private static final String ACTION_COMMAND_KEY_OPEN_EDITOR = "open-editor-command";

    private static final String NAME_OPEN_EDITOR = "Edit";

    private static final String SHORT_DESCRIPTION_OPEN_EDITOR = "Edit graph";

    private static final String LONG_DESCRIPTION_OPEN_EDITOR = "Open graph in graphical editor";

    private static final int MNEMONIC_KEY_OPEN_EDITOR = KeyEvent.VK_N;

    public OpenEditorAction(ICoguiProject pEnv, CGraph graph) {
        super(pEnv);
        this.graph = graph;
        this.pEnv = pEnv;

        putValue(Action.NAME, NAME_OPEN_EDITOR);

        putValue(Action.SMALL_ICON, IconFactory.getImageIcon("edit.gif"));

        putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_OPEN_EDITOR);
        putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_OPEN_EDITOR);

        putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_OPEN_EDITOR));

        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_OPEN_EDITOR);
    }

    public void updateState() {
    }

    public void actionPerformed(ActionEvent evt) {

        // A true result means an edition of this graph is already open and has been selected, so
        // no second edition is created.
        if (pEnv.selectGraphEdition(this.graph)) {
            return;
        }

        // Both conditions must hold: a graph over the preferred limit whose nature is neither
        // "fact" nor "query" still takes the whole-graph branch below.
        if (graph.getVertexCount() > Preferences
                .getPreferredWholeGraphEditionLimit()
                && (graph.getNature().equals("fact") || graph.getNature()
                        .equals("query"))) {

            // Each piece returned by split contributes at most one concept, its first, to the
            // selection and to the count.
            CGraph[] cc = graph.split("cc");
            CGraphEdition edition;
            Set<String> selection = new HashSet<String>();
            // Starts at one per piece, and each piece's first concept then adds its edge count.
            // Example: 3 pieces whose first concepts have 4, 10 and 2 edges give 3+16=19, which is
            // below 50, so neighbours are shown.
            int nb_to_display = cc.length;
            Concept concept = null;

            int xOffset = 20;
            int yOffset = 35;
            int currentX = 0;
            int currentY = 0;

            for (CGraph aCC : cc) {
                Iterator<Concept> it = aCC.iteratorConcept();
                if (it.hasNext()) {
                    concept = it.next();
                    selection.add(concept.getId());
                    nb_to_display += aCC.getEdges(concept.getId()).size();

                    // Only concepts with both coordinates at or below zero are moved, along a
                    // diagonal: (0,0), (20,35), (40,70) and so on. Concepts that already have a
                    // position keep it.
                    if (concept.getX() <= 0 && concept.getY() <= 0) {
                        concept.setPosition(currentX, currentY);
                        currentX += xOffset;
                        currentY += yOffset;
                    }
                }
            }
            edition = pEnv.editGraph(pEnv.getKnowledgeBase().getFactGraphSet(),
                    graph, true, nb_to_display < SHOW_NEIGHBORS_LIMIT,
                    selection);
            // concept still holds the first concept of the last piece that had one. It stays null
            // only if no piece had any concept, and then nothing is scrolled.
            if (concept != null) {
                edition.scrollVertexToVisible(concept.getId());
            }
        } else {
            // Whole edition: the graph is opened, then selected through the same call used at the
            // start.
            pEnv.editGraph(graph, true);
            pEnv.selectGraphEdition(this.graph);
        }
    }
}
