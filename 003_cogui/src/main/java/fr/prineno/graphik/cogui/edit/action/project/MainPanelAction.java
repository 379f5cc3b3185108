/*
 * Editor action that switches the task view to its "assistant" card. When an edition is attached,
 * it first copies that edition's graph into the main query panel. It is enabled only while the
 * project is open and has a vocabulary.
 */
package fr.prineno.graphik.cogui.edit.action.project;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.edition.CGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class MainPanelAction extends EditorAction {

    public static final ImageIcon MAIN_PANEL_ICON = IconFactory.getImageIcon("start_request.gif");
    public static final String MAIN_PANEL_NAME = "Query facts...";
    public static final String MAIN_PANEL_SHORT_DESCRIPTION = "Start query";
    public static final String MAIN_PANEL_LONG_DESCRIPTION = "See the projection of the query on the facts";
    private static final String ACTION_COMMAND_KEY_QUERY = "main-panel-command";

    public MainPanelAction(ICoguiProject pm) {
        // Passes null as the edition; the copy step in actionPerformed runs only when
        // getAttachedEdition returns non-null.
        this(pm, null);
    }

    public MainPanelAction(ICoguiProject pm, JGraphEdition edition) {
        super(pm, edition);
        putValue(Action.SMALL_ICON, MAIN_PANEL_ICON);
        putValue(Action.NAME, MAIN_PANEL_NAME);
        putValue(Action.SHORT_DESCRIPTION, MAIN_PANEL_SHORT_DESCRIPTION);
        putValue(Action.LONG_DESCRIPTION, MAIN_PANEL_LONG_DESCRIPTION);
        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_QUERY);
    }

    public void updateState() {
        setEnabled(!pEnv.isClosed() && pEnv.getVocabulary() != null);
    }

    public void actionPerformed(ActionEvent event) {
        if (getAttachedEdition() != null) {
            // copy the attached graph into the main query panel
            CGraphEdition ed = (CGraphEdition) pEnv.getEditionHandler().getEdition("__MAINPANEL__");
            if (ed != null) {
                // Clearing first leaves the query panel holding only the copied graph instead of
                // adding it to the previous query.
                ed.clear();
                try {
                    // Saved before its edited object is read, so pending edits are written first;
                    // a failed save is ignored and the drop still happens.
                    getAttachedEdition().save();
                } catch (Exception e) {
                    // nothing
                }
                // The graph is dropped at coordinates 100.0, 100.0 in the query panel.
                ed.drop((CGraph) getAttachedEdition().getEditedObject(), 100.0, 100.0);
            }
        }
        // Runs whether or not a graph was copied, so the action always ends by focusing the task
        // view and showing its "assistant" card.
        pEnv.getViewHandler().getTaskView().restoreFocus();
        pEnv.getViewHandler().getTaskView().setCard("assistant");
    }
}
