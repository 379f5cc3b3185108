/*
 * Opens the whole graph in the editor, behind two size gates read from Preferences. An already
 * open edition is just selected. Above the forbid limit, an error dialog ends the action. Above
 * the lower warn limit, the user must confirm. Otherwise, or after confirming, the edition is
 * created and then selected if one was returned.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogui.edit.action.CoguiAction;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class OpenEditorWholeGraphAction extends CoguiAction {

    private CGraph graph;

    /**
     * Project this action works on, held in its own field because the constructor calls
     * CoguiAction's no-argument constructor.
     */
    private ICoguiProject pEnv;

    /*
     * Action display
     */
    private static final String ACTION_COMMAND_KEY_OPEN_EDITOR = "open-editor-whole-command";

    private static final String NAME_OPEN_EDITOR = "Edit whole graph";

    private static final String SHORT_DESCRIPTION_OPEN_EDITOR = "Edit whole graph";

    private static final String LONG_DESCRIPTION_OPEN_EDITOR = "Open whole graph in graphical editor";

    private static final int MNEMONIC_KEY_OPEN_EDITOR = KeyEvent.VK_N;

    public OpenEditorWholeGraphAction(ICoguiProject pEnv, CGraph graph) {
        super();
        this.graph = graph;
        this.pEnv = pEnv;

        putValue(Action.NAME, NAME_OPEN_EDITOR);

        putValue(Action.SMALL_ICON, IconFactory.getImageIcon("edit_whole.gif"));

        putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_OPEN_EDITOR);
        putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_OPEN_EDITOR);

        putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_OPEN_EDITOR));

        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_OPEN_EDITOR);
    }

    public void updateState() {
    }

    public void actionPerformed(ActionEvent evt) {
        int vcount;

        if (pEnv.selectGraphEdition(this.graph)) {
            return;
        }

        vcount = graph.getVertexCount();

        // Checked before the warn limit, so a graph over both limits gets only the error. Example
        // with limits of 1000 and 200: 1500 vertices is refused, 500 asks for confirmation, and
        // 150 opens directly.
        if (vcount > Preferences.getForbidWholeGraphEditionLimit()) {
            JOptionPane
                    .showMessageDialog(
                            pEnv.getFrame(),
                            "Graph contains too much vertices. It can't be edited entirely.\n Use reduced edition instead. Forbid limit can be changed in preferences.",
                            "Whole graph edition is forbidden",
                            JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (vcount > Preferences.getWarnWholeGraphEditionLimit()) {
            switch (JOptionPane.showConfirmDialog(pEnv.getFrame(),
                    "Graph contains " + vcount
                            + " vertices. Whole edition of the graph could "
                            + "take a long time.\nDo you want to continue ?",
                    "Big graph edition ", JOptionPane.YES_NO_CANCEL_OPTION)) {
                // OK_OPTION has the same value as YES_OPTION, so "Yes" continues. "No", "Cancel"
                // or closing the dialog ends the action.
                case JOptionPane.OK_OPTION:
                    break;
                default:
                    return;
            }
        }

        JGraphEdition edition = pEnv.editGraph(graph, true);

        // editGraph may return null, and then nothing is selected.
        if (edition != null)
            pEnv.selectGraphEdition(this.graph);
    }
}
