/*
 * Opens the concept-type tree or the relation-type tree of the project's vocabulary, chosen by a
 * type nature fixed at construction. The constructor renames the action to match that nature.
 * actionPerformed switches on the same value to call the matching EditUtils view.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.ProjectAction;
import fr.prineno.graphik.cogui.prj.util.EditUtils;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

public class ShowTypesInTreeAction extends ProjectAction{

    protected static final ImageIcon showTypeTreeIcon = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/show_tree.gif",
            false);

    private static final String ACTION_COMMAND_KEY_SHOW = 
            "show-tree-command";
    
    private static final String        NAME_SHOW                = "Show type view";

    private static final String        SHORT_DESCRIPTION_SHOW   = "Show types on type view";

    private static final String        LONG_DESCRIPTION_SHOW    = "Show hierarchy of types on tree viewer";

    private static final int           MNEMONIC_KEY_SHOW        = 104;

    /**
     * -1 matches no case, so the action stays a no-op unless the constructor sets a known nature.
     */
    protected int typeNature = -1;
    
    public ShowTypesInTreeAction(ICoguiProject pEnv, int typeNature) {
        super(pEnv);
        putValue(NAME, NAME_SHOW);
        putValue(SMALL_ICON, showTypeTreeIcon);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW);
        putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_SHOW);
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SHOW));
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW);
        this.typeNature = typeNature;
        // The Vocabulary constants must be compile-time constants distinct from 4 and 5 for this
        // switch to compile.
        switch(typeNature){
        // concept type natures
        case Vocabulary.CONCEPT_TYPE : 
        // 4 is handled exactly like Vocabulary.CONCEPT_TYPE.
        case 4 :
            setName("Edit concept types: tree view");
            break;
        // relation type natures
        case Vocabulary.RELATION_TYPE : 
        // 5 is handled exactly like Vocabulary.RELATION_TYPE.
        case 5 : 
            setName("Edit relation types: tree view");
            break;
        default:
            // An unknown nature keeps the name "Show type view", and actionPerformed then does
            // nothing.
            return;
        } 
    }

   
    /**
     * Left empty, so this class never changes its enabled state.
     */
    public void updateState() {
    
    }
        
    public void actionPerformed(ActionEvent event) {
        // Must list the same cases as the constructor, so that the label and the opened view
        // agree.
        switch(typeNature){
        case Vocabulary.CONCEPT_TYPE : 
        case 4 :
            EditUtils.showConceptTypesTree(pm.getVocModel());
            break;
        case Vocabulary.RELATION_TYPE : 
        case 5 :  
            EditUtils.showRelationTypesTree(pm.getVocModel());
            break;
        default:
            break;
        } 
       return;  
    }

}
