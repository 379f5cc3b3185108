package fr.prineno.graphik.cogui.prj.edit.jgraph.action.arrangement;

import fr.prineno.graphik.cogui.prj.edit.jgraph.CoguiGraphCell;

import java.awt.Component;

/**
 * A graph arrangement 
 *
 */
public abstract class GraphArrangement {

	/**
	 * The name of the arrangement
	 */
	protected String name; 
	/**
	 * The constructor 
	 * @param name
	 */
	public GraphArrangement(String name){
		super();
		// getName returns this value as given, even when it is null.
		this.name = name;
	}
	/**
	 * Arrange the contents of the graph of the given widget
	 * @param widget
	 */
	public abstract void arrange(Component widget);
	/**
	 * Return the name of the arrangement
	 * @return the name
	 */
	public String getName(){
		return name;
	}
	/**
	 * Return <code>true</code> if the cell is fixed, 
	 * in other words is not movable.<br> 
	 * An arrangement should not modify its position.
	 * @param cell CoguiGraphCell
	 * @return <code>true</code> if fixed <code>cell</code>
	 */
	protected boolean isFixed(CoguiGraphCell cell){
		// A cell counts as fixed when its displayed vertex is pinned; arrange implementations
		// should leave its position unchanged.
		return cell.getDisplayedVertex().pinned();
	}
}
