package fr.prineno.graphik.cogui.edit.arrangement;

import fr.prineno.graphik.cogui.edit.edition.CoguiGraphCell;

import java.awt.Component;

/** Services to arrange the display of a CoGUI graph. */
public abstract class GraphArrangement 
{
	protected String name;

	/** Create an arrangement with the given name. */
	public GraphArrangement(String name)
	{
		this.name = name;
	}
	
	/** Layout the given GraphView. */
	public abstract void arrange(Component graphView);
	
	/** Get the name of this arrange. */
	public String getName()
	{
		return this.name;
	}

	/** Is the given element fixed? */
	protected boolean isFixed(CoguiGraphCell vertex)
	{
		// A vertex counts as fixed when its displayed vertex is pinned; arrangements can use this
		// to leave it in place.
		return vertex.getDisplayedVertex().pinned();
	}
}
