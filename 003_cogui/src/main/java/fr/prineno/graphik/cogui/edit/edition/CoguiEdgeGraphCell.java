/*
 * JGraph edge cell that carries the DisplayedEdge it draws, labelled with that edge's toString()
 * at creation.
 */
package fr.prineno.graphik.cogui.edit.edition;

import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedEdge;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultPort;

public class CoguiEdgeGraphCell 
extends DefaultEdge
{
	protected DisplayedEdge de;
	
	public CoguiEdgeGraphCell( DisplayedEdge de )
	{
		super(de.toString());
		this.de = de;
	}
	
	public DisplayedEdge getEdge()
	{
		return de;
	}

	public void synchronizeCnx() 
	{
		// Runs only once both ends are attached. The ports' parent vertex cells become the
		// DisplayedEdge's ends; a failed cast or remap just prints a line.
		if( source != null && target != null )
		{
			try 
			{
				CoguiGraphCell sourceCell = (CoguiGraphCell) ((DefaultPort)source).getParent();
				CoguiGraphCell targetCell = (CoguiGraphCell) ((DefaultPort)target).getParent();
				de.remap(sourceCell.getDisplayedVertex(), targetCell.getDisplayedVertex());
			} catch(Exception e) { System.out.println("can't remap"); }
		}
	}
	
}
