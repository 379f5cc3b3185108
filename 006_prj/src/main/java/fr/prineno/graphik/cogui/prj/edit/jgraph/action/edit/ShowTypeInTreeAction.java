/*
 * Highlights the type of one vertex, fixed at construction, in the vocabulary tree. For a concept
 * vertex it passes the concept's type labels to the concept-type tree selection. For a relation
 * vertex it passes the relation's labels to the relation-type tree selection. Both go through
 * EditUtils with the project's vocabulary model.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.RelationVertex;
import fr.prineno.graphik.cogui.prj.util.EditUtils;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

public class ShowTypeInTreeAction extends EditorAction {

    protected static final ImageIcon showTypeTreeIcon = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/show_tree.gif",
            false);

    private static final String ACTION_COMMAND_KEY_SHOW = 
            "show-type-tree-command";
    
    private static final String        NAME_SHOW                = "Show type in tree";

    private static final String        SHORT_DESCRIPTION_SHOW   = "Show type on tree panel";

    private static final String        LONG_DESCRIPTION_SHOW    = "Show current type of selected vertex on  vocabulary tree";

    private static final int           MNEMONIC_KEY_SHOW        = 104;

    /**
     * The vertex whose type is shown; a null value keeps the action disabled.
     */
    protected DisplayedVertex cog = null;
    
    public ShowTypeInTreeAction(ICoguiProject pEnv, JGraphEdition ed, DisplayedVertex cog) {
        super(pEnv,ed);
        this.cog = cog;
        putValue(NAME, NAME_SHOW);
        putValue(SMALL_ICON, showTypeTreeIcon);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW);
        putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_SHOW);
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SHOW));
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW);
    }

    public void updateState() {
        JGraphEdition edition = getEdition();
        boolean avail = edition != null;   
        // Enabled only when an edition exists and a vertex was given.
        this.setEnabled(avail && cog != null);
    }
       
    public void actionPerformed(ActionEvent event) {
        if(cog instanceof ConceptVertex){
            // getType returns an array, so a concept with several types has all of them selected
            // in the tree.
            String[] types = ((ConceptVertex)cog).getConcept().getType();  
            EditUtils.selectCTTreeNodes(pEnv.getVocModel(), types);
        }            
        else if(cog instanceof RelationVertex){
            String[] types = ((RelationVertex)cog).getRelation().getType();
            // Relation types go to the separate relation-type tree.
            EditUtils.selectRTTreeNodes(pEnv.getVocModel(), types);
        }            
        else
            return;

    }        

}
