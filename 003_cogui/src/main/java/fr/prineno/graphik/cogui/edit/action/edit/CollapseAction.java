/*
 * Action that collapses a single selected nested graph vertex through the JGraph layout cache.
 * updateState enables it only when exactly one object is selected and that object is a
 * NestedGraphVertex. actionPerformed relies on that and collapses the graph's selection cell
 * without checking its type again.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.edition.CoguiJGraph;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.gobject.NestedGraphVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Collapses the selected nested graph vertex.
 */
public class CollapseAction extends EditorAction {
    
    protected static final ImageIcon groupIcon = 
        IconFactory.getImageIcon("collapse.gif");
    
    private static final String ACTION_COMMAND_KEY_GROUP =
            "collapse-command";

    private static final String NAME_GROUP = "Collapse";
    
    private static final String SHORT_DESCRIPTION_GROUP = "Collapse";

    private static final String LONG_DESCRIPTION_GROUP =
            "Collapse nested graph";

    private static final int MNEMONIC_KEY_GROUP =  KeyEvent.VK_L;
    
    public CollapseAction(ICoguiProject pEnv) {
        super(pEnv);
        putValue(Action.NAME, NAME_GROUP);
        putValue(Action.SMALL_ICON, groupIcon);
        putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_GROUP);
        putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_GROUP);
        putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_GROUP));
        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_GROUP);
    }
    
    public void updateState() {
        JGraphEdition edition = getEdition();
        boolean avail = (edition != null);
        // The && operators short-circuit, so getSelectionCount runs only when an edition exists
        // and get(0) only when exactly one object is selected; a selection of two nested graphs
        // leaves the action disabled.
        setEnabled(
                avail && edition.getSelectionCount()==1 
                &&
                edition.getSelected().get(0) instanceof NestedGraphVertex);
    }

    public void actionPerformed(ActionEvent event) {
        JGraphEdition edition = getEdition();
        if (edition == null) {
            return;
        }
        // The edition's component is assumed to be a CoguiJGraph; any other component type makes
        // this cast throw ClassCastException.
        CoguiJGraph jgraph = (CoguiJGraph) edition.getComponent();
        // collapse takes an array of cells, so the single selected cell is wrapped in a
        // one-element array.
        jgraph.getGraphLayoutCache().collapse(new Object[]{jgraph.getSelectionCell()});
    }
}
