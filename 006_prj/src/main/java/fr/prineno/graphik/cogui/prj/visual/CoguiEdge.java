/*
 * Base edge object that carries a fixed type string supplied by its subclass.
 */
package fr.prineno.graphik.cogui.prj.visual;

public abstract class CoguiEdge {

	private String type;

	protected CoguiEdge(String type) {
		this.type = type;
	}

	public String getType() {
		return this.type;
	}
}
