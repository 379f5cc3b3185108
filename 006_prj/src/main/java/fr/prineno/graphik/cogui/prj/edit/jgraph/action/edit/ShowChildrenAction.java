/*
 * Selects, in the graph editor, the subtypes of the single type vertex the action was built for,
 * and scrolls the first one into view. Subtypes are found among the displayed edges as targets of
 * kind-of edges whose source is that vertex, so only subtypes already on screen are found.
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

import javax.swing.Action;
import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

public class ShowChildrenAction extends EditorAction {

	
	protected static final ImageIcon showChildrenIcon = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/show_children.gif",false);
																		 
	private static final String ACTION_COMMAND_KEY_SHOW = "show-children-command";
	  private static final String NAME_SHOW = "Show subtypes";
	  private static final String SHORT_DESCRIPTION_SHOW = "Show subtypes of this type";
	  private static final String LONG_DESCRIPTION_SHOW = "Show subtypes (more specialized) of this type";
	  private static final int MNEMONIC_KEY_SHOW = 99;


/**
 * The vertex this action works on. It is fixed at construction, and the action stays disabled
 * while it is null.
 */
protected DisplayedVertex cog = null;
	  /***********************************************************************
	     * CONSTRUCTOR
	     */
	  
	    /**
	     * Constructor of ShowChildrenAction.
	     *
	     * @param pEnv the cogui project
	     */
	    public ShowChildrenAction(ICoguiProject pEnv,JGraphEdition ed,DisplayedVertex cog)
	    {
	        super(pEnv,ed);
	        this.cog=cog;

	        putValue(Action.NAME, NAME_SHOW);
	        putValue(Action.SMALL_ICON, showChildrenIcon);
	        putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW);
	        putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SHOW);

	        putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SHOW));
	        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW);
	        
	        
	       
	    }

	    public void updateState()
	    {
	        JGraphEdition edition = getEdition();

	        boolean avail = (edition != null) ;

	        setEnabled(avail && this.cog != null);
	    }


	    public void actionPerformed(ActionEvent event)
	    {
	        //on recup le type
	    	ArrayList<DisplayedVertex>  children = new ArrayList<DisplayedVertex> ();
	        JGraphEdition ed = getEdition();
	       
	        ArrayList<DisplayedEdge> edges = ed.getAllEdges();
	        for (DisplayedEdge cnx : edges)
           {
	         // Only kind-of links count; any other displayed edge leaving the vertex is ignored.
	         if (!(cnx instanceof KindOfEdge)) continue;
	         // Compared by identity, so the source must be the same vertex instance that was
	         // passed to the constructor.
	         if ( cnx.getSource() == this.cog && cnx.getTarget()!= null)
	               	{
	          	  //on regarde avec kind-of
	          	 
		             DisplayedVertex child = cnx.getTarget();
		             children.add(child);
	               }
           }
 
	        // With no subtypes on screen, the selection stays as it was and nothing is scrolled.
	        if (children.size()>0)
	           {
	        	getEdition().select(children);
	        	//on l'affiche si possible
	        	getEdition().scrollObjectToVisible(children.get(0));
	        	
	           }

	       
	          
	        return ;
	       	 
	    }

	 

	  
}
