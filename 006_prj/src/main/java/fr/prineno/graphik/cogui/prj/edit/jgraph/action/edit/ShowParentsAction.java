/*
 * Selects and scrolls to the supertypes of one vertex that is fixed when the action is built.
 * actionPerformed scans every edge of the current edition and collects the source of each
 * KindOfEdge whose target is that exact vertex object. The result becomes the new selection, and
 * the view scrolls to the first supertype found.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.KindOfEdge;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

public class ShowParentsAction extends EditorAction{

    protected static final ImageIcon showParentsIcon = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/show_parents.gif",
            false);

    private static final String ACTION_COMMAND_KEY_SHOW = 
            "show-parents-command";
    
    private static final String        NAME_SHOW                = "Show supertypes";
    
    private static final String        SHORT_DESCRIPTION_SHOW   = "Show supertypes of this type";
    
    private static final String        LONG_DESCRIPTION_SHOW    = "Show supertypes of this type. If hierarchy is not a " +
        "tree, type may have many supertypes.";
    
    private static final int           MNEMONIC_KEY_SHOW        = 112;

    /**
     * The vertex whose supertypes are sought; it is set once by the constructor and never changed
     * here.
     */
    protected DisplayedVertex cog = null;
    
    public ShowParentsAction(ICoguiProject pEnv, JGraphEdition ed, DisplayedVertex cog) {
        super(pEnv,ed);
        this.cog = cog;
        putValue(NAME, NAME_SHOW);
        putValue(SMALL_ICON, showParentsIcon);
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
        ArrayList<DisplayedVertex> parents = new ArrayList<DisplayedVertex>();
        
        JGraphEdition ed = getEdition();
        ArrayList<DisplayedEdge> edges = ed.getAllEdges();
        for(DisplayedEdge cnx: edges){
            // Uses reference equality, so only edges ending at this very vertex object count. The
            // source of such an edge is taken as the supertype.
            if(cnx instanceof KindOfEdge && cnx.getTarget() == cog && cnx.getSource() != null)
                parents.add(cnx.getSource());  
        } 
        // With no supertype found, the selection and scroll position are left as they were.
        if(parents.size() > 0){
            getEdition().select(parents);
            // Only the first supertype in edge order is scrolled into view; with several
            // supertypes the others are selected but may stay off screen.
            getEdition().scrollObjectToVisible(parents.get(0));
        }
    }

}
