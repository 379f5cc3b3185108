/*
 * Brings one of three type tree views into focus; which one is chosen by the typeNature code given
 * to the constructor. Codes 1 and 4 select the concept types, 2 and 5 the relation types, and 3
 * and 6 the nesting types. These codes also replace the default action name. Any other code keeps
 * the default name, and actionPerformed then does nothing.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogui.edit.action.project.ProjectAction;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.view.TypeView;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Shows the type view
 */
public class ShowTypesInTreeAction extends ProjectAction {
    protected static final ImageIcon showTypeTreeIcon = IconFactory
            .getImageIcon("show_tree.gif");
    private static final String ACTION_COMMAND_KEY_SHOW = "show-tree-command";
    private static final String NAME_SHOW = "Show type view";
    private static final String SHORT_DESCRIPTION_SHOW = "Show types on type view";
    private static final String LONG_DESCRIPTION_SHOW = "Show hierarchy of types on tree viewer";
    private static final int MNEMONIC_KEY_SHOW = 104;

    /**
     * The default -1 matches no case, though the constructor always overwrites it.
     */
    protected int typeNature = -1;

    public ShowTypesInTreeAction(ICoguiProject pEnv, int typeNature) {
        super(pEnv);
        putValue(Action.NAME, NAME_SHOW);
        putValue(Action.SMALL_ICON, showTypeTreeIcon);
        putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW);
        putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SHOW);
        putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SHOW));
        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW);
        this.typeNature = typeNature;
        // The matched code overrides NAME_SHOW with a more specific label; unmatched codes keep
        // "Show type view".
        switch (typeNature) {
        case 1:
        case 4:
            setName("Edit concept types: tree view");
            break;
        case 2:
        case 5:
            setName("Edit relation types: tree view");
            break;
        case 3:
        case 6:
            setName("Edit nesting types: tree view");
            break;
        }
    }

    /**
     * The enabled state is never changed here.
     */
    public void updateState() {
    }

    public void actionPerformed(ActionEvent event) {
        TypeView tview;
        switch (typeNature) {
        case 1:
        case 4:
            tview = pm.getViewHandler().getConceptTypeView();
            break;
        case 2:
        case 5:
            tview = pm.getViewHandler().getRelationTypeView();
            break;
        case 3:
        case 6:
            tview = pm.getViewHandler().getNestingTypeView();
            break;
        // Unknown codes return before any view is touched.
        default:
            return;
        }
        tview.restoreFocus();
    }
}
