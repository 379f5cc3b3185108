/*
 * JGraph vertex cell holding the DisplayedVertex it draws; the label is taken from toString() at
 * construction, and setDisplayedVertex leaves that label unchanged.
 */
package fr.prineno.graphik.cogui.edit.edition;

import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;

import org.jgraph.graph.DefaultGraphCell;

public class CoguiGraphCell 
extends DefaultGraphCell 
{
	protected DisplayedVertex dobj;
	
	public CoguiGraphCell( DisplayedVertex dobj )
	{		
		super(dobj.toString());
		this.dobj = dobj;
	}

	public DisplayedVertex getDisplayedVertex()
	{
		return dobj;
	}
	
	public void setDisplayedVertex(DisplayedVertex dv)
	{
		this.dobj = dv;
	}
	
}
