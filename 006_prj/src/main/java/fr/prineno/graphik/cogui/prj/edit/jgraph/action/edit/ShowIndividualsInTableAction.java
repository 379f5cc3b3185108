/*
 * Project-level action that opens the individuals table for the project's vocabulary model through
 * EditUtils. It needs no graph selection.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.ProjectAction;
import fr.prineno.graphik.cogui.prj.util.EditUtils;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

import org.openide.util.ImageUtilities;

public class ShowIndividualsInTableAction extends ProjectAction {
    
    protected static final Icon showIndivTableIcon = 
        ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/users.png",false);
    
    private static final String ACTION_COMMAND_KEY_SHOW = 
            "show-indiv-command";

    private static final String        NAME_SHOW               = "Show individuals view";

    private static final String        SHORT_DESCRIPTION_SHOW  = "Show view containing individuals";

    private static final String        LONG_DESCRIPTION_SHOW   = "Show all individuals in a list viewer";

    
    /**
     * Passed to MNEMONIC_KEY as the key code.
     */
    private static final int           MNEMONIC_KEY_SHOW       = 105;
    
    public ShowIndividualsInTableAction(ICoguiProject pEnv) {
        super(pEnv);
        putValue(NAME, NAME_SHOW);
        putValue(SMALL_ICON, showIndivTableIcon);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW);
        putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_SHOW);
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SHOW));
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW);
    }

    /**
     * Left empty, so this class never changes its enabled state.
     */
    public void updateState() {
    
    }
    
    public void actionPerformed(ActionEvent event) {
           // Reads the vocabulary model from pm on each call, so the table shows whatever model
           // the project holds at that moment.
           EditUtils.showIndividualsTable(pm.getVocModel());
    }
    
              
}
